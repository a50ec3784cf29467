/*
 * Submits a list of product ids to the product server. Any non-null reply is forwarded as code 124
 * without parsing; a failed request gives code 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 商品分享
 * 
 */
public class AddProductsTask extends PublicAsyncTask {

	public AddProductsTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			// params[0] is sent as productIds in one string.
			mHashMap.put("productIds", params[0]);
			result = HttpUtil.getHttp("/ProductServer/Product/AddProducts",
					mHashMap);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			try {
				sendMessage(124,
						result, 0, 0);

				return;
			} catch (Exception e) {
			}
		}
		sendMessage(0, null, 0, 0);
	}

}
