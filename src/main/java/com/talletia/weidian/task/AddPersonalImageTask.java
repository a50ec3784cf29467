/*
 * Adds photos to the personal image wall and reports through the handler. Code 284 is sent for a
 * ResultCode of "1000" and code 285 for any other, both with the raw reply. Code 0 is sent when
 * the request failed or the reply cannot be read.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 加入照片墙
 * 
 */
public class AddPersonalImageTask extends PublicAsyncTask {

	public AddPersonalImageTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			// params[0] is sent as a single photos value, unchanged.
			mHashMap.put("photos", params[0]);
			result = HttpUtil.getHttp("/StoreServer/Store/AddPersonalImage",
					mHashMap);
		} catch (Exception e) {
			e.printStackTrace();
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
				// An unparseable reply or a missing ResultCode skips the return and ends in code
				// 0.
				if (jb.getString("ResultCode").equals("1000")) {
					sendMessage(284,
							result, 0, 0);

				} else {
					sendMessage(285,
							result, 0, 0);
				}
				return;
			} catch (Exception e) {
			}
		}
		sendMessage(0, null, 0, 0);
	}

}
