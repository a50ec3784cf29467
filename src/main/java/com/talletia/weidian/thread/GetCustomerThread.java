/*
 * Looks up one customer by its int id through the GetCustomer action and posts the reply to the
 * Handler as what 13; any exception is reported as what 0 with a null obj.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetCustomerThread extends PublicThread {

	private int customerid = 0;

	public GetCustomerThread(Handler handler, int mcustomerid, Context context) {
		this.mContext = context;
		this.mHandler = handler;
		this.customerid = mcustomerid;
	}

	@Override
	public void run() {
		super.run();

		try {
			HashMap<String, Object> pojo = new HashMap<String, Object>();
			pojo.put("customerid", this.customerid);

			String resultStr = HttpUtil.getHttpObject("GetCustomer", pojo,
					mContext);
			sendMessage(13, resultStr, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
