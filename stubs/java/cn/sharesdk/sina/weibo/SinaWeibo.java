// Stand-in for the ShareSDK platform class cn.sharesdk.sina.weibo.SinaWeibo: its NAME and a Platform under it.
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo(Context context) {
        super(context, NAME);
    }
}
