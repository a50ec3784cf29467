/*
 * Sends a store's background image choice and its storefront text fields to the server on a worker
 * thread, then reports the outcome to the caller's Handler. The constructor stores the context and
 * handler in the fields inherited from PublicAsyncTask. execute must be given seven strings in a
 * fixed order. The reply string from doInBackground flows into onPostExecute, which picks a
 * message code from the reply's ResultCode.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @Description 保存背景图片信息
 * 
 */
public class SaveBackgroundInfoTask extends PublicAsyncTask {

	private static final String TAG = "GainBackgroundInfoTask";

	public SaveBackgroundInfoTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// args[0] must be a decimal integer: "12" becomes 12, while "12a" makes parseInt
			// throw, and the catch below turns that into a null result.
			params.put("backgroundImgId", Integer.parseInt(args[0]));// 图片ID
			params.put("bookMarkName", args[1]);// 书签名称
			params.put("storeName", args[2]);// 店铺名称
			params.put("stroeGongGao", args[3]);// 店铺公告
			params.put("storeProvice", args[4]);// 店铺省份
			params.put("storeShi", args[5]);// 店铺城市
			params.put("storeArea", args[6]);// 店铺区县
			result = HttpUtil
					.getHttp(
							"/StoreServer/StoreBackgroundSet/SaveBackgroundInfo",
							params);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			// A null result covers both a thrown exception and a null reply from getHttp, and
			// either way code 0 goes out with no payload.
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String resultCode = jsonObject.getString("ResultCode");
				// Only the exact string "1000" selects 256; any other code selects 257, and both
				// pass the raw reply on.
				if (resultCode.equals("1000")) {
					sendMessage(256, result,
							0, 0);
				} else {
					sendMessage(257, result, 0,
							0);
				}
			} catch (Exception e) {
				// JSON that cannot be parsed, or a missing ResultCode key, throws here and falls
				// back to code 0.
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
