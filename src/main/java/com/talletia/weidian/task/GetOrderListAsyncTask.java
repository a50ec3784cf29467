/*
 * Loads one page of orders filtered by status through the GainOrderList path and posts a Message
 * to the handler. The what value depends on both the reply and the type given at construction: for
 * TYPE_INIT a reply gives 12 and a null reply gives 0; for TYPE_REFRESH they give 66 and 67. The
 * raw reply always travels in obj.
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
 *    功能描述 ：获取订单列表的异步任务
 *
 */
public class GetOrderListAsyncTask extends AsyncTask<Void, Void, String> {
	public static final int TYPE_INIT = 0x0;
	public static final int TYPE_REFRESH = 0x01;
	
	Context context = null;
	Handler handler = null;
	int pageindex = 0;
	int orderStatus = 0;
	int mType = 0;
	/**
	 * Fixed at 20 rows per page; no constructor argument changes it.
	 */
	int pagesize = 20;
	
	public GetOrderListAsyncTask(Context c,Handler h,int p, int s,int type){
		context = c;
		handler = h;
		pageindex = p;
		orderStatus = s;
		mType = type;
	}

	@Override
	protected String doInBackground(Void... params) {
		String jso = null;
		try{
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("pagesize", pagesize);
			hashMap.put("pageindex", pageindex);
			hashMap.put("orderStatus", orderStatus);
			jso = HttpUtil.getHttp("/OrderServer/Order/GainOrderList", hashMap);
		}catch(Exception e){
		}
		return jso;
	}	
	
	@Override  
    protected void onPostExecute(String result) { 
    	
        super.onPostExecute(result);
    	super.onPostExecute(result);
    	Message msg = handler.obtainMessage();
    	msg.obj = result;
    	msg.arg1 = 0;
		msg.arg2 = 0;
    	if (result != null) {
    		// A type other than the two constants matches neither branch, so what stays as
    		// obtainMessage left it.
    		if (mType == TYPE_INIT) {
    			msg.what = 12;
    		} else if (mType == TYPE_REFRESH) {
    			msg.what = 66;
    		}
    	}else {
    		if (mType == TYPE_INIT) {
    			msg.what = 0;
    		}else if (mType == TYPE_REFRESH) {
    			msg.what = 67;
    		}
    	}
    	handler.sendMessageDelayed(msg, 0);
    }
}
