/*
 * Groups a provider interface, through which a payment source supplies its mode, amount and order
 * JSON, with an onPay method that only writes a log line.
 */
package com.talletia.weidian.pay;

import android.util.Log;

import org.json.JSONObject;

/**
 * 统一支付接口
 * 
 */
public class ZTEPayProviders {

	private final String TAG = ZTEPayProviders.class.getName();

	/**
	 * 获取统一支付接口
	 */
	public interface ZTEPayProvider {

		/**
		 * 获取支付方式
		 * 
		 * @return
		 */
		PayType getPayMode();

		/**
		 * 获取支付金额
		 * 
		 * @return
		 */
		String getPayAmount();

		/**
		 * 获取支付请求订单
		 * 
		 * @return
		 */
		JSONObject getPayOrder();

	}

	public void onPay() {

		Log.e(TAG, "=================================onPay：   ");

	}

}
