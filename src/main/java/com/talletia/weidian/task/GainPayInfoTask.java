/*
 * Asks the payment server for payment info, taking an order number and a payment method as the two
 * arguments in that order. onPostExecute parses the reply: a ResultCode of "1000" sends 208 and
 * any other code sends 209, both with the raw string. No reply, bad JSON or a missing ResultCode
 * sends 0 with a null obj.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GainPayInfoTask extends PublicAsyncTask {

	public GainPayInfoTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Both indexes must exist; a missing one throws here and the task ends up reporting 0.
			hm.put("orderNo", arg0[0]);
			hm.put("payment", arg0[1]);
			result = HttpUtil.getHttp("/PayServer/Pay/GainPayInfo", hm);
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
					this.sendMessage(208, result,
							0, 0);
				} else {
					this.sendMessage(209, result,
							0, 0);
				}
			} catch (Exception e) {
				this.sendMessage(0, null, 0, 0);
			}
		}
	}
}
