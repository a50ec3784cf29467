package com.talletia.weidian.pay;

/**
 * 支付状态码
 */
public class PayStateCode
{
    /** 支付取消 */
    public static final int CANCEL = 0;

    /** 支付成功 */
    public static final int SUCCESS = 1;

    /** 支付失败 */
    public static final int FAILED = 2;

    /**
     * 选择支付方式时点击了手机返回键，取消掉了支付。
     */
    public static final int BACK_CANCEL = 6;

    /** 等待查单返回 */
    public static final int WAITTING_PAY = 4;

    /** 等待核实订单 */
    public static final int WAIT_VERIFIED = 3;

    /** 重复支付错误 */
    public static final int REPEAT_PAY_ERROR = 5;

    /** 银联控件需要升级最新的控件 */
    public static final int UP_INSTALL_PLUGIN = 7;

    /** 银联控件需要重试升级最新的控件 */
    public static final int UP_RETRY = 8;
}
