/*
 * Requests a page of a store's products with every filter passed positionally and sends the raw
 * response with code 78 whatever the page, or 0 when null. Keywords is the only optional argument.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetStoreProductListTask2 extends PublicAsyncTask {
	public GetStoreProductListTask2(Handler mhandler,Context mcontext){
		mContext = mcontext;
		mHandler = mhandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Six arguments are required: sort, storeid, pageindex, categoryId, sequence,
			// pagesize. sort is parsed to an int, so a non-numeric value throws and ends with a
			// null result.
			hashMap.put("sort",Integer.parseInt(params[0]));
			hashMap.put("storeid", params[1]);
			hashMap.put("pageindex", params[2]);
			hashMap.put("categoryId",params[3]);
			hashMap.put("sequence",params[4]);
			hashMap.put("pagesize", params[5]);
			
			// keywords is added only with exactly seven arguments and a non-null seventh.
			if(params.length == 7){
				if(params[6] != null){
					hashMap.put("keywords",params[6]);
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
		int msgwhat = 0;
		if (result == null) {
			msgwhat = 0;
		} else {
			msgwhat = 78;
		}
		sendMessage(msgwhat, result, 0, 0);
	}
}
