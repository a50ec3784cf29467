/*
 * Sends a product id and a new description as the EditProduct action and relays the server's reply
 * to the caller's Handler.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class EditProductThread extends PublicThread {

	private String productid = "";
	private String description = "";

	public EditProductThread(Handler handler, String mproductid,
			String mdescription, Context context) {
		this.mContext = context;
		this.mHandler = handler;
		this.productid = mproductid;
		this.description = mdescription;
	}

	@Override
	public void run() {
		super.run();

		try {
			HashMap<String, Object> pojo = new HashMap<String, Object>();
			pojo.put("productid", this.productid);
			pojo.put("description", this.description);

			String resultStr = HttpUtil.getHttpObject("EditProduct", pojo,
					mContext);
			// What 38 carries the reply string in obj; the catch below reports any failure, from
			// building the map to the request itself, as what 0 with a null obj.
			sendMessage(38, resultStr, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
