/*
 * Requests the avatar from the same endpoint as GainPersonalImage but sends no id parameter. The
 * reply is classified by its ResultCode: "1000" sends 288 and any other code sends 289, both
 * carrying the string. A null reply, or JSON that cannot be read or lacks ResultCode, sends 0 with
 * a null obj.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取头像
 */
public class GainPersonalImageTask extends PublicAsyncTask {
	
	public GainPersonalImageTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// The map is empty, so the request carries no id.
			result = HttpUtil.getHttp("/StoreServer/Store/GainPersonalImage", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			this.sendMessage(0, null, 0, 0);
		}else{
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("ResultCode");
				if (code.equals("1000")) {
					this.sendMessage(288, result, 0, 0);
				}else{
					this.sendMessage(289, result, 0, 0);
				}
			} catch (Exception e) {
				this.sendMessage(0, null, 0, 0);
			}
		}
	}
}
