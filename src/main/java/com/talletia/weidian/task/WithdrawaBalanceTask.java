/*
 * Sends a withdrawal request for one account value to the service under
 * Contents.URL_FINANCE_INDEX. The reply goes to the handler as code 306, or code 0 when the
 * request returned null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现接口
 */
public class WithdrawaBalanceTask extends PublicAsyncTask {

	public WithdrawaBalanceTask(Context context , Handler handler){
		mContext = context ;
		mHandler =  handler ;
	}

	@Override
	protected String doInBackground(String... paras) {
		String respone = null;
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			// Only paras[0] is used; execute() with no arguments throws here, is caught, and
			// yields code 0.
			param.put("account", paras[0]);
			
			respone = HttpUtil.getHttp(Contents.URL_FINANCE_INDEX+"/FinanceServer/Finance/WithdrawaBalance", param);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return respone;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result == null){
			sendMessage(0, null, 0, 0);
		}else{
			sendMessage(306, result, 0, 0);
		}
	}
}
