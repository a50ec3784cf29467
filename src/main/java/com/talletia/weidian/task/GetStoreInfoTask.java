/*
 * Fetches the current store's info with no request parameters and forwards the raw response with
 * code 532, or 0 without an object when the call yields null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetStoreInfoTask extends PublicAsyncTask 
{
	public GetStoreInfoTask(Context context, Handler handler) 
	{
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) 
	{
		String result = null;			
		try {	
			HashMap<String, Object> hashMap = new HashMap<String, Object>();			
			// Execute arguments are ignored; the request carries an empty map.
			result = HttpUtil.getHttp("/StoreServer/Store/GainStoreInfo", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 该方法是在doInBackground执行完之后被调用 参数为doInBackground返回的结果。
	 */
	@Override
	protected void onPostExecute(String result) {

		
		if (result == null) 
		{
			sendMessage(0, null, 0, 0);
			
		} 
		else
		{
			sendMessage(532, result, 0, 0);
		}

	}

}
