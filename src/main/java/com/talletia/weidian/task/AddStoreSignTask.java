/*
 * Performs a store sign-in and reports through the handler. Code 246 is sent for a ResultCode of
 * "1000" and code 247 for any other, both with the raw reply. Code 0 is sent when the request
 * failed or the reply cannot be read.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 签到
 * 
 */
public class AddStoreSignTask extends PublicAsyncTask {

	private final static String TAG = "AddStoreSignTask";

	public AddStoreSignTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {

			// The map stays empty, so the request carries no parameters of its own.
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();

			result = HttpUtil.getHttp("/StoreServer/StoreSign/AddStoreSign",
					mHashMap);
		} catch (Exception e) {
			// Only the exception text is logged, not the stack trace.
			Log.e(TAG, e.toString());
			result = null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			try {
				JSONObject jb = new JSONObject(result);
				if (jb.getString("ResultCode").equals("1000")) {

					sendMessage(246, result, 0,
							0);
				} else {
					sendMessage(247, result, 0,
							0);
				}

				return;
			} catch (Exception e) {
			}
		}

		sendMessage(0, null, 0, 0);
	}

}
