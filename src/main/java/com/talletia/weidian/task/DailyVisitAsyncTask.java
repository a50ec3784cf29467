/*
 * Requests the daily visit report with no parameters and posts code 21 with the response, or code
 * 1021 if the request failed.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class DailyVisitAsyncTask extends PublicAsyncTask {

	public DailyVisitAsyncTask(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			// The map stays empty, so no parameters are sent and anything passed to execute is
			// ignored.
			HashMap<String, Object> map = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/ReportServer/Report/DailyTVisits", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {

		if (null == result) {
			sendMessage(1021, null, 0, 0);
		} else {
			sendMessage(21, result, 0, 0);
		}
	}
}
