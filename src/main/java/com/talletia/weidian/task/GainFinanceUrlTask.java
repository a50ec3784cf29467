/*
 * Asks the finance server for a jump URL tied to one borrowId and forwards the raw reply to the
 * Handler as what 300, or 0 when no reply was obtained.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取理财跳转url
 */
public class GainFinanceUrlTask extends PublicAsyncTask {

	public GainFinanceUrlTask(Context mContext, Handler mHandler) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The borrowId comes from the first execute argument. Without it the call throws into
			// the catch, and the Handler receives 0.
			map.put("borrowId", params[0]);
			result = HttpUtil.getHttp(Contents.URL_FINANCE_INDEX + "/FinanceServer/Finance/GainFinanceUrl", map);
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
			this.sendMessage(300, result, 0, 0);
		}
	}
}
