/*
 * Submits an entered SMS code together with the AES-encrypted phone number for verification. The
 * reply reaches the handler as code 7, or code 0 when the request returned null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.AESUtil;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交验证码接口
 */
public class VerifySignCodeTask extends PublicAsyncTask {

	public VerifySignCodeTask(Context context , Handler handler){
		mContext = context ;
		mHandler =  handler ;
	}

	@Override
	protected String doInBackground(String... paras) {
		String respone = null;
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			
			param.put("signcode", paras[0]);
			// Uses the same AESUtil.Encrypt call and key argument as VerifyPhoneNumberTask.
			param.put("phonenumber", AESUtil.Encrypt(paras[1],"AES_KEY_16_BYTES"));
			// Logs only a fixed message, never the code or the number.
			Log.i("VerifySignCodeTask", "verify sign code request");
			
			respone = HttpUtil.getHttp("/SmsServer/SMS/VerifySignCode", param);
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
			sendMessage(7, result, 0, 0);
		}
	}
}
