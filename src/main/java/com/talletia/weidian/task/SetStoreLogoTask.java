/*
 * Sets a store's logo address on the server from a worker thread and turns the reply's ResultCode
 * into one of two handler codes. The one string passed to execute is sent as logo_url. The JSON
 * reply is read only on the main thread, in onPostExecute.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 设置店铺logo
 * 
 * 
 */
public class SetStoreLogoTask extends PublicAsyncTask {

	public SetStoreLogoTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;

	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("logo_url", args[0]);
			result = HttpUtil.getHttp(
					"/StoreServer/Store/SetStoreLogo"
					, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String resultCode = jsonObject.getString("ResultCode");
				// Exactly "1000" maps to 292 and every other ResultCode maps to 293; a null reply
				// and malformed JSON both map to 0 with a null payload.
				if (resultCode.equals("1000")) {
					sendMessage(292, result, 0, 0);
				} else {
					sendMessage(293, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
