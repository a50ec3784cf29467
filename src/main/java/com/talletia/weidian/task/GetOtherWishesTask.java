/*
 * Pages through the wishing wall entries that do not belong to the given users, sending the three
 * parameters as userIDs, startIndex and endIndex in that order.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取其他愿望信息
 * 
 */

public class GetOtherWishesTask extends PublicAsyncTask {

	public GetOtherWishesTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {

		String result = null;// 返回的结果
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("userIDs", params[0]);
			hashMap.put("startIndex", params[1]);
			hashMap.put("endIndex", params[2]);
			result = HttpUtil.getHttp("/WishingWallServer/Wish/GetWishingWallInfoNotContainUsersByPage", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Unlike most tasks here, failure is reported as code 146 rather than 0, and success as
		// 145 without checking the body.
		if (result != null) {
			sendMessage(145, result, 0, 0);
		} else {
			sendMessage(146, null, 0, 0);
		}
	}

}
