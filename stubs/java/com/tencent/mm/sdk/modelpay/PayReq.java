// Stand-in for PayReq of the WeChat SDK (com.tencent.mm.sdk): the fields of a payment request.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
