/*
 * Loads the list of coupons not yet received with no query parameters, and passes any non-empty
 * response string on under code 410.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取未领的优惠券列表
 *
 */
public class GainUnReceiveCouponsListTask extends PublicAsyncTask {

	public GainUnReceiveCouponsListTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;// 返回的结果
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/FinanceServer/FinanceCoupon/GainUnReceiveCouponsList", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;

	}

	protected void onPostExecute(String result) {
		try {
			// A null result from a failed request and an empty response string both fall through
			// to code 0, so listeners only see code 410 with at least one character of payload.
			if (result != null && result.length() >= 1) {
				sendMessage(410, result, 0, 0);
			} else {
				sendMessage(0, null, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	};
}
