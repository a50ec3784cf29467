/*
 * Tops up a finance account in the background: doInBackground sends the amount and trade mode to
 * the finance server, and onPostExecute turns the reply into a handler message. Any non-empty
 * reply is treated as a result without reading its content.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 支付接口
 * 
 */
public class AccountFinanceTask extends PublicAsyncTask {

	public AccountFinanceTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {

			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			// params[0] is the amount and params[1] the trade mode; with fewer than two params the
			// index error is caught and the result is null.
			mHashMap.put("amount", params[0]);
			Log.e("AccountFinanceTask", "===========支付金额:    " + params[0]);
			Log.e("AccountFinanceTask", "===========支付类型，14支付宝、97银联:    "
					+ params[1]);
			mHashMap.put("trademode", params[1]);


			// Unlike most tasks here, the path is prefixed with the finance base URL.
			result = HttpUtil.getHttp(
					Contents.URL_FINANCE_INDEX
							+ "/FinanceServer/Finance/TopUpFinanceAccount", mHashMap);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (!TextUtils.isEmpty(result)) {
			try {
				// Code 2276 carries the raw reply; a null or empty reply falls through to code 0
				// with no object.
				sendMessage(2276, result, 0, 0);
				return;
			} catch (Exception e) {
			}

		}
		sendMessage(0, null, 0, 0);
	}

}
