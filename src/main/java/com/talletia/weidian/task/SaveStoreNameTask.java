/*
 * Saves a new store name on the server from a background thread and passes the untouched reply to
 * the handler as code 531. The sole argument to execute becomes the storename parameter. A failed
 * or absent reply yields code 0 with a null payload, so the handler tells the two cases apart by
 * code.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * @ClassName: SaveStoreNameTask
 * @Description: 保存店铺名称
 */
public class SaveStoreNameTask extends PublicAsyncTask {

	public SaveStoreNameTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("storename", params[0]);// 店铺名称
			result = HttpUtil.getHttp("/StoreServer/Store/SaveStoreName", map);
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
			sendMessage(531, result, 0, 0);
		}
	}

}
