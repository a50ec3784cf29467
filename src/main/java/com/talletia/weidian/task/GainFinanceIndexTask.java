/*
 * Loads the finance home page data and forwards the raw reply to the Handler as what 301, or 0
 * when no reply was obtained.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 理财主页
 */
public class GainFinanceIndexTask extends PublicAsyncTask {

	public GainFinanceIndexTask(Context mContext, Handler mHandler) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The path is prefixed with Contents.URL_FINANCE_INDEX rather than passed bare as most
			// tasks here do.
			result = HttpUtil.getHttp(Contents.URL_FINANCE_INDEX + "/FinanceServer/Finance/GainFinanceIndex", map);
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
			this.sendMessage(301, result, 0, 0);
		}
	}
}
