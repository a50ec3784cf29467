/*
 * Fetches a store's info for the store id in the first argument; the constructor takes the handler
 * first, then the context. Success is judged only by a non-null reply, which is sent as 272. A
 * null reply is sent as 273 rather than the 0 most sibling tasks use, so the handler must watch
 * for 273.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取商铺信息
 * 
 */
public class GainStoreInfoTask extends PublicAsyncTask {

	public GainStoreInfoTask(Handler mhandler, Context mcontext) {
		mContext = mcontext;
		mHandler = mhandler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("storeid", param[0]);
			result = HttpUtil
					.getHttp(
							"/StoreServer/StoreBackgroundSet/GainStoreInfo",
							hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			this.sendMessage(272, result, 0, 0);
		} else {
			this.sendMessage(273, null, 0, 0);
		}
	}
}
