/*
 * Sends a SignCode string through VerifySignCode and posts the reply text to the Handler as what
 * 7, or what 0 with a null obj if the request throws.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class VerifySignCodeThread extends PublicThread {

	private String SignCode = "";

	public VerifySignCodeThread(Handler handler, String mSignCode,
			Context context) {
		this.mContext = context;
		this.mHandler = handler;
		this.SignCode = mSignCode;
	}

	@Override
	public void run() {
		super.run();

		try {
			HashMap<String, Object> pojo = new HashMap<String, Object>();
			pojo.put("SignCode", this.SignCode);

			String resultStr = HttpUtil.getHttpObject("VerifySignCode", pojo,
					mContext);
			sendMessage(7, resultStr, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
