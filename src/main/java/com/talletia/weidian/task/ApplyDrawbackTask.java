/*
 * Posts one payload string to the order-flow drawback endpoint on a background thread and hands
 * the raw reply to the handler. doInBackground returns null on any failure. onPostExecute turns a
 * null or empty reply into code 0 and anything else into code 295, without parsing it.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class ApplyDrawbackTask extends PublicAsyncTask {
	public ApplyDrawbackTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String json = null;
		try {

			HashMap<String, Object> map = new HashMap<String, Object>();
			// params[0] is sent unchanged under "data"; with no params the index error is caught
			// below and the task reports code 0.
			map.put("data", params[0]);
			json = HttpUtil.getHttp("/OrderServer/OrderFlow/ApplyDrawback",
					map);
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
				sendMessage(295, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
