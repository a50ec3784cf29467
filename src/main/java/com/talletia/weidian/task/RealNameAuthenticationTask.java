/*
 * Sends the authentication data in params[0] to the RealNameAuthentication endpoint. It reports
 * any non-empty reply to the handler as message 414, and sends 0 otherwise.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class RealNameAuthenticationTask extends PublicAsyncTask {
	
	private static final String TAG="RealNameAuthenticationTask";
	
	public RealNameAuthenticationTask(Context context, Handler handler){
		mContext = context;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String httpResult = null;
		try{
			HashMap<String, Object> httpParams = new HashMap<String, Object>();
			//authdata 认证数据
			httpParams.put("authdata", params[0]);
			httpResult = HttpUtil.getHttp("/FinanceServer/Verify/RealNameAuthentication", httpParams);
		}catch(Exception e){
			// Failures are logged under TAG instead of printed as a stack trace. httpResult stays
			// null, which onPostExecute reports as 0.
			Log.e(TAG, e.toString());  
		}	
		
		return httpResult;
	}
	
	
	protected void onPostExecute(String result) {
		try{
			// An empty body counts as a failure, just like null. There is no ResultCode check, so
			// any other body goes out as 414.
			if(result == null || result.length()<1){
				sendMessage(0, null, 0, 0);
			}else{
				sendMessage(414, result, 0, 0);
			}
		}catch(Exception e){
			 sendMessage(0, null, 0, 0);	
		}	
	}
	
}
