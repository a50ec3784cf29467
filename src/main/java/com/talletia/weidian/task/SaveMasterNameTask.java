/*
 * Uploads a new store master name on a worker thread and passes the server's raw reply to the
 * handler under code 537, or code 0 with no payload when no reply came back. execute needs at
 * least one string; a missing argument throws inside the try and ends as the null case.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * @ClassName: SaveMasterNameTask
 * @Description: 保存店长名称
 */
public class SaveMasterNameTask extends PublicAsyncTask {

	public SaveMasterNameTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("mastername", params[0]);// 店长名称
			result = HttpUtil.getHttp(
					"/StoreServer/StoreMasterInfo/SaveStoreMasterName", map);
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
			sendMessage(537, result, 0, 0);
		}
	}

}
