/*
 * Sends a phone number through VerifyPhoneNumber, the same action and reply code 5 as
 * VerifyPhoneNumberThread, so a Handler cannot tell the two apart by what; failures post what 0
 * with a null obj.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class PwdForgetThread extends PublicThread {

	private String phoneNumber;

	public PwdForgetThread(Handler handler, String mphoneNumber, Context context) {
		this.mContext = context;
		this.mHandler = handler;
		this.phoneNumber = mphoneNumber;
	}

	@Override
	public void run() {
		super.run();

		try {
			HashMap<String, Object> pojo = new HashMap<String, Object>();
			pojo.put("phoneNumber", this.phoneNumber);

			String resultStr = HttpUtil.getHttpObject("VerifyPhoneNumber",
					pojo, mContext);
			sendMessage(5, resultStr, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
