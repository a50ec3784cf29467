/*
 * Posts the product id string to the server as the AddProducts action and hands the reply to the
 * caller's Handler.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class AddProductsThread extends PublicThread {

	private String productIds = "";

	public AddProductsThread(Handler handler, String mproductIds,
			Context context) {
		this.mContext = context;
		this.mHandler = handler;
		this.productIds = mproductIds;
	}

	@Override
	public void run() {
		// Thread.run with no Runnable target does nothing, so the request below is the whole of
		// the work.
		super.run();

		try {
			HashMap<String, Object> pojo = new HashMap<String, Object>();
			pojo.put("productIds", this.productIds);

			String resultStr = HttpUtil.getHttpObject("AddProducts", pojo,
					mContext);
			// Success arrives as what 124 with the reply text in obj; any exception instead posts
			// what 0 with a null obj.
			sendMessage(124, resultStr, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
