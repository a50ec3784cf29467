// Stand-in for the ShareSDK platform class cn.sharesdk.douban.Douban: its NAME and a Platform under it.
package cn.sharesdk.douban;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Douban extends Platform {
    public static final String NAME = "Douban";

    public Douban(Context context) {
        super(context, NAME);
    }
}
