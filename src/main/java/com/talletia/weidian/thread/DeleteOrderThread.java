/*
 * Requests DeleteOrder for one order id and posts the reply to the Handler as what 44, or what 0
 * with a null obj on any exception.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class DeleteOrderThread extends PublicThread {

	private int orderId = 0;

	public DeleteOrderThread(Handler handler, int morderIds, Context context) {
		this.mContext = context;
		this.mHandler = handler;
		this.orderId = morderIds;
	}

	@Override
	public void run() {
		super.run();

		try {
			HashMap<String, Object> pojo = new HashMap<String, Object>();
			// The int is autoboxed to an Integer because the map holds Objects.
			pojo.put("orderId", this.orderId);

			String resultStr = HttpUtil.getHttpObject("DeleteOrder", pojo,
					mContext);
			sendMessage(44, resultStr, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
