/*
 * Retrieves the store's contact book with no parameters; ResultCode 1000 selects code 188 and any
 * other value code 189, while a failed request or unparsable body yields code 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取通讯列表
 * 
 */
public class GetAddressListTask extends PublicAsyncTask {

	public GetAddressListTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;// 返回的结果
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/StoreServer/Store/GainBook",hashMap);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Besides the stack trace, the failure is logged under tag wh with the exception text.
			Log.i("wh", "获取地址fail:" + e.toString());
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
					sendMessage(188, result, 0, 0);
				} else{
					// The error reply still carries the full response body as payload.
					sendMessage(189, result, 0, 0);
				}
					
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	};

}
