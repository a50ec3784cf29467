/*
 * Loads one page of recommended stores, with the page index and page size as the two arguments.
 * The reply is not parsed: any non-null body goes to the handler as 501. A null reply, including
 * one after a missing argument, goes as 0 with a null obj.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取推荐商城
 */
public class GainRecommendStoresTask extends PublicAsyncTask {

	public GainRecommendStoresTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("pageindex", arg0[0]);
			hm.put("pagesize", arg0[1]);
			// Both values go into the request as the strings the caller passed.
			result = HttpUtil.getHttp("/StoreServer/Store/GainRecommendStores", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			this.sendMessage(0, null, 0, 0);
		} else {
			this.sendMessage(501, result, 0, 0);
		}
	}
}
