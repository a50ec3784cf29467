/*
 * Fetches one information item by id off the UI thread and sends code 120 with the reply, or 121
 * with no payload when the reply is null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 * 	功能描述 :获取资讯内容
 *
 */
public class GetInformationTask extends  PublicAsyncTask{

	public GetInformationTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String jso = null;
		try {
			
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// params[0] is required; a missing id throws, is printed, and ends in code 121.
			hashMap.put("id", params[0]);
			jso = HttpUtil.getHttpObject("getInformation", hashMap, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jso;
	}
	
    @Override  
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
	
        if(result != null){
        	sendMessage(120, result, 0, 0);
        }else{
        	sendMessage(121,null,0,0);
        }
    }
}
