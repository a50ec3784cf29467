/*
 * Loads the store owner's info with no parameters and sends the raw reply to the handler as 534,
 * or as 0 with a null obj when none came back. Request errors are printed and leave the result
 * null, which takes the 0 branch.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 商家信息
 */
public class GainStoreMasterInfoTask extends PublicAsyncTask {

	public GainStoreMasterInfoTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/StoreServer/StoreMasterInfo/GainStoreMasterInfo", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			this.sendMessage(0, null, 0, 0);
		} else {
			this.sendMessage(534, result, 0, 0);
		}
	}
}
