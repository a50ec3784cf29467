/*
 * Loads up to 100 customers from the first page of the store's customer list and reports the
 * response as code 14, or code 0 when the request failed.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.R;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetCustomerListTask extends PublicAsyncTask {

	private static final String TAG = GetCustomerListTask.class.getName();

	private int pageindex = 1;
	private int pagesize = 100;

	public GetCustomerListTask(Context ctx, Handler handler) {
		super();
		this.mContext = ctx;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("pageindex", pageindex);
			hashMap.put("pagesize", pagesize); // 客户列表取100个
			result = HttpUtil.getHttp("/StoreServer/Store/GainCustomerList", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
			// An exception whose message equals the layout_activitycustomer_list string resource
			// becomes an empty result, which onPostExecute sends as code 14 with "" instead of
			// code 0.
			if (mContext.getString(R.string.layout_activitycustomer_list).equals(e.getMessage())) {
				result = "";
			} else {
				result = null;
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i(TAG, "result = " + result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(14, result, 0, 0);
		}
	}

}
