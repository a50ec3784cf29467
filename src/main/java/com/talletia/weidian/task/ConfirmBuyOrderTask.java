/*
 * Confirms a buy order by sending param[0] as orderdata to the server on a worker thread.
 * onPostExecute then forwards the raw response under code 536, or code 0 with no payload when the
 * request produced nothing.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class ConfirmBuyOrderTask extends PublicAsyncTask {

	public ConfirmBuyOrderTask(Context context,Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("orderdata", param[0]);
			result = HttpUtil.getHttp("/OrderServer/Order/ConfirmBuyOrder", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null here means the call threw, including when execute got no argument and param[0] was
		// out of range.
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (null == result) {
				sendMessage(0, null, 0, 0);
			} else {
				sendMessage(536, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
