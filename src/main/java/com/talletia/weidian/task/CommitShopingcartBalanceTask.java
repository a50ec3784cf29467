/*
 * Sends a shopping-card number and password to the finance server's balance endpoint, whose URL is
 * built on Contents.URL_FINANCE_INDEX. It forwards the raw reply as code 307, or code 0 when the
 * request failed.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class CommitShopingcartBalanceTask extends PublicAsyncTask {
	public CommitShopingcartBalanceTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {

		String json = null;

		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("cardno", params[0]);
			// The password is sent as given, without encoding.
			map.put("cardpass", params[1]);
			json = HttpUtil.getHttp(Contents.URL_FINANCE_INDEX
					+ "/FinanceServer/FinanceShoppingcard/CommitShoppingcardBalance",
					map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(307, result, 0, 0);
		}
	}

}
