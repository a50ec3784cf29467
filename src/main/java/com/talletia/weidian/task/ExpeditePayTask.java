/*
 * Sends an expedite-payment request for the order in param[0]. Any non-null response is forwarded
 * as code 302, and a failed request becomes code 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class ExpeditePayTask extends PublicAsyncTask {

	public ExpeditePayTask(Context context,Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (null == result) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				// The body is not inspected, so server-side error replies also arrive as code 302.
				sendMessage(302, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("orderno", param[0]);
			result = HttpUtil.getHttp("/OrderServer/OrderFlow/ExpeditePay",map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
