/*
 * Asks the server for the shopping-cart item count with no parameters and forwards the raw reply
 * to the Handler as what 580. When the request failed and left the result null, it sends what 0
 * with no payload.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GainCartCountTask extends PublicAsyncTask {

	public GainCartCountTask(Context mContext, Handler mHandler) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/ProductServer/ShopCart/GainCartCount", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			this.sendMessage(0, null, 0, 0);
		} else {
			this.sendMessage(580,result, 0, 0);
		}
	}
}
