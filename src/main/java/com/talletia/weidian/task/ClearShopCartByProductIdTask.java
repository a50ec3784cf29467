/*
 * Removes one product from the shopping cart by product id and classifies the reply by ResultCode.
 * "1000" gives code 200, any other code gives 201, and no reply or bad JSON gives 0. Only the 200
 * and 201 messages carry the raw reply.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ClearShopCartByProductIdTask extends PublicAsyncTask {
	public ClearShopCartByProductIdTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String json = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("productid", params[0]);
			json = HttpUtil.getHttp(
					"/ProductServer/ShopCart/ClearShopCartByProductId", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				String ResultCode = json.getString("ResultCode");
				if (ResultCode.equals("1000")) {
					sendMessage(200, result, 0, 0);
				} else {
					sendMessage(201, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
