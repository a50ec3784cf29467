/*
 * Fetches one customer, sending the first parameter as customerid, and forwards any non-null
 * response as code 13; a failed request, including a call without parameters, ends as code 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetCustomerTask extends PublicAsyncTask {

	public GetCustomerTask(Context ctx, Handler handler) {
		super();
		this.mContext = ctx;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {

			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("customerid", params[0]);
			result = HttpUtil.getHttp("/StoreServer/Store/GainCustomer", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			// The body is passed on unparsed, so server-side errors also arrive as code 13.
			sendMessage(13, result, 0, 0);
		}
	}

}
