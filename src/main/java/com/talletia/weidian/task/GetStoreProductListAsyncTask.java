/*
 * Fetches a page of a store's products by keyword, with fixed sort and sequence values, and
 * forwards it with code 78, or 0 when null. Unlike GetStoreProductListTask it does not tell page
 * one apart from later pages.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetStoreProductListAsyncTask extends PublicAsyncTask {
	public GetStoreProductListAsyncTask(Context mcontext, Handler mhandler) {
		mContext = mcontext;
		mHandler = mhandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Expects four arguments in order: storeid, pageindex, pagesize, keywords.
			hashMap.put("storeid", params[0]);
			hashMap.put("pageindex", params[1]);
			hashMap.put("pagesize", params[2]);
			hashMap.put("keywords", params[3]);
			
			// sequence and sort are constants here, not caller choices.
			hashMap.put("sequence ", "0");
			hashMap.put("sort","2");
			result = HttpUtil.getHttp("/ProductServer/Product/GetStoreProductList", hashMap);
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
		super.onPostExecute(result);
		// msgwhat already starts at 0, so the null branch only restates it; obj is null in that
		// case because result is.
		int msgwhat = 0;
		if (result == null) {
			msgwhat = 0;
		} else {
			msgwhat = 78;
		}
		sendMessage(msgwhat, result, 0, 0);
	}
}
