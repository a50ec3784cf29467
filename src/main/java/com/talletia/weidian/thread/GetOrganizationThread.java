/*
 * Calls GetOrganization with an empty parameter map and forwards the reply to the Handler as what
 * 9; a thrown exception becomes what 0 with a null obj.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetOrganizationThread extends PublicThread {

	public GetOrganizationThread(Handler handler, Context context) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	public void run() {
		super.run();

		try {
			HashMap<String, Object> pojo = new HashMap<String, Object>();

			String resultStr = HttpUtil.getHttpObject("GetOrganization", pojo,
					mContext);
			sendMessage(9, resultStr, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}

	}
}
