/*
 * Fetches the personal image for the id in the first argument; any non-null reply is forwarded as
 * 288 and a null one as 0. The constructor takes the handler before the context.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GainPersonalImage extends PublicAsyncTask {

	public GainPersonalImage(Handler mhandler, Context mcontext) {
		mContext = mcontext;
		mHandler = mhandler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("id", param[0]);
			result = HttpUtil.getHttp("/StoreServer/Store/GainPersonalImage",hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			// Unlike GainPersonalImageTask, this does not read the ResultCode, so an error body
			// also arrives as 288.
			this.sendMessage(288, result, 0, 0);
		} else {
			this.sendMessage(0, null, 0, 0);
		}
	}
}
