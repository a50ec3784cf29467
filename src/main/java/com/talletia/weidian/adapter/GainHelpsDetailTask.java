/*
 * Fetches one information entry by id in the background and reports the outcome to a Handler as a
 * Message. The message's what field signals success or failure, and its obj carries the raw
 * response.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talletia.weidian.task.PublicAsyncTask;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GainHelpsDetailTask extends PublicAsyncTask {
	Context context = null;
	Handler handler = null;

	public GainHelpsDetailTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		// Stays null when the request throws, which onPostExecute turns into the failure code.
		String result = null;
		try {
			HashMap<String, Object> hash = new HashMap<String, Object>();
			hash.put("id", params[0]);
			result = HttpUtil.getHttp("/StoreServer/NewsInfo/GainInformation", hash);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = handler.obtainMessage();
		// 683: success, 684: failure
		if (result == null) {
			msg.what = 684;
		} else {
			try {
				JSONObject dataJson = new JSONObject(result);
				String resultCode = dataJson.getString("ResultCode");
				// Only a ResultCode of exactly "1000" counts as success; a missing key or an
				// unparsable body lands in the catch as failure.
				if (resultCode.equals("1000")) {
					msg.what = 683;
				} else {
					msg.what = 684;
				}
			} catch (Exception e) {
				msg.what = 684;
			}
		}
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		handler.sendMessageDelayed(msg, 0);
	}

}
