/*
 * Reports a finished payment to the PayCallBack endpoint using nine positional values built by
 * PayTask's callback methods. It does not inspect the reply. It has no constructor that sets
 * mContext or mHandler, and its onPostExecute never calls sendMessage, so it runs without them.
 */
package com.talletia.weidian.task;

import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class PayCallBackTask extends PublicAsyncTask {

	@Override
	protected String doInBackground(String... params) {
		
		String httpResult = null;
		
		try{
			// Indices 0 through 8 must line up with the payCallBackT arrays that PayTask fills. An
			// array shorter than nine throws here and is only printed.
			HashMap<String, Object> httpParams = new HashMap<String, Object>();
			//平台订单号
			httpParams.put("payOrdeNo", params[0]);
			//交易流水号(银联支付返回 tn)
			httpParams.put("tn", params[1]);
			//交易流水号(支付宝返回 trade_no)
			httpParams.put("trade_no", params[2]);
			//交易状态
			httpParams.put("trade_status", params[3]);	
			//支付金额
			httpParams.put("payAmount", params[4]);
			//支付方式
			httpParams.put("payment", params[5]);
			//支付时间
			httpParams.put("paymentDate", params[6]);
			//支付简介
			httpParams.put("payBackRemark", params[7]);
			//支付回应
			httpParams.put("appBackremark", params[8]);
			
			httpResult = HttpUtil.getHttp("/PayServer/Pay/PayCallBack", httpParams);

		}catch(Exception e){
			e.printStackTrace();		
		}	
		
		return httpResult;

	}

	protected void onPostExecute(String result) {		
		super.onPostExecute(result);		
		// This line is logged whatever result holds, including null after a failed request.
		Log.e(PayCallBackTask.class.getName(),"========================================支付回调成功！");
		cancel(true);
	}
	
}
