/*
 * Sends a mobinum and a content string through the SendMsg action on its own thread and posts the
 * reply text as what 39, or what 0 with a null obj on failure.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class SendMsgThread extends PublicThread {

	private String mobinum = "";
	private String content = "";

	public SendMsgThread(Handler handler, String mmobinum, String mcontent,Context context) {
		this.mContext = context;
		this.mHandler = handler;
		this.mobinum = mmobinum;
		this.content = mcontent;
	}

	@Override
	public void run() {
		super.run();

		try {
			HashMap<String, Object> pojo = new HashMap<String, Object>();
			// Both values are put as given; null constructor arguments would become null map
			// values, which HashMap accepts.
			pojo.put("mobinum", this.mobinum);
			pojo.put("content", this.content);

			String resultStr = HttpUtil
					.getHttpObject("SendMsg", pojo, mContext);
			sendMessage(39, resultStr, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
