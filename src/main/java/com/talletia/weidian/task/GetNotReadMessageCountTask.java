/*
 * Asks the private message service for the unread message count of the store given as the first
 * parameter, sent as toStoreId, then reports by ResultCode: 252 for 1000, 253 for other values, 0
 * on failure or unparsable JSON.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

//获取未读消息数
public class GetNotReadMessageCountTask extends PublicAsyncTask {

	private static final String TAG = "GetNotReadMessageCountTask";

	public GetNotReadMessageCountTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;// 返回的结果
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Calling without a store id throws here; the exception is logged under TAG and
			// results in code 0.
			hashMap.put("toStoreId", params[0]);
			result = HttpUtil.getHttp("/PrivateMessage/PrivateMessageManager/GainNotReadMessageCount",hashMap); // 获取未读消息数量
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			result = null;
		}
		return result;

	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				String resultCode = jo.getString("ResultCode");
				if (resultCode.equals("1000")) { // success
					sendMessage(252, result,
							0, 0);
				} else {
					sendMessage(253, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	};

}
