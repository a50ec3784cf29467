/*
 * Submits a phone top-up order string to the finance server's recharge endpoint. It reports the
 * unparsed reply as code 2278, or code 0 when the reply is null or empty.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class CommitTopUpPhoneTask extends PublicAsyncTask {
	
	public CommitTopUpPhoneTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String json = null;
		try {

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("orderdata", params[0]);
			// The path is prefixed with Contents.URL_FINANCE_INDEX, and params[0] goes under
			// "orderdata" unchanged. Any exception leaves json null, which onPostExecute reports
			// as 0.
			json = HttpUtil.getHttp(
					Contents.URL_FINANCE_INDEX
							+ "/FinanceServer/Recharge/CommitTopUpPhone", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				sendMessage(2278, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
