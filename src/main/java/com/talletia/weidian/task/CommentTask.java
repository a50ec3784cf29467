/*
 * Loads one page of comments for a wishing-wall entry, with start and end indexes supplied by the
 * caller as strings. ResultCode "1000" maps to code 160, other ResultCodes to 161, and a missing
 * or unparsable reply to 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CommentTask extends PublicAsyncTask {
	public CommentTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String json = null;
		try {

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("wallId", params[0]);
			// params[1] and params[2] are passed through unchecked, so the range they describe is
			// left to the server.
			map.put("startIndex", params[1]);
			map.put("endIndex", params[2]);
			json = HttpUtil.getHttp(
					"/WishingWallServer/Wish/GetCommentListByPage", map);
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
				String ResultCode = json.getString("ResultCode");
				if (ResultCode.equals("1000")) {
					sendMessage(160, result, 0, 0);
				} else {
					sendMessage(161, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
