/*
 * Reports a debug name and value pair to the ReportDebug endpoint. ResultCode "1000" sends message
 * 198, any other code sends 199, and a failed request or unreadable reply sends 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ReportDebugTask extends PublicAsyncTask {
	public ReportDebugTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		
		String httpResult = null;
		
		try{
			HashMap<String, Object> httpParams = new HashMap<String, Object>();
			//属性名称
	        httpParams.put("name", params[0]);
			//属性值
	        httpParams.put("value", params[1]);
			// Fewer than two params throw before this call and end as message 0.
			httpResult = HttpUtil.getHttp("/SoapApiServer/Test/ReportDebug", httpParams);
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
				JSONObject jsonResult = new JSONObject(result);
				if(jsonResult.getString("ResultCode").equals("1000")){
					sendMessage(198, result, 0, 0);
				}else{
					sendMessage(199, result, 0, 0);
				}
			}catch(Exception e){
				// A reply that is not JSON, or that has no ResultCode, is reported as 0, the same
				// as a failed request.
				sendMessage(0, null, 0, 0);
			}
		}
	}	

}
