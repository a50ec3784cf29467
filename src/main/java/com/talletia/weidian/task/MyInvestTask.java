/*
 * Requests the user's financial investment data and hands the reply to the handler. params[0] and
 * params[1] are sent as v and origin. ResultCode "1000" sends message 2271 and any other code
 * sends 2272. No reply, or one without a readable ResultCode, sends 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class MyInvestTask extends PublicAsyncTask{
	/**
	 * 我的理财
	 * @param context
	 * @param handler
	 */
	public MyInvestTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpResult = null;
		try{
			HashMap<String, Object> httpParams = new HashMap<String, Object>();
			httpParams.put("v", params[0]);
			httpParams.put("origin", params[1]);
			// The path is prefixed with Contents.URL_FINANCE, unlike the tasks here that pass a
			// bare path to HttpUtil.getHttp.
			httpResult = HttpUtil.getHttp(Contents.URL_FINANCE + "/FinancialServer/Financial/GrainInvest", httpParams);	
		}catch(Exception e){
			e.printStackTrace();		
		}		
		return httpResult;
	}
	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null){
			sendMessage(0, null, 0, 0);
		}else{
			try{
				JSONObject jsonMessage = new JSONObject(result);
				if(jsonMessage.getString("ResultCode").equals("1000")) {
					sendMessage(2271, result, 0, 0);
				}else{
					sendMessage(2272, result, 0, 0);
				}
			}catch(Exception e){
				// A reply that is not JSON, or that has no ResultCode, is reported the same way as
				// a failed request.
				sendMessage(0, null, 0, 0);
			}		
		}
	}	
}
