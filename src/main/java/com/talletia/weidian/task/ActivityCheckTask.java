/*
 * Checks an activity's product rules on the activity server and reports through the handler. Code
 * 218 is sent when ResultCode is "1000" and code 219 for any other ResultCode, both carrying the
 * raw reply. Code 0 is sent when the request failed or the reply has no readable ResultCode.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 活动商品规则验证
 * 
 */
public class ActivityCheckTask extends PublicAsyncTask {

	public ActivityCheckTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			// Four params in order: activity id, mobile, products and type; a missing one throws
			// inside the try and yields a null result.
			mHashMap.put("ActivityId", params[0]);
			mHashMap.put("Mobile", params[1]);
			mHashMap.put("Products", params[2]);
			mHashMap.put("type", params[3]);
			result = HttpUtil.getHttpWithUrl(Contents.ACTIVITY_URL_HTTP,
					"/ActivitiesCheck/ActivityCheck", mHashMap, true);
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
				// A reply that is not JSON or lacks ResultCode throws before the return, so it
				// reaches the catch and then the code-0 message.
				if (jb.getString("ResultCode").equals("1000")) {
					sendMessage(218,
							result, 0, 0);

				} else {
					sendMessage(219,
							result, 0, 0);
				}
				return;
			} catch (Exception e) {
			}
		}
		sendMessage(0, null, 0, 0);
	}

}
