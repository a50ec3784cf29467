/*
 * Message code 100 that payHandler routes to the ALIPAY result handler.
 */
package com.talletia.weidian.pay;

public class PayMsg
{
    /*
     * 支付结果消息
     */
    public static final int CMD_PAY_RESULT = 100;
}
