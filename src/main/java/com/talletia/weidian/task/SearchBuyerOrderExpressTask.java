/*
 * Runs a paged search over the buyer's orders for shipping details and hands the raw reply to the
 * handler as code 262. execute takes four strings in order: page index, page size, search key and
 * search type, all sent as strings without conversion.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 搜索我的订单中包含的物流信息
 * 
 * 
 */
public class SearchBuyerOrderExpressTask extends PublicAsyncTask {
	public SearchBuyerOrderExpressTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("pageindex", args[0]);
			params.put("pagesize", args[1]);
			params.put("Key", args[2]);
			params.put("searchtype", args[3]);
			result = HttpUtil.getHttp(
					"/OrderServer/Order/SearchBuyerOrderExpress", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				// The try guards only the send call; nothing is parsed, so a non-null reply of any
				// shape, even an empty one, goes out under 262.
				sendMessage(262, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
