/*
 * Sends a page index and an order status through GetOrderList, then posts the reply text to the
 * Handler as what 12, or what 0 with a null obj on failure.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetOrderListThread extends PublicThread {

	private int pageindex = 0;
	private int orderStatus = 0;

	public GetOrderListThread(Handler handler, int mpageindex,
			int morderStatus, Context context) {
		this.mContext = context;
		this.mHandler = handler;
		this.pageindex = mpageindex;
		this.orderStatus = morderStatus;
	}

	@Override
	public void run() {
		super.run();

		try {
			HashMap<String, Object> pojo = new HashMap<String, Object>();
			// Both ints are boxed into the Object map as given; nothing here checks their range.
			pojo.put("pageindex", this.pageindex);
			pojo.put("orderStatus", this.orderStatus);

			String resultStr = HttpUtil.getHttpObject("GetOrderList", pojo,
					mContext);
			sendMessage(12, resultStr, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
