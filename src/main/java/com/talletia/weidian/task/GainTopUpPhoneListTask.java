/*
 * Requests the recharge attribute list from the finance service with no parameters and reports it
 * to the handler: a non-empty response goes out as code 2275, while a null or empty one becomes
 * code 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GainTopUpPhoneListTask extends PublicAsyncTask {

	public GainTopUpPhoneListTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;// 返回的结果
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Unlike the plain relative paths in the other tasks here, this path is prefixed with
			// Contents.URL_FINANCE_INDEX.
			result = HttpUtil.getHttp(Contents.URL_FINANCE_INDEX + "/FinanceServer/Recharge/GainRechargeAttrList",
					hashMap);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;

	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				sendMessage(2275, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	};

}
