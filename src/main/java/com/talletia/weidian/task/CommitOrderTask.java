/*
 * Submits serialized order data to the CommitOrderV4 endpoint. It hands the unparsed reply on as
 * code 208, or code 0 when the reply is null or empty. 208 is sent whatever the server's
 * ResultCode is, so the handler must check it.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class CommitOrderTask extends PublicAsyncTask {
	public CommitOrderTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String json = null;
		try {

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("orderdata", params[0]);
			json = HttpUtil.getHttp("/OrderServer/Order/CommitOrderV4", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (result == null || result.length() < 1) {
				sendMessage(0, null, 0, 0);
			} else {
				sendMessage(208, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
