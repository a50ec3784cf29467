/*
 * Loads one page of an activity by id and type, with the page number fixed at construction. It
 * posts code 169 with the response, or code 0 on failure.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GainActivityByIdTask extends PublicAsyncTask {

	/**
	 * Defaults to 1, but the constructor always overwrites it; it is sent as pageIndex.
	 */
	int page = 1;

	public GainActivityByIdTask(Context context, Handler mHandler, int page) {
		this.mContext = context;
		this.mHandler = mHandler;
		this.page = page;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", param[0]);
			map.put("Type", param[1]);
			map.put("pageIndex", page);
			// pageCount goes out as the string "20", while pageIndex is an int.
			map.put("pageCount", "20");
			result = HttpUtil.getHttp("/ProductServer/Artivities/GainActivityByPageAndId", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {

		if (null == result) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(169, result, 0, 0);
		}
	}

}
