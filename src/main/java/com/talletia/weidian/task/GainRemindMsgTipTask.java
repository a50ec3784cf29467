/*
 * Fetches reminder tip messages with no request parameters and passes the raw reply to the handler
 * as 296, or as 0 with a null obj when the request failed. No ResultCode check is made, so error
 * bodies also arrive under 296.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GainRemindMsgTipTask extends PublicAsyncTask {

	public GainRemindMsgTipTask(Context mcontext, Handler mhandler) {
		this.mContext = mcontext;
		this.mHandler = mhandler;
	}

	// 获取提示消息
	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/PrivateMessage/RemindTip/GainRemindMsgTip", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			this.sendMessage(296, result, 0, 0);
		} else {
			this.sendMessage(0, null, 0, 0);
		}
	}
}
