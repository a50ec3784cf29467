/*
 * Gets payment info for a phone-recharge order from the recharge endpoint; the arguments are the
 * order number, then the payment method. Replies are sorted with the same codes as
 * GainPayInfoTask: "1000" gives 208 and any other ResultCode gives 209, each with the reply. A
 * null reply, unreadable JSON or a missing ResultCode gives 0 with no payload.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取话费充值支付信息
 */
public class GainPhonePayInfoTask extends PublicAsyncTask {

	public GainPhonePayInfoTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("usercharge_orderno", arg0[0]);
			hm.put("payment", arg0[1]);
			// The path differs from the order payment task, but the result codes are the same, so
			// the handler sees 208 and 209 for both.
			result = HttpUtil.getHttp("/FinanceServer/Recharge/GainPayInfo", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			this.sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("ResultCode");
				if (code.equals("1000")) {
					this.sendMessage(208, result, 0, 0);
				} else {
					this.sendMessage(209, result, 0, 0);
				}
			} catch (Exception e) {
				this.sendMessage(0, null, 0, 0);
			}
		}
	}
}
