/*
 * Adds a comment to a wishing-wall entry, with the reply type and target user supplied by the
 * caller. It reports 151 for ResultCode "1000", 152 for any other code, and 0 for no reply or bad
 * JSON.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CommentWishTask extends PublicAsyncTask {
	public CommentWishTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String json = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The expected order is wall id, content, reply type, then target user. Fewer than
			// four params throws here and the task reports 0.
			map.put("wallId", params[0]);
			map.put("content", params[1]);
			map.put("replyType", params[2]);
			map.put("toUser", params[3]);
			json = HttpUtil.getHttp(
					"/WishingWallServer/Wish/CommentWishing", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The raw reply is logged before branching, so failures are visible in the log too.
		Log.i("devtag", "添加评论result:" + result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				String ResultCode = json.getString("ResultCode");
				if (ResultCode.equals("1000")) {
					sendMessage(151, result, 0, 0);
				} else {
					sendMessage(152, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
