/*
 * Loads the list of unused coupons without query parameters; onPostExecute sends a non-empty
 * response as code 411 and anything else as code 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取未使用的优惠券列表
 *
 */
public class GainUnUseCouponsListTask extends PublicAsyncTask {

	public GainUnUseCouponsListTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;// 返回的结果
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/FinanceServer/FinanceCoupon/GainUnUseCouponsList", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;

	}

	protected void onPostExecute(String result) {
		try {
			// The length check treats an empty response the same as a failed request, for example
			// "" yields code 0 rather than 411.
			if (result != null && result.length() >= 1) {
				sendMessage(411, result, 0, 0);
			} else {
				sendMessage(0, null, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	};

}
