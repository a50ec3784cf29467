/*
 * Requests DeleteProduct for a single product id string; the reply text reaches the Handler as
 * what 40, and any exception becomes what 0 with a null obj.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class DeleteProductThread extends PublicThread {

	private String productId = "";

	public DeleteProductThread(Handler handler, String mproductIds,
			Context context) {
		this.mContext = context;
		this.mHandler = handler;
		this.productId = mproductIds;
	}

	@Override
	public void run() {
		super.run();

		try {
			HashMap<String, Object> pojo = new HashMap<String, Object>();
			pojo.put("productId", this.productId);

			String resultStr = HttpUtil.getHttpObject("DeleteProduct", pojo,
					mContext);
			sendMessage(40, resultStr, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
