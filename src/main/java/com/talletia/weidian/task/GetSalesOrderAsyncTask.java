/*
 * Fetches the sales-order report for one count date and forwards the raw response with code 36, or
 * 0 with no object when the request produced nothing.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetSalesOrderAsyncTask extends PublicAsyncTask{
	public GetSalesOrderAsyncTask(Context context,Handler handler){
		mContext=context;
		mHandler=handler;
	}
	@Override
	protected String doInBackground(String... params)
	{
		String result=null;
		try
		{
			HashMap<String, Object> hm=new HashMap<String, Object>();
			// Only params[0] is read; calling with no arguments throws, is caught, and reports 0.
			hm.put("countdate", params[0]);
			result=HttpUtil.getHttp("/ReportServer/Report/GainSalesOrder",hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	@Override
	protected void onPostExecute(String result) {
		if(result==null){
			sendMessage(0, null, 0, 0);
		}else{
			sendMessage(36, result, 0, 0);
		}
		
	}
	
	
	
	
	
	
}
