/*
 * Requests an SMS code through the SendSmsCode path on a background thread and logs both the
 * request values and the reply under the devtag tag. A null reply yields code 0 with no payload;
 * any other reply yields 41 with the reply text.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;
import android.util.Log;

import java.util.HashMap;

/**
 * 
 *    功能描述 ：异步获取短信验证码
 *
 */
public class ForgetPwdTask extends PublicAsyncTask {
	
    public ForgetPwdTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

	@Override
	protected String doInBackground(String... params) {
		
		String jso = null;
		try {
	        HashMap<String, Object> hashMap = new HashMap<String, Object>();
	        hashMap.put("smstype", params[0]);
	        hashMap.put("phonenumber", params[1]);
	        // Reads back the two values just stored, only to log them; the casts hold because both
	        // were put in as Strings.
	        String test = (String)hashMap.get("smstype");
	        String test2 = (String) hashMap.get("phonenumber");
	        Log.i("devtag", "str0:" + test + "str1:" + test2);
	        jso = HttpUtil.getHttp("/SmsServer/SMS/SendSmsCode", hashMap);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    return jso;
	}
	
    @Override
    protected void onPostExecute(String result) {
    	Log.i("devtag", "the result is " + result);
        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else {
            sendMessage(41, result, 0, 0);
        }
    }
	
}
