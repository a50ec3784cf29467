/*
 * Sends a store's notice text p[0] and background image URL p[1] to
 * /StoreServer/Store/SaveStoreInfo in the background. It then posts what 530 with the response
 * body, or 0 when the result is null.
 */
package com.talletia.weidian.activity;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.task.PublicAsyncTask;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class SaveStoreInfoTask extends PublicAsyncTask {

	public SaveStoreInfoTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... p) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Fewer than two parameters throw here; the exception is caught and leaves result
			// null, which becomes message 0.
			hashMap.put("gonggao", p[0]);
			hashMap.put("bgimgurl", p[1]);
			result = HttpUtil
					.getHttp("/StoreServer/Store/SaveStoreInfo", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(530, result, 0, 0);
		}
	}
}
