/*
 * Calls the version-info endpoint with type, version and sysflage, taken from the three execute
 * arguments in that order, and forwards the raw reply to the Handler as what 540.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GainFunctionIntroTask extends PublicAsyncTask {

	public GainFunctionIntroTask(Context mContext, Handler mHandler) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", params[0]);
			map.put("version", params[1]);
			map.put("sysflage", params[2]);
			result = HttpUtil.getHttp("/SoapApiServer/Version/GainVersionInfo", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result, including one caused by a missing argument, is sent as 0 with no payload.
		if (result == null) {
			this.sendMessage(0, null, 0, 0);
		} else {
			this.sendMessage(540, result, 0, 0);
		}
	}
}
