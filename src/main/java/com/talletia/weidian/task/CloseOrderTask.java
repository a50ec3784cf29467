/*
 * Closes an order by its order number, sent as "orderno". It forwards the unparsed reply to the
 * handler as code 276, or code 0 when the request failed.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class CloseOrderTask extends PublicAsyncTask{
	public CloseOrderTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}
	@Override
	protected String doInBackground(String... params) {
		String json = null;
		try{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("orderno", params[0]);
			json = HttpUtil.getHttp("/OrderServer/Order/CloseOrder",map);
		}catch (Exception e) {
			e.printStackTrace();
	    }
		return json;
	}
	@Override
	protected void onPostExecute(String result) {
		try {
			// An empty string still counts as success here, since only null is checked.
			if (result == null) {
				sendMessage(0, null, 0, 0);
			} else {
				System.out.println("onPostExecute=CloseOrder_SUCCESS");
				sendMessage(276, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
