/*
 * Fetches the integral product list with an empty parameter map and posts a Message straight to
 * mHandler instead of going through sendMessage.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取积分商品的列表
 * 
 */
public class GetIntegralListAsyncTask extends PublicAsyncTask {

	/**
	 * 初始方法
	 * 
	 * @param mContext
	 *            类的上下文
	 * @param mHandler
	 *            处理消息传递的对象
	 */
	public GetIntegralListAsyncTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	// 与服务器进行交互，获取
	@Override
	protected String doInBackground(String... params) {
		String result = null;// 返回的结果
		try {
			HashMap<String, Object> mHashMap = new HashMap<String, Object>();// 服务器的参数
			result = HttpUtil.getHttp("/ProductServer/Integral/GainIntegralList", mHashMap);
		} catch (Exception e) {
			// The exception is dropped without logging; the null result then becomes what 61.
			result = null;
		}
		return result;
	}

	// 获取到返回的结果之后的处理
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = mHandler.obtainMessage();
		if (result == null) {
			msg.what = 61;
		} else {
			// Any non-null body, including an empty or error response, is reported as what 60 with
			// the body in obj.
			msg.what = 60;
		}
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		mHandler.sendMessageDelayed(msg, 0);
	}
}
