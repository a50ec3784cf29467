/*
 * Sends a real name, bank account and bank name to the server as the Bandbankaccount action, then
 * posts the reply string to the caller's Handler under what 35, or what 0 with a null obj on any
 * exception.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class BandbankaccountThread extends PublicThread {

	private String realname = "";
	private String bankaccount = "";
	private String bankname = "";

	public BandbankaccountThread(Handler handler, String mrealname,
			String mbankaccount, String bankname, Context context) {
		this.mContext = context;
		this.mHandler = handler;
		this.realname = mrealname;
		this.bankaccount = mbankaccount;
		this.bankname = bankname;
	}

	@Override
	public void run() {
		super.run();

		try {
			// The three values go in under lower-case keys that match their field names, exactly
			// as the constructor stored them.
			HashMap<String, Object> pojo = new HashMap<String, Object>();
			pojo.put("realname", this.realname);
			pojo.put("bankaccount", this.bankaccount);
			pojo.put("bankname", this.bankname);

			String resultStr = HttpUtil.getHttpObject("Bandbankaccount", pojo,
					mContext);
			sendMessage(35, resultStr, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
