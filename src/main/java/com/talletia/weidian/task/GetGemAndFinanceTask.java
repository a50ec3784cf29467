/*
 * Asks the order service for the gem and finance figures matching the amount given as the first
 * parameter, sent as total_amount, and forwards the reply as code 535, or code 0 on failure.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取金额对应的金币和金融积分
 *
 */
public class GetGemAndFinanceTask extends PublicAsyncTask {

	public GetGemAndFinanceTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;// 返回的结果
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("total_amount", params[0]);
			result = HttpUtil.getHttp("/OrderServer/Order/GetGemAndFinance", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;

	}

	protected void onPostExecute(String result) {
		try {
			// Only null triggers code 0; an empty response is still delivered as 535.
			if (result == null) {
				sendMessage(0, null, 0, 0);
			} else {
				sendMessage(535, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}

}
