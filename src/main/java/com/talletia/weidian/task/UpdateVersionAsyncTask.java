/*
 * Sends the app's version code to the version-check endpoint and passes the reply to the handler.
 * The reply goes out as code 64, or code 0 when the request returned null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 版本更新接口
 */
public class UpdateVersionAsyncTask extends PublicAsyncTask {

	/**
	 * Version code taken from the constructor and sent as the "version" parameter; it defaults to
	 * 0.
	 */
	int vercode = 0;

	public UpdateVersionAsyncTask(Context context, Handler handler, int _vercode) {
		this.vercode = _vercode;
		this.mHandler = handler;
		this.mContext = context;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String respone = null;
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("type", 2);
			//当前版本号
			param.put("version", vercode);
			//安卓1   苹果2
			param.put("sysflage", 1);
			// Exceptions are caught without logging, so a failed request surfaces only as a null
			// result and code 0.
			respone = HttpUtil.getHttp("/SoapApiServer/Version/CheckVersionForIos", param);
		} catch (Exception e) {
		}
		return respone;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				sendMessage(64,result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
		
	}
}
