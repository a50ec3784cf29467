/*
 * Sends a Countdate string through GetSalesOrder and posts the reply to the Handler as what 36.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetSalesOrderThread extends PublicThread {

	private String Countdate = "";

	public GetSalesOrderThread(Handler mHandler, String Countdate,
			Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;

		this.Countdate = Countdate;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> pojo = new HashMap<String, Object>();
			pojo.put("Countdate", this.Countdate);

			String resultStr = HttpUtil.getHttpObject("GetSalesOrder", pojo,
					mContext);
			sendMessage(36, resultStr, 0, 0);
		} catch (Exception e) {
			// Failure posts what 1036 with a null obj and arg2 100; sendMessage also uses arg2 as
			// the delay, so this message reaches the Handler 100 ms later.
			sendMessage(1036, null, 0, 100);
			e.printStackTrace();
		}
	}

}
