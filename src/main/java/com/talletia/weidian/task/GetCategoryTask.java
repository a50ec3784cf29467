/*
 * Fetches the category list and, instead of calling sendMessage, builds a Message on the handler
 * given to the constructor: what is 72 when ResultCode equals 1000 and 73 in every other case.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取分类列表
 * 
 */
public class GetCategoryTask extends PublicAsyncTask {
	/**
	 * onPostExecute posts through this handler field, so the constructor must receive a non-null
	 * handler.
	 */
	Context context = null;
	Handler handler = null;

	public GetCategoryTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;// 返回的结果
		try {
			//第一个参数: 是否查看自己商品分类
			//第二个参数: 是否显示分类的推荐数量
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// With fewer than two parameters this lookup throws, the exception is caught, and the
			// task ends with what 73.
			hashMap.put("showself", params[0]);
			hashMap.put("showref", params[1]);

			result = HttpUtil.getHttp("/ProductServer/Product/GetCategory", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = handler.obtainMessage();
		if (result == null) {
			msg.what = 73;
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				String resultCode = jo.getString("ResultCode");
				if (resultCode.equals("1000")) { // success
					msg.what = 72;
				} else {
					msg.what = 73;
				}
			} catch (Exception e) {
				msg.what = 73;
			}
		}
		// obj holds the raw result even for code 73, so it may be null or an error body.
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		handler.sendMessageDelayed(msg, 0);
	}
}
