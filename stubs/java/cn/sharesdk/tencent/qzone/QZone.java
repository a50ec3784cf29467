// Stand-in for the ShareSDK platform class cn.sharesdk.tencent.qzone.QZone: its NAME and a Platform under it.
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone(Context context) {
        super(context, NAME);
    }
}
