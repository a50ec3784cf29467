/*
 * Records a product share with five params and builds the handler message itself instead of using
 * sendMessage. what is 62 when a reply arrived and 63 when the request failed, and obj holds the
 * reply or null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 内容分享
 * 
 */
public class AddProductShareAsyncTask extends PublicAsyncTask {

	public AddProductShareAsyncTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			mHashMap.put("storeid", params[0]);
			mHashMap.put("productid", params[1]);
			mHashMap.put("integralid", params[2]);
			mHashMap.put("rebates", params[3]);
			mHashMap.put("sharetype", params[4]);
			result = HttpUtil.getHttp("/ProductServer/Product/AddProductShare",
					mHashMap);
		} catch (Exception e) {
			// The exception is dropped without logging, so a failed request is visible only as
			// code 63.
			result = null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// mHandler must be non-null here; a delay of 0 queues the message just like an immediate
		// send.
		Message pmsg = mHandler.obtainMessage();
		if (result == null) {
			pmsg.what = 63;
		} else {
			pmsg.what = 62;
		}
		pmsg.obj = result;

		pmsg.arg1 = 0;
		pmsg.arg2 = 0;
		mHandler.sendMessageDelayed(pmsg, 0);
	}
}
