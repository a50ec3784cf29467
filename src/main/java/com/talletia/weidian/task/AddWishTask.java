/*
 * Adds a wish with a title and content. It extends AsyncTask directly rather than PublicAsyncTask,
 * so it holds its own context and handler and builds the message itself. It sends code 147 for any
 * reply and code 148 when the request failed.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 添加心愿
 * 
 */
public class AddWishTask extends AsyncTask<String, Void, String> {

	Context context = null;
	Handler handler = null;

	public AddWishTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// params[0] is the title and params[1] the content.
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			mHashMap.put("title", params[0]);
			mHashMap.put("content", params[1]);
			result = HttpUtil.getHttp(
					"/WishingWallServer/Wish/AddWishing", mHashMap);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// handler must be non-null; obj carries the reply, or null on failure.
		final Message pmsg = handler.obtainMessage();
		if (result == null) {
			pmsg.what = 148;
		} else {
			pmsg.what = 147;
		}
		pmsg.obj = result;
		pmsg.arg1 = 0;
		pmsg.arg2 = 0;
		handler.sendMessageDelayed(pmsg, 0);
	}

}
