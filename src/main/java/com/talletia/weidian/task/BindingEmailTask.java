/*
 * Sends a new email address to the ChangeEmail path off the UI thread and posts the reply to the
 * handler as a Message: what is 0 for a null reply and 99 otherwise, with the reply in obj.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 *    功能描述 ：邮箱绑定任务
 *
 */
public class BindingEmailTask extends PublicAsyncTask {
	/**
	 * These private fields are separate from any inherited ones; onPostExecute reads mHandler from
	 * here, so the constructor must be given a non-null handler.
	 */
	private Context mContext = null;
	private Handler mHandler = null;
	
    public BindingEmailTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

	@Override
	protected String doInBackground(String... params) {
		
		String jso = null;
		try {
	        HashMap<String, Object> hashMap = new HashMap<String, Object>();
	        hashMap.put("email", params[0]);
	        jso = HttpUtil.getHttp("/StoreServer/StoreSet/ChangeEmail", hashMap);
	    } catch (Exception e) {
	    }
	    
	    return jso;
	}

    @Override  
    protected void onPostExecute(String result) {   
        super.onPostExecute(result);
    	Message msg = mHandler.obtainMessage();
    	if (null == result) {
    		msg.what = 0;
    	} else {
    		msg.what = 99;
    	}
    	msg.obj = result;
    	
    	msg.arg1 = 0;
		msg.arg2 = 0;
    	mHandler.sendMessageDelayed(msg, 0);
    }
}
