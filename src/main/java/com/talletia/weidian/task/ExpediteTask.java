/*
 * Asks the server to expedite the sub-order given in param[0]. The response goes to the handler as
 * code 304 without inspection, and a null result becomes code 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class ExpediteTask extends PublicAsyncTask {

	public ExpediteTask(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}

	@Override
	protected void onPostExecute(String result) {

		try {
			if (null == result) {
				sendMessage(0, null, 0, 0);
			} else {
				sendMessage(304, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Keyed by suborderno, whereas ExpeditePayTask sends an orderno to a different
			// endpoint.
			map.put("suborderno", param[0]);
			result = HttpUtil.getHttp("/OrderServer/OrderFlow/Expedite", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
