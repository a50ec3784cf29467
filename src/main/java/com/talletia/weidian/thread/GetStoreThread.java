/*
 * Fetches GetStore with an empty parameter map; the reply text reaches the Handler as what 15, and
 * any exception is reported as what 1015 with a null obj.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetStoreThread extends PublicThread {

	public GetStoreThread(Handler handler, Context context) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	public void run() {
		super.run();

		try {
			HashMap<String, Object> pojo = new HashMap<String, Object>();

			String resultStr = HttpUtil.getHttpObject("GetStore", pojo,
					mContext);
			sendMessage(15, resultStr, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(1015, null, 0, 0);
		}
	}
}
