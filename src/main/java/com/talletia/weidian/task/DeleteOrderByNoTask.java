/*
 * Deletes an order by its number, given as param[0], and posts code 570 with the response, or code
 * 0 when the request returned null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class DeleteOrderByNoTask extends PublicAsyncTask {

	public DeleteOrderByNoTask(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("orderno", param[0]);
			result = HttpUtil.getHttp("/OrderServer/Order/DeleteOrderByNo", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (null == result) {
				sendMessage(0, null, 0, 0);
			} else {
				// Code 570 is sent for any non-null body; the ResultCode is not checked here and
				// is left for the handler to inspect.
				System.out.println("onPostExecute=DELETE_ORDER_BY_NO_SUCCESS");
				sendMessage(570, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}

}
