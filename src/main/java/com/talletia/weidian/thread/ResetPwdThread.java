/*
 * Sends a RndCode and a new password through ResetPassword and hands the reply to the Handler as
 * what 42, or what 0 with a null obj if the call throws.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class ResetPwdThread extends PublicThread {

	String RndCode;
	String NewPassWord;

	public ResetPwdThread(Handler mHandler, String RndCode, String NewPassWord,
			Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.RndCode = RndCode;
		this.NewPassWord = NewPassWord;

	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, Object> pojo = new HashMap<String, Object>();
			// The keys match the field names exactly, capitals included.
			pojo.put("RndCode", this.RndCode);
			pojo.put("NewPassWord", this.NewPassWord);

			String resultStr = HttpUtil.getHttpObject("ResetPassword", pojo,
					mContext);

			sendMessage(42, resultStr, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}

}
