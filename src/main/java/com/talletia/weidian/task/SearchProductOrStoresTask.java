/*
 * Performs a keyword search over products or stores on a worker thread and sends the raw reply to
 * the handler as code 227. execute takes six strings, used in order as the type, keyWord,
 * pageIndex, pageSize, orderBy and sortType values, and none of them is converted before sending.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 搜索产品或店铺
 * 
 * 
 */
public class SearchProductOrStoresTask extends PublicAsyncTask{

	public SearchProductOrStoresTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		
	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", args[0]);
			params.put("keyWord", args[1]);
			params.put("pageIndex", args[2]);
			params.put("pageSize", args[3]);
			params.put("orderBy", args[4]);
			params.put("sortType", args[5]);
			
			result = HttpUtil.getHttp("/SearchServer/Search/SearchProductOrStores", params);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// This also treats an empty reply as failure: "" has length 0 and sends code 0, while
			// any reply of one or more characters sends 227.
			if (result == null||result.length()<1) {
				sendMessage(0, null, 0, 0);
			}else{
				sendMessage(227, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
	
}
