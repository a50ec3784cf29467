/*
 * Loads one page of the user's buyer orders filtered by order status and sends the raw reply to
 * the Handler as what 258. When there is no reply, it sends what 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取我的买入订单
 */
public class GainBuyerOrderTask extends PublicAsyncTask {

	public GainBuyerOrderTask(Context mContext, Handler mHandler) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The arguments are page index, page size and order status in that order, all sent as
			// strings. If one is missing, the request ends with a null result.
			map.put("pageindex", params[0]);
			map.put("pagesize", params[1]);
			map.put("orderStatus", params[2]);
			result = HttpUtil.getHttp("/OrderServer/Order/GainBuyerOrder", map);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			this.sendMessage(0, null, 0, 0);
		} else {
			try {
				
					// ResultCode is not checked, so an error reply from the server is still
					// delivered as 258.
					this.sendMessage(258, result, 0, 0);
				}
			 catch (Exception e) {
				this.sendMessage(0, null, 0, 0);
			}
		}
	}
}
