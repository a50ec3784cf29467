/*
 * Submits a phone top-up built from a face value and a phone number, then forwards the server
 * reply to the handler. The reply goes out as code 2277, or code 0 when it is null or empty.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 实现话费充值任务
 */
public class TopUpPhoneTask extends PublicAsyncTask {

	public TopUpPhoneTask(Context context , Handler handler){
		mContext = context ;
		mHandler =  handler ;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String respone = null;
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("recharge_type", "1");
			param.put("recharge_goodscode", "140101");
			// Expects params[0] as the face value and params[1] as the phone number. A shorter
			// array throws inside the try, leaves the response null, and ends as code 0.
			param.put("recharge_pervalue", params[0]);
			param.put("recharge_phone", params[1]);
			respone = HttpUtil.getHttp(Contents.URL_FINANCE_INDEX+"/FinanceServer/Recharge/TopUpPhone", param);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return respone;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// TextUtils.isEmpty treats both null and "" as failure.
		if(TextUtils.isEmpty(result)){
			sendMessage(0, null, 0, 0);
		}else{
			try {
				sendMessage(2277,result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
