/*
 * Fetches the list of more coupons with an empty parameter map and forwards the raw reply to the
 * Handler as what 412.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 开放平台更多优惠券列表
 */
public class GainMoreCouponsListTask extends PublicAsyncTask {

	public GainMoreCouponsListTask(Context mContext, Handler mHandler) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}


	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/FinanceServer/FinanceCoupon/GainMoreCouponsList", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// A null or zero-length reply is reported as 0 with no payload, as is any exception
			// thrown while dispatching.
			if (result == null || result.length() < 1) {
				this.sendMessage(0, null, 0, 0);
			} else {
				this.sendMessage(412, result, 0, 0);
			}
		} catch (Exception e) {
			this.sendMessage(0, null, 0, 0);
		}

	}
}
