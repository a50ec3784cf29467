/*
 * Gets the payment details of the sub-order whose number is the first argument and closes the
 * loading dialog when the call ends. The raw reply goes to the handler as 560, or as 0 with a null
 * obj when there is none.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取支付订单
 */
public class GainOrderPayDetailsTask extends PublicAsyncTask {

	public GainOrderPayDetailsTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("suborderno", arg0[0]);
			result = HttpUtil.getHttp("/OrderServer/Order/GainOrderPayDetails", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Closed before any branch, so a failed request also clears the dialog.
		LoadingDialog.dismissProgressDialog();
		if (result == null) {
			this.sendMessage(0, null, 0, 0);
		} else {
			try {
				// The body is forwarded unparsed; the receiver must check its ResultCode itself.
				this.sendMessage(560, result, 0, 0);
			} catch (Exception e) {
				this.sendMessage(0, null, 0, 0);
			}
		}
	}
}
