/*
 * Fetches the area list through HttpUtil.getAreaHttp on a background thread with no request
 * parameters, then turns the reply into a message for the Handler on the UI thread. A null reply,
 * or one that fails to parse, yields what 0 with no payload. Otherwise the ResultCode field picks
 * 194 for "1000" and 195 for any other code, and both carry the raw JSON string.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

//获取城市列表
public class GainAreaListTask extends PublicAsyncTask {



	public GainAreaListTask(Context mContext, Handler mHandler) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {	
			HashMap<String, Object> map = new HashMap<String, Object>();
			result = HttpUtil.getAreaHttp("/SoapApiServer/CountryAreaManar/GainAreaList", map);
		}catch (Exception e) {
			e.printStackTrace();
			Log.i("wh", "获取城市fail:"+e.toString());
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.i("wh", "111111result:"+result);
		if (result == null) {
			this.sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject js = new JSONObject(result);
				String code = js.getString("ResultCode");
				if (code.equals("1000")) {
					this.sendMessage(194, result, 0, 0);
				} else {
					this.sendMessage(195, result, 0, 0);
				}
			} catch (Exception e) {
				this.sendMessage(0, null, 0, 0);
			}
		}
	}
}
