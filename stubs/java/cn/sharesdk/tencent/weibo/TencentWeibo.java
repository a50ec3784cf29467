// Stand-in for the ShareSDK platform class cn.sharesdk.tencent.weibo.TencentWeibo: its NAME and a Platform under it.
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {
    public static final String NAME = "TencentWeibo";

    public TencentWeibo(Context context) {
        super(context, NAME);
    }
}
