/*
 * Fetches parent categories for the type given at construction, then chooses the message codes by
 * that same type: "4" sends 109 with a reply or 110 for null, and "1" sends 113 or 114.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 *    功能描述 ：获取产品分类的任务
 */
public class GetProductCategoryAsyncTask extends PublicAsyncTask {
	/**
	 * Sent as the type parameter and compared in onPostExecute, so it must be non-null; any value
	 * other than "4" or "1" sends no message at all.
	 */
	private String type = null;

	public GetProductCategoryAsyncTask(Context context, Handler handler,String t) {
		mContext = context;
		mHandler = handler;
		type = t;
	}

	@Override
	protected String doInBackground(String... params) {
		String jso = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("type", type);
			jso = HttpUtil.getHttpObject("GetParentCateGory", hashMap,
					mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jso;
	}

	@Override
	protected void onPostExecute(String result) {
		// the reply message depends on the requested category type
		if (type.equals("4")) {
			if (result == null) {
				sendMessage(110, null, 0, 0);
			} else {
				sendMessage(109, result, 0, 0);
			}
		} else if (type.equals("1")) {
			if (result == null) {
				sendMessage(114, null, 0, 0);
			} else {
				sendMessage(113, result, 0, 0);
			}
		}
	}
}
