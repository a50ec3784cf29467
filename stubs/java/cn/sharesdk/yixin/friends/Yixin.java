// Stand-in for the ShareSDK platform class cn.sharesdk.yixin.friends.Yixin: its NAME and a Platform under it.
package cn.sharesdk.yixin.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Yixin extends Platform {
    public static final String NAME = "Yixin";

    public Yixin(Context context) {
        super(context, NAME);
    }
}
