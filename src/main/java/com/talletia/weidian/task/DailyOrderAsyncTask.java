/*
 * Fetches the first page of daily orders, up to 100 entries, and posts code 20 with the response
 * text or code 1020 when nothing came back.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class DailyOrderAsyncTask extends PublicAsyncTask {

	public DailyOrderAsyncTask(Context context,Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Paging is fixed at page 1 and size 100; any arguments passed to execute are ignored.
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
		if (null == result) {
			sendMessage(1020, null, 0, 0);
		} else {
			sendMessage(20, result, 0, 0);
		}
	}
}
