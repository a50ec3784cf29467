/*
 * Fetches the shopping card list from the finance server with no parameters, building the URL from
 * Contents.URL_FINANCE_INDEX plus the path. The reply is forwarded unparsed as 308, or as 0 with a
 * null obj when the request returned nothing.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GainShoppingcardListTask extends PublicAsyncTask {

	public GainShoppingcardListTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			result = HttpUtil.getHttp(Contents.URL_FINANCE_INDEX
					+ "/FinanceServer/FinanceShoppingcard/GainShoppingcardList",
					hm);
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
			this.sendMessage(308, result, 0, 0);
		}
	}
}
