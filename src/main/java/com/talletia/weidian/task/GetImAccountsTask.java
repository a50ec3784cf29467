/*
 * Loads one page of IM accounts through the getBrandsImAccounts request and posts a Message to the
 * handler: what 153 with the reply in obj, or 154 with obj null when the reply is null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetImAccountsTask extends AsyncTask<Void, Void, String>{
	public static final int TYPE_INIT = 0x0;
	public static final int TYPE_REFRESH = 0x01;
	
	Context context = null;
	Handler handler = null;
	/**
	 * Sent as pageIndex exactly as given, with no range check.
	 */
	int pageindex = 0;
	public GetImAccountsTask(Context c,Handler h,int p) {
		context = c;
		handler = h;
		pageindex = p;
	}

	

	@Override
	protected String doInBackground(Void... params) {
		String jso = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			
			hashMap.put("pageIndex", pageindex);
			jso = HttpUtil.getHttpObject("getBrandsImAccounts", hashMap, context);
		} catch (Exception e) {
		}
		return jso;
	}
	
	@Override  
    protected void onPostExecute(String result) {
		super.onPostExecute(result);
    	super.onPostExecute(result);
    	Message msg = handler.obtainMessage();
    	if (null == result) {
    		
    		msg.what = 154;
    	} else {
    		msg.what = 153;
    	}
    	msg.obj = result;
    	
    	msg.arg1 = 0;
		msg.arg2 = 0;
    	handler.sendMessageDelayed(msg, 0);
    }
}
