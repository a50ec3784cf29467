/*
 * Searches products on a worker thread and forwards the raw reply to the handler as code 280. It
 * chooses one of two server endpoints by whether the application instance reports agency mode.
 * execute takes seven strings; the first may be null, in which case no categoryId is sent at all.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;
import com.talletia.weidian.util.WeiApplication;

import java.util.HashMap;

/**
 * 搜索产品结果
 *
 *
 */
public class SearchProductTask extends PublicAsyncTask{

	public SearchProductTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;

	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {

			HashMap<String, Object> params = new HashMap<String, Object>();

			// A null args[0] leaves categoryId out of the map rather than mapping it to null; the
			// other six values are put even when null.
			if(null != args[0]){
				params.put("categoryId", args[0]);
			}
			params.put("keyword", args[1]);
			params.put("pageIndex", args[2]);
			params.put("pageSize", args[3]);
			params.put("orderBy", args[4]);
			params.put("sortType", args[5]);
			params.put("jgid", args[6]);

			// The check runs on the worker thread for each execution. Both branches send the same
			// parameter map, and only the base URL constant and path differ.
			if (WeiApplication.getInstance().isAgency()) {
				result = HttpUtil.getHttp(Contents.URL_SEARCH_AGENCY+"/ProductServer/Product/SearchWithAllProducts", params);
			} else {
				result = HttpUtil.getHttp(Contents.URL_SEARCH+"/SearchServer/Search/SearchProduct", params);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (result == null) {
				sendMessage(0, null, 0, 0);
			}else{
				sendMessage(280, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}

}
