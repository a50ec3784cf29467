/*
 * Submits group-buy settings for goods to the server on a worker thread and reports the outcome to
 * the handler by the reply's ResultCode. execute takes one string, the group data, which is sent
 * as is. Exceptions are logged with this class's tag and leave the result null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @Description 开启团购
 * 
 */
public class StartGroupGoodsTask extends PublicAsyncTask {

	private static final String TAG = "StartGroupGoodsTask";

	public StartGroupGoodsTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("groupdata", args[0]);// 团购商品信息
			result = HttpUtil.getHttp("/GroupServer/Group/SetGroupInfo", params);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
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
				// The string "1000" sends 244 and any other ResultCode sends 245, each with the
				// full reply; null or unparseable replies send 0 without a payload.
				if (resultCode.equals("1000")) {
					sendMessage(244, result, 0, 0);
				} else {
					sendMessage(245, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
