/*
 * Loads one order by the order number in params[0] from the GainOrder endpoint. It passes the raw
 * reply to the handler as message 235, or sends 0 when the request failed.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class OrderInfoTask extends PublicAsyncTask {

	public OrderInfoTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		String httpResult = null;
		
		try{
			HashMap<String, Object> httpParams = new HashMap<String, Object>();
			//订单号
			httpParams.put("orderNo", params[0]);
			// A missing params[0] throws before this call and ends as message 0.
			httpResult = HttpUtil.getHttp("/OrderServer/Order/GainOrder", httpParams);

		}catch(Exception e){
			e.printStackTrace();		
		}	
		
		return httpResult;
	}
	
	protected void onPostExecute(String result) {		
		// The body is not parsed here, so every non-null reply goes out as 235 and the handler
		// must check ResultCode itself.
		if (result == null){
			sendMessage(0, null, 0, 0);
		}else{
			sendMessage(235, result, 0, 0);
		}
	}
	
}
