/*
 * Cancels a phone order by its order number through the finance server. It passes the unparsed
 * reply on as code 2281, or code 0 when the request produced nothing.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class CancelPhoneOrderTask extends PublicAsyncTask {
	public CancelPhoneOrderTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String json = null;
		try {

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("orderNo", params[0]);
			json = HttpUtil.getHttp(
					"/FinanceServer/FinanceOrder/CancelPhoneOrderByNo", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPostExecute(String result) {

		try {
			if (result == null) {
				sendMessage(0, null, 0, 0);
			} else {
				System.out.println("onPostExecute=CANCELPHONEORDER_RESULT");
				// An exception thrown by sendMessage itself is caught and answered with a second
				// send of code 0.
				sendMessage(2281, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
