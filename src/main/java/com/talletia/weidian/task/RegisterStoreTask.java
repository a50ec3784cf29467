/*
 * Registers a new store from a phone number, SMS code and two password entries. It sends the raw
 * reply to the handler as message 216, or 0 when the request failed.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.AESUtil;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class RegisterStoreTask extends PublicAsyncTask {
	
	private static final String AES_KEY = "YOUR_AES_KEY_16B";
	
	public RegisterStoreTask(Context context,Handler handler){
		mContext=context;
		mHandler=handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		String httpResult = null;
		
		
		try{
			// The phone number and both password entries are encrypted with AESUtil under AES_KEY,
			// while smscode is sent as given. If encryption throws, the catch leaves httpResult
			// null and the result is message 0.
			HashMap<String, Object> httpParams = new HashMap<String, Object>();
			//注册的手机号
			httpParams.put("phonenumber", AESUtil.Encrypt(params[0],AES_KEY)); 
			//短信验证码
			httpParams.put("smscode", params[1]); 	
			//注册的商户登陆的密码
			httpParams.put("newPassword", AESUtil.Encrypt(params[2],AES_KEY)); 	
			//重复新设置的密码，两次密码需要相同
			httpParams.put("repeatNewPassword", AESUtil.Encrypt(params[3],AES_KEY)); 					
			httpResult = HttpUtil.getHttp("/StoreServer/Store/RegisterStore", httpParams);

			}catch(Exception e){
				e.printStackTrace();		
			}	

		return httpResult;
	}
	
	protected void onPostExecute(String result) {	
		if (result == null){
			sendMessage(0, null, 0, 0);
		}else{
			// No JSON check is done, so the handler receives every server reply, success or error,
			// as 216.
			sendMessage(216, result, 0, 0);
		}
	}
}
