/*
 * Marks one saved consignee as the default delivery address on the server from a worker thread,
 * then maps the reply's ResultCode to a handler code. execute needs only the consignee id, and any
 * extra arguments are ignored.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 设置默认的收货地址
 * 
 * 
 */
public class SettingDefaultBookTask extends PublicAsyncTask {

	public SettingDefaultBookTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;

	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("consignee_id", args[0]);
			
			result = HttpUtil.getHttp(
					"/StoreServer/Store/SettingDefaultBook",
					params);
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
				// Only "1000" yields 196. Any other code yields 197 with the reply attached, and a
				// reply without a ResultCode key throws to the catch and yields 0.
				if (resultCode.equals("1000")) {
					sendMessage(196, result,
							0, 0);
				} else {
					sendMessage(197, result, 0,
							0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
