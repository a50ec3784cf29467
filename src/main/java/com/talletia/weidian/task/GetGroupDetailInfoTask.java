/*
 * Fetches one group's details, identified by group_guid from the first parameter, logs the raw
 * response, and routes it by ResultCode: 1000 gives code 248, other codes give 249, and a failed
 * request or unparsable body gives 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取群详细信息
 * 
 */
public class GetGroupDetailInfoTask extends PublicAsyncTask {
	private static final String TAG = "GetGroupDetailInfoTask";

	public GetGroupDetailInfoTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;// 返回的结果
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("group_guid", params[0]);
			result = HttpUtil.getHttp("/GroupServer/Group/GainGroupDetailInfo",hashMap);// 群
		} catch (Exception e) {
			// Failures are only logged under TAG, without a stack trace, and turned into a null
			// result.
			Log.e(TAG,e.toString());
			result = null;
		}
		return result;

	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.i(TAG, "result=" + result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				String resultCode = jo.getString("ResultCode");
				if (resultCode.equals("1000")) { // success
					sendMessage(248, result, 0, 0);
				} else {
					// The non-success reply keeps the response body as payload.
					sendMessage(249, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	};

}
