/*
 * Sends an int orgId and a jobNumber string through VerifyJobNumber and posts the reply to the
 * Handler as what 10, or what 0 with a null obj when the request throws.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class VerifyJobNumberThread extends PublicThread {

	private int orgId = 0;
	private String jobNumber = "";

	public VerifyJobNumberThread(Handler handler, int morgId,
			String mjobNumber, Context context) {
		this.mContext = context;
		this.mHandler = handler;
		this.orgId = morgId;
		this.jobNumber = mjobNumber;
	}

	@Override
	public void run() {
		super.run();

		try {
			HashMap<String, Object> pojo = new HashMap<String, Object>();
			pojo.put("orgId", this.orgId);
			pojo.put("jobNumber", this.jobNumber);

			String resultStr = HttpUtil.getHttpObject("VerifyJobNumber", pojo,
					mContext);
			sendMessage(10, resultStr, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
