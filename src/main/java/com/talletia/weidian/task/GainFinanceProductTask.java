/*
 * Fetches the finance product list with no parameters and forwards the raw reply to the Handler as
 * what 298. When the request failed, it sends 0 with no payload.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取理财产品
 */
public class GainFinanceProductTask extends PublicAsyncTask {

	public GainFinanceProductTask(Context mContext, Handler mHandler) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// This request is built on Contents.URL_FINANCE, not on the URL_FINANCE_INDEX that the
			// other finance tasks here use.
			result = HttpUtil.getHttp(Contents.URL_FINANCE + "/FinancialServer/Financial/GrainFinanceProduct", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			this.sendMessage(0, null, 0, 0);
		} else {
			this.sendMessage(298, result, 0, 0);
		}
	}
}
