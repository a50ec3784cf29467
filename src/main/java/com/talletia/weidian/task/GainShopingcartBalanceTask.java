/*
 * Looks up a shopping card's balance from the card number and password, given in that order as the
 * two arguments. Unlike most tasks here, it prefixes the path with Contents.URL_FINANCE_INDEX. Any
 * non-null reply is sent unparsed as 307; a null one, including after a missing argument, is sent
 * as 0 with a null obj.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

// 充值卡查询
public class GainShopingcartBalanceTask extends PublicAsyncTask {

	public GainShopingcartBalanceTask(Context mcontext, Handler mhandler) {
		this.mContext = mcontext;
		this.mHandler = mhandler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("cardno", param[0]);
			// Both values go into the request map exactly as passed.
			hashMap.put("cardpass", param[1]);
			result = HttpUtil
					.getHttp(
							Contents.URL_FINANCE_INDEX
									+ "/FinanceServer/FinanceShoppingcard/GainShoppingcardBalance",
							hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			this.sendMessage(0, null, 0, 0);
		} else {
			this.sendMessage(307, result, 0, 0);
		}
	}

}
