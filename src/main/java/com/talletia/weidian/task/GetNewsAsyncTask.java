/*
 * Fetches the information list with an empty parameter map on a background thread; onPostExecute
 * sends code 25 with the reply text, or 0 with no payload when the reply is null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 *    功能描述 ：获取资讯的任务
 *
 */
public class GetNewsAsyncTask extends PublicAsyncTask {
	public GetNewsAsyncTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String jso = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// No params are read, so the request carries no paging or filter values.
			jso = HttpUtil.getHttpObject("getInformationList", hashMap, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jso;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(25, result, 0, 0);
		}
	}

}
