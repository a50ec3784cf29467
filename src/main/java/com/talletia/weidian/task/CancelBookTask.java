/*
 * Cancels a booking by consignee id and reports the outcome by the server's ResultCode: "1000"
 * gives code 190, any other code gives 191, and no reply or an unparsable one gives 0. The raw
 * JSON string travels with both 190 and 191, so the handler can read details.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CancelBookTask extends PublicAsyncTask {
	public CancelBookTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String json = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("consignee_id", params[0]);
			json = HttpUtil.getHttp("/StoreServer/Store/CancelBook", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				// getString throws if the ResultCode key is missing, and the catch reports that as
				// 0.
				String ResultCode = json.getString("ResultCode");
				if (ResultCode.equals("1000")) {
					sendMessage(190, result, 0, 0);
				} else {
					sendMessage(191, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
