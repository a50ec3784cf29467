/*
 * Confirms receipt of the sub-order identified by params[0], then reports code 279 with the
 * response text, or code 0 on failure.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class ConfirmReceiptTask extends PublicAsyncTask {

	public ConfirmReceiptTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String strResult = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("suborderno", params[0]);
			strResult = HttpUtil.getHttp("/OrderServer/OrderFlow/ConfirmReceipt", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// An empty response counts as failure too, so "" yields code 0 rather than 279;
			// checking null first keeps length() from being called on null.
			if (null == result || result.length() < 1) {
				sendMessage(0, null, 0, 0);
			} else {
				sendMessage(279, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}

}
