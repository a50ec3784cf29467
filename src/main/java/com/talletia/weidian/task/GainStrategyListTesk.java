/*
 * Gets the strategy list for the task id in the first argument and passes the raw reply to the
 * handler as 272, or as 0 with a null obj. A missing argument throws inside the try, is logged
 * under TAG and ends as the 0 message.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取策略列表
 * 
 */
public class GainStrategyListTesk extends PublicAsyncTask {

	private final static String TAG = "GainStrategyListTesk";

	public GainStrategyListTesk(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * 后台获取数据
	 */
	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();

			hm.put("taskId", arg0[0]);
			result = HttpUtil.getHttp("/TaskPush/Task/GainStrategyList", hm);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}

	/**
	 * 在主线程中发送结果
	 */
	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			this.sendMessage(0, null, 0, 0);
		} else {
			try {
				// No parsing happens, so any non-null body, including an error response, goes out
				// as 272.
				this.sendMessage(272, result, 0, 0);
			} catch (Exception e) {
				this.sendMessage(0, null, 0, 0);
			}
		}
	}
}
