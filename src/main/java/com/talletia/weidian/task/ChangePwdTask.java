/*
 * Changes the store password by encrypting the old and new values with AESUtil before sending
 * them. It then reports the raw reply as code 43, or code 0 when the reply is null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.AESUtil;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class ChangePwdTask extends PublicAsyncTask{
	public ChangePwdTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String json = null;
		try {

			HashMap<String, Object> map = new HashMap<String, Object>();
			// Both passwords are encrypted with the same key string; if Encrypt throws, nothing is
			// sent and the task reports 0.
			map.put("oldPwd", AESUtil.Encrypt(params[0],"YOUR_AES_KEY_16B"));
			map.put("newPwd", AESUtil.Encrypt(params[1],"YOUR_AES_KEY_16B"));
			json = HttpUtil.getHttp("/StoreServer/StoreSet/ChangePassword", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(43, result, 0, 0);
		}
	}
}
