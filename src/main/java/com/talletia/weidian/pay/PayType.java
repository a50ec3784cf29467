/*
 * Lists the supported payment methods with the numeric code that each one carries, read through
 * getType.
 */
package com.talletia.weidian.pay;

/**
 * 支付方式及其支付编码
 */
public enum PayType {

	ALIPAY(14), // 支付宝
	UNIONPAY(97); // 银联支付

	private int type;

	private PayType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
