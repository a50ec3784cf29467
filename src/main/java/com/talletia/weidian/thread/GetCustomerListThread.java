/*
 * Fetches GetCustomerList with an empty parameter map and posts the reply text to the Handler as
 * what 14, falling back to what 0 with a null obj on any exception.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetCustomerListThread extends PublicThread {

	public GetCustomerListThread(Handler handler, Context context) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	public void run() {
		super.run();

		try {
			HashMap<String, Object> pojo = new HashMap<String, Object>();

			String resultStr = HttpUtil.getHttpObject("GetCustomerList", pojo,
					mContext);
			sendMessage(14, resultStr, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}

}
