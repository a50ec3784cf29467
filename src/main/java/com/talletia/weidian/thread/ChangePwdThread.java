/*
 * Submits an old and a new password as the ChangePassword action on its own thread and reports
 * back through the Handler: what 43 with the reply text, or what 0 with a null obj on failure.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class ChangePwdThread extends PublicThread {

	public String oldPassword;// 原密码
	public String newPassword;// 新密码

	public ChangePwdThread(Handler mHandler, String oldPassword,
			String newPassword, Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;

		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@Override
	public void run() {
		super.run();

		try {
			HashMap<String, Object> pojo = new HashMap<String, Object>();
			// The keys are "Oldpassword" and "Newpassword", capitalised differently from the
			// fields, so renaming the fields must leave these strings alone.
			pojo.put("Oldpassword", this.oldPassword);
			pojo.put("Newpassword", this.newPassword);
			String resultStr = HttpUtil.getHttpObject("ChangePassword", pojo,
					mContext);
			sendMessage(43, resultStr, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}

	}
}
