/*
 * Requests coupons from the ReceiveCoupons endpoint. It sends any non-empty reply to the handler
 * as message 413, and 0 for a null or empty reply.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class ReceiveCouponsTask extends PublicAsyncTask {

	public ReceiveCouponsTask(Context context, Handler handler) {
	    mContext = context;
	    mHandler = handler;
    }

	@Override
	protected String doInBackground(String... params) {	
		String httpResult = null;
		try{
			HashMap<String, Object> httpParams = new HashMap<String, Object>();
			// The request carries no parameters, so the server must work out from other request
			// context which coupons to issue.
			httpResult = HttpUtil.getHttp("/FinanceServer/FinanceCoupon/ReceiveCoupons", httpParams);
		}catch(Exception e){
			e.printStackTrace();		
		}	
		return httpResult;
	}
	
	protected void onPostExecute(String result) {
		try{
			// There is no JSON check here, so error replies also arrive as 413 and the handler
			// must read ResultCode itself.
			if(result == null || result.length()<1){
				sendMessage(0, null, 0, 0);
			}else{
				sendMessage(413, result, 0, 0);
			}
		}catch(Exception e){
			 sendMessage(0, null, 0, 0);	
		} 
		
	}	
}
