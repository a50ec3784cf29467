// Stand-in for the ShareSDK platform class cn.sharesdk.renren.Renren: its NAME and a Platform under it.
package cn.sharesdk.renren;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Renren extends Platform {
    public static final String NAME = "Renren";

    public Renren(Context context) {
        super(context, NAME);
    }
}
