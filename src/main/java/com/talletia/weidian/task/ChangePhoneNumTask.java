/*
 * Submits a new phone number with its verification code to the ChangePhoneNumber path on a
 * background thread, then posts the result to the handler on the UI thread. A null reply becomes
 * what 98 and any other reply what 97; the raw reply text rides in obj either way.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 *    功能描述 ：更改手机号
 *
 */
public class ChangePhoneNumTask extends AsyncTask<String, Void, String> {
	private Context mContext = null;
	private Handler mHandler = null;
	
    public ChangePhoneNumTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

	@Override
	protected String doInBackground(String... params) {
		
		String jso = null;
		try {
	        HashMap<String, Object> hashMap = new HashMap<String, Object>();
	        hashMap.put("newPhoneNumber", params[0]);
	        // params[1] is required; with only one element the index throws, the exception is
	        // swallowed and the task reports 98.
	        hashMap.put("verifyCode", params[1]);
	        jso = HttpUtil.getHttp("/StoreServer/StoreMasterInfo/ChangePhoneNumber", hashMap);
	    } catch (Exception e) {
	    }
	    
	    return jso;
	}

    @Override  
    protected void onPostExecute(String result) {   
        super.onPostExecute(result);
    	Message msg = mHandler.obtainMessage();
    	if (null == result) {
    		msg.what = 98;
    	} else {
    		msg.what = 97;
    	}
    	msg.obj = result;
    	
    	msg.arg1 = 0;
		msg.arg2 = 0;
    	mHandler.sendMessageDelayed(msg, 0);
    }
}
