// Stand-in for the ShareSDK platform class cn.sharesdk.system.text.ShortMessage: its NAME and a Platform under it.
package cn.sharesdk.system.text;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {
    public static final String NAME = "ShortMessage";

    public ShortMessage(Context context) {
        super(context, NAME);
    }
}
