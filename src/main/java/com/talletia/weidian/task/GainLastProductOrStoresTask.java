/*
 * Requests the latest products or stores from the search server, with the path prefixed by
 * Contents.URL_SEARCH, and forwards the raw reply to the Handler as what 226.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 通过搜索要求,获取店铺信息
 */
public class GainLastProductOrStoresTask extends PublicAsyncTask {

	public GainLastProductOrStoresTask(Context mContext, Handler mHandler) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			result = HttpUtil.getHttp(Contents.URL_SEARCH + "/SearchServer/Search/GainLastProductOrStores", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// Both null and empty replies count as failure and are sent as 0, and any exception
			// while sending also falls back to 0.
			if (result == null || result.length() < 1) {
				this.sendMessage(0, null, 0, 0);
			} else {
				this.sendMessage(226, result, 0, 0);
			}
		} catch (Exception e) {
			this.sendMessage(0, null, 0, 0);
		}

	}
}
