/*
 * Saves a store logo reference on the server from a background thread and relays the raw reply to
 * the handler as code 533. The first string given to execute is sent as logourl. Any exception
 * while building or sending the request leaves result null, which becomes code 0 with no payload.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * @ClassName: SaveStoreLogoTask
 * @Description: 保存店铺logo
 */
public class SaveStoreLogoTask extends PublicAsyncTask {

	public SaveStoreLogoTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("logourl", params[0]);// logo
			result = HttpUtil.getHttp("/StoreServer/Store/SaveStoreLogo", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(533, result, 0, 0);
		}
	}

}
