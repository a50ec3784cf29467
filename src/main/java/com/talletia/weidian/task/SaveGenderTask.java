/*
 * Sends one value, the store master's sex, to the server off the main thread and forwards the raw
 * reply to the handler. Callers pass exactly one string to execute. onPostExecute does no parsing,
 * so whoever handles code 538 must judge the reply's content; a null result sends 0 instead.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * @ClassName: SaveGenderTask
 * @Description: 修改性别
 */
public class SaveGenderTask extends PublicAsyncTask {

	public SaveGenderTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("sex", params[0]);// 性别
			result = HttpUtil.getHttp(
					"/StoreServer/StoreMasterInfo/SaveStoreMasterSex", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(538, result, 0, 0);
		}
	}

}
