/*
 * Fetches the shopping-cart contents with an empty parameter map and sorts the reply by its
 * ResultCode before notifying the Handler.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GainCartListTask extends PublicAsyncTask {

	public GainCartListTask(Context mContext, Handler mHandler) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/ProductServer/ShopCart/GainCartList", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null reply becomes 0. A parsable reply goes out as 180 when ResultCode is "1000" and
		// as 181 otherwise, both with the raw JSON. Invalid JSON or a missing ResultCode lands in
		// the catch and also becomes 0.
		if (result == null) {
			this.sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject js = new JSONObject(result);
				String code = js.getString("ResultCode");
				if (code.equals("1000")) {
					this.sendMessage(180, result, 0, 0);
				} else {
					this.sendMessage(181, result, 0, 0);
				}
			} catch (Exception e) {
				this.sendMessage(0, null, 0, 0);
			}

		}
	}
}
