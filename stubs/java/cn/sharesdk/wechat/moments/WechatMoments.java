// Stand-in for the ShareSDK platform class cn.sharesdk.wechat.moments.WechatMoments: its NAME and a Platform under it.
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments(Context context) {
        super(context, NAME);
    }
}
