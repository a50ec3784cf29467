// Stand-in for IWXAPI of the WeChat SDK (com.tencent.mm.sdk): the calls this app makes.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(PayReq req);

    boolean isWXAppInstalled();

    boolean openWXApp();
}
