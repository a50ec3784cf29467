/*
 * Deletes a personal image by its photosid and reports one of three outcomes. Code 286 is sent
 * when the server's ResultCode is "1000" and code 287 for any other code. Code 0 is sent for no
 * response, or for a body that is not JSON with a ResultCode.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class DelPersonalImageTask extends PublicAsyncTask {

	public DelPersonalImageTask(Context context,Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("photosid", param[0]);
			result = HttpUtil.getHttp("/StoreServer/Store/DelPersonalImage", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (null == result) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject resultJson = new JSONObject(result);
				String code = resultJson.getString("ResultCode");
				// Both branches pass the full response text, so the handler gets the whole body
				// either way.
				if (code.equals("1000")) {
					sendMessage(286, result, 0, 0);
				} else {
					sendMessage(287, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
