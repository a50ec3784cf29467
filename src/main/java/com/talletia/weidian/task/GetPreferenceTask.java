/*
 * Fetches a page of products through the GetSpecialsProductList request by sort, page, keywords
 * and category, then picks the message code from the page and the reply. When page is null or "1"
 * it sends 78 for a reply and 79 for null; later pages get 80 and 81.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;
import android.util.Log;

import java.util.HashMap;

/**
 *
 *    功能描述 ：获取优品专场的任务
 *
 */
public class GetPreferenceTask extends PublicAsyncTask {
	public GetPreferenceTask(Handler mhandler, Context mcontext) {
		this.mContext = mcontext;
		this.mHandler = mhandler;
	}

	String page = null;

	@Override
	protected String doInBackground(String... params) {
		String jso = null;
		try {
			// Set before anything else can throw, so onPostExecute knows which page this was. If
			// params has fewer than two elements this line throws, page stays null, and the
			// first-page codes are used.
			page = params[1];
			Log.i("", "page=" + page);
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// params[0] must parse as an int; a non-numeric sort throws, the call is skipped, and
			// the reply is null.
			hashMap.put("sort", Integer.parseInt(params[0]));
			hashMap.put("pageindex", params[1]);
			// A null keyword is sent as the empty string, while a null categoryId is left out of
			// the map entirely.
			if (params[2] != null) {
				hashMap.put("keywords", params[2]);
			} else {
				hashMap.put("keywords", "");
			}
			if (params[3] != null)
				hashMap.put("categoryId", params[3]);
			jso = HttpUtil.getHttpObject("GetSpecialsProductList", hashMap,
					mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jso;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		int msgwhat;
		if (result == null) {
			if (page == null || page.equals("1")) {
				msgwhat = 79;
			} else {
				msgwhat = 81;
			}
		} else {
			if (page == null || page.equals("1")) {
				msgwhat = 78;
			} else {
				msgwhat = 80;
			}
		}
		sendMessage(msgwhat, result, 0, 0);

	}

}
