/*
 * Fetches the store's profit data with a request that carries no parameters. Any reply goes to the
 * handler as message 28, and a failed request sends 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class MyProfitAsyncTask extends PublicAsyncTask {

	public MyProfitAsyncTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		String httpResult = null;
		
		try{
			HashMap<String, Object> httpParams = new HashMap<String, Object>();			
			httpResult = HttpUtil.getHttp("/StoreServer/Store/MyProfit", httpParams);

		}catch(Exception e){
			e.printStackTrace();		
		}	
		
		return httpResult;
	}

	protected void onPostExecute(String result) {	
		// There is no JSON or ResultCode check here, so an error body from the server also arrives
		// as message 28.
		if (result == null){
			sendMessage(0, null, 0, 0);
		}else{
			sendMessage(28, result, 0, 0);
		}
	}
	
}
