// Stand-in for WXAPIFactory of the WeChat SDK (com.tencent.mm.sdk): WeChat is not installed here,
// so nothing registers, opens or is sent, and a payment stays unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean openWXApp() {
                return false;
            }
        };
    }
}
