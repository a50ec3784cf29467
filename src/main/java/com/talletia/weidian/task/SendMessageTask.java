/*
 * Sends a private message to another store off the main thread and reports the outcome to the
 * handler by the reply's ResultCode. execute takes the target store id, then the message text. The
 * reply is parsed as JSON in onPostExecute, so a usable result must be a JSON object.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 发送站内信
 * 
 * 
 */
public class SendMessageTask extends PublicAsyncTask {

	public SendMessageTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("toStoreId", args[0]);
			params.put("content", args[1]);
			result = HttpUtil.getHttp(
					"/PrivateMessage/PrivateMessageManager/SendMessage", params);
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
				// getString also turns a numeric 1000 into "1000", so either form selects 2258;
				// any other value selects 2259 with the reply attached.
				if (resultCode.equals("1000")) {
					sendMessage(2258, result, 0, 0);
				} else {
					sendMessage(2259, result, 0, 0);
				}
			} catch (Exception e) {
				// A reply that is not a JSON object, or that lacks ResultCode, lands here and
				// sends 0 with no payload, the same code as a missing reply.
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
