/*
 * Adds a product to the shopping cart and reports through the handler. Code 206 is sent for a
 * ResultCode of "1000" and code 207 for any other, both with the raw reply. A null reply and a
 * reply without a readable ResultCode both send code 0, the second from the catch.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 加入购物车
 * 
 */
public class AddToShopCartAsyncTask extends PublicAsyncTask {

	public AddToShopCartAsyncTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {

			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			// Five params in order: product id, SKU id, store id, the return-list flag and
			// quantity.
			mHashMap.put("productId", params[0]);
			mHashMap.put("skuid", params[1]);
			mHashMap.put("storeId", params[2]);
			mHashMap.put("isReturnDataList", params[3]);
			mHashMap.put("Num", params[4]);
			result = HttpUtil.getHttp("/ProductServer/ShopCart/AddToShopCart",
					mHashMap);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
			return;
		}
		try {
			JSONObject jb = new JSONObject(result);
			if (jb.getString("ResultCode").equals("1000")) {
				sendMessage(
						206,
						result, 0, 0);
			} else {
				sendMessage(
						207,
						result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}

}
