/*
 * Fetches the user's profile from the V4 endpoint, optionally for a given user id, and forwards
 * any non-null response as code 95, otherwise code 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取个人用户信息
 * 
 */
public class GetMyProfileV4Task extends PublicAsyncTask {
	
	/**
	 * 初始方法
	 * 
	 * @param mContext
	 *            类的上下文
	 * @param mHandler
	 *            处理消息传递的对象
	 */
	public GetMyProfileV4Task(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}
	
	// 与服务器进行交互 ,获取个人用户信息
	@Override
	protected String doInBackground(String... params) {
		String result = null;// 返回的结果
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();// 传递的参数
			// 可选参数: 用户ID, 有值时才传递
			if (params != null) {
				// Parameters beyond the first are ignored.
				if (params.length > 0) {
					hashMap.put("id", params[0]);
				}
			}
			result = HttpUtil.getHttp("/StoreServer/StoreMasterInfo/GainMyProfileV4",hashMap);
		} catch (Exception e) {
			// Exceptions are swallowed without logging, so a failure shows up only as code 0.
			result = null;
		}
		return result;
	}
	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(95, result, 0, 0);
		}
	};

}
