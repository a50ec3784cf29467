/*
 * Fetches the groups the user has joined, logs the raw response and the parsed JSON, and picks the
 * handler code from ResultCode: 242 for 1000, 243 otherwise, 0 when the request failed or the body
 * could not be parsed.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取我加入的群信息
 * 
 */
public class GetMyGroupInfoTask extends PublicAsyncTask {
	private static final String TAG = "GetMyGroupInfoTask";

	public GetMyGroupInfoTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;// 返回的结果
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/GroupServer/Group/GainMyGroupInfo",hashMap);// 我所加入的群
		} catch (Exception e) {
			Log.e(TAG,e.toString());
			result = null;
		}
		return result;
	
	}	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.i(TAG,"result = "+result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				// This log line runs only after parsing succeeded, so it does not appear for
				// unparsable bodies.
				Log.i(TAG,"jo = "+jo.toString());
				String resultCode = jo.getString("ResultCode");
				if (resultCode.equals("1000")) { // success
					sendMessage(242, result, 0, 0);
				} else{
					sendMessage(243, result, 0, 0);
				}
					
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	};

}
