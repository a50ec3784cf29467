/*
 * Makes the same daily-orders request as DailyOrderAsyncTask, page 1 of up to 100 entries, but
 * reports under its own codes: 22 for a response and 1022 for none, so a handler can tell the two
 * apart.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class DailyTuenoverAsyncTask extends PublicAsyncTask {

	public DailyTuenoverAsyncTask(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pageindex", 1);
			map.put("pagesize", 100);
			result = HttpUtil.getHttp("/OrderServer/Order/DailyOrders", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// No parsing happens, so any non-null text, even an error body, goes out as code 22.
		if (null == result) {
			sendMessage(1022, null, 0, 0);
		} else {
			sendMessage(22, result, 0, 0);
		}
	}
}
