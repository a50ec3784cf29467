/*
 * Sends a password and its repeat through VerifyPassword on a background thread; the reply reaches
 * the Handler as what 1, or what 0 with a null obj on any exception.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class VerifyPasswordThread extends PublicThread {

	private String password = "";
	private String repeatpassword = "";

	public VerifyPasswordThread(Handler handler, String mpassword,
			String mrepeatpassword, Context context) {
		this.mContext = context;
		this.mHandler = handler;
		this.password = mpassword;
		this.repeatpassword = mrepeatpassword;
	}

	@Override
	public void run() {
		super.run();

		try {
			HashMap<String, Object> pojo = new HashMap<String, Object>();
			// Both strings go to the server as given; nothing here checks that they match.
			pojo.put("password", this.password);
			pojo.put("repeatpassword", this.repeatpassword);

			String resultStr = HttpUtil.getHttpObject("VerifyPassword", pojo,
					mContext);
			sendMessage(1, resultStr, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
