/*
 * Resubmits a recharge order, identified by the order number in params[0], to the
 * ReCommitRechargeOrder endpoint. It sends any reply to the handler as message 2282, and 0 when
 * the request failed.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class RecommitPhoneOrderTask extends PublicAsyncTask {

	public RecommitPhoneOrderTask(Context context, Handler handler) {
	    this.mContext = context;
	    this.mHandler = handler;
    }


	@Override
	protected String doInBackground(String... params) {
		String httpResult = null;
		try{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("business_orderno", params[0]);
			// A missing params[0] throws before this call, leaves httpResult null, and ends as
			// message 0.
			httpResult=HttpUtil.getHttp("/FinanceServer/Recharge/ReCommitRechargeOrder", map);
		}catch(Exception e){
			e.printStackTrace();		
		}	
		return httpResult;
	}
	
	protected void onPostExecute(String result) {
		try {
			if (result == null) {
				sendMessage(0, null, 0, 0);
			} else {
				System.out.println("onPostExecute=RECOMMITPHONEORDER_RESULT");
				// The reply is passed on unparsed, so the handler decides whether the resubmission
				// succeeded.
				sendMessage(2282, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}	
}
