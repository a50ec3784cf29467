/*
 * Searches stores by keyword on a worker thread and passes the raw reply to the handler as code
 * 281. execute must still be given six strings, because values are read from args[1] through
 * args[5]. args[0] is never read, so any value, including null, works there.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 店铺搜索
 * 
 */
public class SearchStoresTask extends PublicAsyncTask {

	public SearchStoresTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;

	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {

			HashMap<String, Object> params = new HashMap<String, Object>();

			params.put("keyWord", args[1]);
			params.put("pageIndex", args[2]);
			params.put("pageSize", args[3]);
			params.put("orderBy", args[4]);
			params.put("sortType", args[5]);

			result = HttpUtil.getHttp(Contents.URL_SEARCH+"/SearchServer/Search/SearchStores", params);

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
			} else {
				sendMessage(281, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}

}
