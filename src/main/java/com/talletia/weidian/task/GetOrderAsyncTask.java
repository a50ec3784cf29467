/*
 * Fetches one order by its orderid through the getOrder request and reports code 26 with the reply
 * text, or 0 with no payload when the reply is null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetOrderAsyncTask extends PublicAsyncTask{
	public GetOrderAsyncTask(Context context,Handler handler){
		mContext = context;
		mHandler = handler;
	}
	/**
	 * 获取订单
	 */
	@Override
	protected String doInBackground(String... params) {
		String jso = null;
		try{
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// params[0] is required; without it the index throws and the task reports code 0.
			hashMap.put("orderid", params[0]);
			jso = HttpUtil.getHttpObject("getOrder", hashMap,mContext);
		}catch(Exception e){
			e.printStackTrace();
		}
		return jso;
	}
	@Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if(result==null){
        	sendMessage(0,null,0,0);
        }else{
        	sendMessage(26, result, 0, 0);
        }
    }
}
