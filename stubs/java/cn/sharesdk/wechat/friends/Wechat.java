// Stand-in for the ShareSDK platform class cn.sharesdk.wechat.friends.Wechat: its NAME and a Platform under it.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context, NAME);
    }
}
