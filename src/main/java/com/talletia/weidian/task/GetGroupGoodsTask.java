/*
 * Fetches the recommended brand-hall goods with no parameters and sorts the reply by ResultCode:
 * 1000 yields code 240, any other value 241, and a null result or a body without a readable
 * ResultCode yields code 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 品牌馆商品推荐
 * 
 */
public class GetGroupGoodsTask extends PublicAsyncTask {
	private static final String TAG = "GetGroupGoodsTask";

	public GetGroupGoodsTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;// 返回的结果
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/GroupServer/Group/GainGroupGoods",hashMap);// 品牌馆商品推荐
		} catch (Exception e) {
			Log.e(TAG,e.toString());
			result = null;
		}
		return result;
	
	}	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				// getString throws when ResultCode is missing, so such a body reaches the catch
				// below and is reported without payload.
				String resultCode = jo.getString("ResultCode");
				if (resultCode.equals("1000")) { // success
					sendMessage(240, result, 0, 0);
				} else{
					sendMessage(241, result, 0, 0);
				}
					
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	};
}
