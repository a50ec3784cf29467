/*
 * Sends a phone number as the ForgetPassword action on its own thread and delivers the reply text
 * to the Handler as what 41, or what 0 with a null obj when the request throws.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class ForgetPwdThread extends PublicThread {

	String phoneNumber;

	public ForgetPwdThread(Handler mHandler, String phoneNumber,
			Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;

		this.phoneNumber = phoneNumber;

	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> pojo = new HashMap<String, Object>();
			pojo.put("phoneNumber", this.phoneNumber);

			String resultStr = HttpUtil.getHttpObject("ForgetPassword", pojo,
					mContext);

			sendMessage(41, resultStr, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}

}
