/*
 * Posts a comment on a shared order to the wish server and reports the result through three codes.
 * It sends 277 when ResultCode is "1000", and 278 when it is anything else or when no reply came
 * back. It sends 0 when the reply cannot be parsed.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CommentAddTask extends PublicAsyncTask {
	public CommentAddTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0]:shareOrderID
		// params[1]:content
		// params[2]:ownerID
		// params[3]:ownerName
		String json = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// commentID and parentCommentID are always empty and commentType is always "1"; only
			// the four params vary between calls.
			map.put("commentID", "");
			map.put("parentCommentID", "");
			map.put("commentType", "1");
			map.put("shareOrderID", params[0]);
			map.put("content", params[1]);
			map.put("ownerID", params[2]);
			map.put("ownerName", params[3]);
			json = HttpUtil.getHttp(Contents.URL_WISH + "/api/ShareOrder/CommentAdd", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			// A null reply is sent as 278, the same code as a server-side rejection, not as 0.
			sendMessage(278, result, 0, 0);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				String ResultCode = json.getString("ResultCode");
				if (ResultCode.equals("1000")) {
					sendMessage(277, result, 0, 0);
				} else {
					sendMessage(278, result, 0, 0);
				}
			} catch (Exception e) {
				// The raw reply travels with code 0, so the handler can still inspect a body that
				// was not valid JSON.
				sendMessage(0, result, 0, 0);
			}
		}
	}

}
