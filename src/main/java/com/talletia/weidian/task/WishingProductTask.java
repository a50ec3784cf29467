/*
 * Requests the WishingProduct endpoint with an empty parameter map and ignores any execute
 * arguments. The reply goes to the handler as code 264, or code 0 when the request returned null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取许愿商品
 */
public class WishingProductTask extends PublicAsyncTask {

	public WishingProductTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... paras) {
		String respone = null;
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			respone = HttpUtil.getHttp("/ProductServer/Product/WishingProduct", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return respone;
	}

	@Override
	protected void onPostExecute(String result) {
		// Only null is treated as failure; an empty reply is still sent as 264.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				sendMessage(264, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
