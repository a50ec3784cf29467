/*
 * Fetches the advertisement list and builds and sends its Message itself through its own handler
 * field, rather than calling sendMessage. It uses code 232 when ResultCode is "1000", 233 for any
 * other code or a parse failure, and 73 when the request returned null. The response text is
 * attached as obj in every case.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GainAdvertisementListTask extends PublicAsyncTask {
	Context context = null;
	Handler handler = null;

	public GainAdvertisementListTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/ProductServer/Artivities/GainAdvertisementList", map);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// handler must be non-null, because obtainMessage is called before the result is even
		// checked.
		Message msg = handler.obtainMessage();
		if (result == null) {
			msg.what = 73;
		} else {
			try {
				JSONObject resultJson = new JSONObject(result);
				String code = resultJson.getString("ResultCode");
				if (code.equals("1000")) {
					msg.what = 232;

				} else {
					msg.what = 233;
				}
			} catch (Exception e) {
				msg.what = 233;
			}
		}
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		handler.sendMessageDelayed(msg, 0);
	}
}
