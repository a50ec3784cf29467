/*
 * Resets a store password using an SMS code, a new password and a phone number. It sends the raw
 * reply to the handler as message 42, or 0 when the request failed.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class ResetPwdTask extends PublicAsyncTask {

	public ResetPwdTask(Context context,Handler handler){
		mContext = context;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String httpResult = null;
		try{
			HashMap<String, Object> httpParams = new HashMap<String, Object>();
			//短信验证随机码
			httpParams.put("RndCode", params[0]); 
			//新密码
			httpParams.put("newPassword", params[1]); 
			//商户手机号
			httpParams.put("phoneNumber", params[2]); 
			// Fewer than three params throw before this call, leave httpResult null, and end as
			// message 0.
			httpResult = HttpUtil.getHttp("/StoreServer/StoreSet/ResetPassword", httpParams);
			}catch(Exception e){
				e.printStackTrace();		
			}	
		return httpResult;
	}
	
	protected void onPostExecute(String result) {	
		if (result == null){
			sendMessage(0, null, 0, 0);
		}else{
			// The body is not parsed here, so the handler must check ResultCode to tell success
			// from a server error.
			sendMessage(42, result, 0, 0);
		}
	}
	
}
