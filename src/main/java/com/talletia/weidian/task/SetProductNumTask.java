/*
 * Changes the quantity of a product in the shopping cart on the server from a worker thread, then
 * reports the outcome to the handler by the reply's ResultCode. execute takes the product id, the
 * new quantity and the SKU id as strings, in that order. The quantity is sent as text and is not
 * parsed here.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改数量
 * 
 * 
 */
public class SetProductNumTask extends PublicAsyncTask {

	public SetProductNumTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;

	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("productId", args[0]);
			params.put("num", args[1]);
			params.put("skuid", args[2]);//SKUID
			result = HttpUtil.getHttp(
					"/ProductServer/ShopCart/SetPrpductNum"
					, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String resultCode = jsonObject.getString("ResultCode");
				// A ResultCode of "1000" sends 204 and any other value sends 205; both carry the
				// full reply, so the handler can read more fields. Parsing errors fall to the
				// catch and send 0.
				if (resultCode.equals("1000")) {
					sendMessage(204, result, 0, 0);
				} else {
					sendMessage(205, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
