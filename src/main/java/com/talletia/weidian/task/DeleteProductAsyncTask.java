/*
 * Deletes the products listed in param[0] and sorts the reply by its ResultCode. "1000" gives code
 * 40, any other code gives 170, and a null or unparseable response gives 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class DeleteProductAsyncTask extends PublicAsyncTask {

	public  DeleteProductAsyncTask(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... param) {

		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// All ids travel as one string under productIds, in whatever format the caller built.
			map.put("productIds", param[0]);
			result = HttpUtil.getHttp("/ProductServer/Product/DeleteProduct", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (null == result) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject resultJson = new JSONObject(result);
				String code = resultJson.getString("ResultCode");
				if (code.equals("1000")) {
					sendMessage(40, result, 0, 0);
				} else {
					sendMessage(170, result, 0, 0);
				}
			} catch (Exception e) {
				// Also reached when the body is JSON but lacks ResultCode, since getString throws.
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
