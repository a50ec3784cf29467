/*
 * Submits a product review to the server on a worker thread and passes the raw reply to the
 * handler as code 160. The review carries its text, three score values and an attachment list.
 * execute needs six strings in the order the map is filled, and scores are sent as given, with no
 * range check here.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 提交评价
 * 
 * 
 */
public class SubmitCommentsTask extends PublicAsyncTask {

	public SubmitCommentsTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;

	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("productid", args[0]);
			params.put("content", args[1]);
			params.put("expressscore", args[2]);
			params.put("qualityscore", args[3]);
			params.put("servicescore", args[4]);
			params.put("filelist", args[5]);
			result = HttpUtil.getHttp(
					"/ProductServer/Comments/AddNewComments"
					, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
			// The return keeps code 160 from also being sent after the null case has reported 0.
			return;
		} 
		try {
			sendMessage(160, result, 0, 0);
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
