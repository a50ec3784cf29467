/*
 * Empties the whole shopping cart; no params are read, so the task can be executed with none. A
 * ResultCode of "1000" maps to code 202, other ResultCodes to 203, and a null or unparsable reply
 * to 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ClearShopCartTask extends PublicAsyncTask {
	public ClearShopCartTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String json = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The request still passes an empty parameter map rather than null.
			json = HttpUtil.getHttp("/ProductServer/ShopCart/ClearShopCart", map);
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
					sendMessage(202, result, 0, 0);
				} else {
					sendMessage(203, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
