/*
 * Declares a ShareSDK platform that passes its fixed name to the Platform constructor.
 */
package com.talletia.weidian.demo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * 来往分享平台，由 OrderActivity 注册到 ShareSDK。
 */
public class Laiwang extends Platform {
    public static final String NAME = "Laiwang";

    public Laiwang(Context context) {
        super(context, NAME);
    }
}
