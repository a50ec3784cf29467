/*
 * Asks the SMS service to send a code, with the phone number AES-encrypted through AESUtil before
 * it goes into the request. The reply reaches the handler as code 5, or code 0 when the request
 * returned null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.AESUtil;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送验证码
 */
public class VerifyPhoneNumberTask extends PublicAsyncTask {

	public VerifyPhoneNumberTask(Context context , Handler handler){
		mContext = context ;
		mHandler =  handler ;
	}

	@Override
	protected String doInBackground(String... paras) {
		String respone = null;
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			
			//******************启用AES加解密*************
			param.put("smstype", paras[0]);
			// Only the phone number is encrypted; smstype and vcode are sent as given.
			param.put("phonenumber", AESUtil.Encrypt(paras[1],"AES_KEY_16_BYTES"));
			param.put("vcode", paras[2]);
			
			respone = HttpUtil.getHttp("/SmsServer/SMS/SendSmsCode", param);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return respone;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(5, result, 0, 0);
		}
	}
}
