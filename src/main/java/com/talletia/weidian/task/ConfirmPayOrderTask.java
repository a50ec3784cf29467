/*
 * Confirms an order payment. The pay flow number and the payment come in as param[0] and param[1]
 * and are sent to the server off the UI thread. The response reaches the handler as code 539, or
 * as code 0 when the request failed.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class ConfirmPayOrderTask extends PublicAsyncTask {

	public ConfirmPayOrderTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("payFlowNo", param[0]);
			map.put("payment", param[1]);
			
			result = HttpUtil.getHttp("/OrderServer/Order/ConfirmPayOrder", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null if either argument is missing or the request throws.
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (null == result) {
				sendMessage(0, null, 0, 0);
			} else {
				sendMessage(539, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
