/*
 * Sends a like for one id and forwards any non-null reply as code 213 without inspecting it. Only
 * a failed request, which leaves a null result, produces code 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 详情赞
 * 
 */
public class AddPraiseTask extends PublicAsyncTask {

	public AddPraiseTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {

			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			// params[0] is sent as the id.
			mHashMap.put("id", params[0]);
			result = HttpUtil.getHttp("/ProductServer/ProductHandle/Zan", mHashMap);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			sendMessage(213, result, 0, 0);
			return;
		}
		sendMessage(0, null, 0, 0);
	}

}
