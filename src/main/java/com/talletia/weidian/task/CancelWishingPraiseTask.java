/*
 * Withdraws a like on a wishing-wall entry for a given user and maps the server's ResultCode onto
 * handler codes. "1000" gives 210, any other value gives 211, and a missing or unparsable reply
 * gives 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CancelWishingPraiseTask extends PublicAsyncTask {
	public CancelWishingPraiseTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String json = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// params[0] is the wall entry id and params[1] the current user's id; both are sent as
			// the strings given.
			map.put("wallId", params[0]);
			map.put("currentUserId", params[1]);
			json = HttpUtil.getHttp(
					"/WishingWallServer/Wish/CancelWishingPraise", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Logs the raw reply, null included, before any branching, so failed calls also show up in
		// the log.
		Log.i("devtag", "取消赞result:" + result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				String ResultCode = json.getString("ResultCode");
				if (ResultCode.equals("1000")) {
					sendMessage(210, result, 0, 0);
				} else {
					sendMessage(211, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
