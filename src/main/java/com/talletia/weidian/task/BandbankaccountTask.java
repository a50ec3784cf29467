/*
 * Sends seven caller-supplied account fields to the store's Bandbankaccount endpoint and forwards
 * the raw reply to the handler. The reply is not parsed: null becomes code 0, and any other
 * string, even an empty one, becomes code 292.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class BandbankaccountTask extends PublicAsyncTask {
	public BandbankaccountTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String json = null;
		try {

			HashMap<String, Object> map = new HashMap<String, Object>();
			// Callers must pass the fields in this exact order, realname through idcard; fewer
			// than seven params throws inside the try and yields a null result.
			map.put("realname", params[0]);
			map.put("bankaccount", params[1]);
			map.put("bankname", params[2]);
			map.put("province", params[3]);
			map.put("city", params[4]);
			map.put("area", params[5]);
			map.put("idcard", params[6]);
			json = HttpUtil.getHttp("/StoreServer/Store/Bandbankaccount", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(292, result, 0, 0);
		}
	}
}
