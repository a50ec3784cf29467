// Stand-in for the ShareSDK platform class cn.sharesdk.tencent.qq.QQ: its NAME and a Platform under it.
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ(Context context) {
        super(context, NAME);
    }
}
