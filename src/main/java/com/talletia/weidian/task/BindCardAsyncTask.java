/*
 * Binds a card by posting its id and an encoded password, then reports the raw reply as code 224
 * or failure as code 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Base64Util;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class BindCardAsyncTask extends PublicAsyncTask{
	public BindCardAsyncTask(Context context, Handler handler){
		this.mContext = context;
		this.mHandler = handler;
	}
	@Override
	protected String doInBackground(String... params) {
		//params[0]:cardid
		//params[1]:cardpass
		String json = null;
		try{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("cardid",params[0]);
			// The card id goes as given; only the password passes through Base64Util.encodeStr
			// before sending.
			map.put("cardpass", Base64Util.encodeStr(params[1]));
			json = HttpUtil.getHttp("/ShoppingCardServer/ShoppingCard/BindCard", map);
		}catch (Exception e) {
			e.printStackTrace();
	    }
		return json;
	}
	@Override
	protected void onPostExecute(String result) {
		try{
			// Null and empty replies both count as failure. The reply is not parsed, so any
			// non-empty body, including an error body, goes out as 224.
			if (result == null || result.length() < 1){
				sendMessage(0, null, 0, 0);
			}else {
				sendMessage(224, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}

}
