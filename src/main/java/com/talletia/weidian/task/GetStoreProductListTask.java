/*
 * Pages through a store's products with caller-chosen sort, keyword, category and sequence, and
 * tells the handler whether the page was the first. doInBackground stores the page string in a
 * field before building the request. onPostExecute then sends 78 for page "1" or a null page, 80
 * for later pages, or 0 when there is no response.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetStoreProductListTask extends PublicAsyncTask {
	/**
	 * Written first in doInBackground, so it is set whenever at least three arguments are passed,
	 * even if later steps throw.
	 */
	String page = null;
	public GetStoreProductListTask(Handler mhandler,Context mcontext){
		mContext = mcontext;
		mHandler = mhandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			page = params[2];
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// sort must be numeric, because Integer.parseInt throws on non-digits or null, which
			// is caught and yields a null result. Example: "2" is sent as the integer 2.
			hashMap.put("sort",Integer.parseInt(params[0]));
			hashMap.put("storeid", params[1]);
			hashMap.put("pageindex", params[2]);
			if(params[3] != null){
				hashMap.put("keywords", params[3]);
			}else{
				hashMap.put("keywords", "");
			}
			
			// categoryId and sequence are left out when null, while keywords falls back to an
			// empty string.
			if(params[4] != null){
				hashMap.put("categoryId",params[4]);
			}
			
			
			if(params.length == 6){
				if(params[5] != null){
					hashMap.put("sequence",params[5]);
				}
			}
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
		int msgwhat = 0;
		if (result == null) {
			msgwhat = 0;
		} else {
			if(page == null || page.equals("1")){
				msgwhat = 78;
			}else{
				msgwhat = 80;
			}
			
		}
		sendMessage(msgwhat, result, 0, 0);
	}
}
