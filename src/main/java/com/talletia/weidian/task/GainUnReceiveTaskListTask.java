/*
 * Loads the list of unreceived tasks with an empty parameter map and forwards the raw response
 * under code 274; only a null result, which doInBackground produces on any exception, is reported
 * as code 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取未领任务列表
 *
 */
public class GainUnReceiveTaskListTask extends PublicAsyncTask {

	public GainUnReceiveTaskListTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;// 返回的结果
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/TaskPush/Task/GainUnReceiveTaskList", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;

	}

	protected void onPostExecute(String result) {
		// An empty but non-null response is still sent as code 274, since the body is not
		// inspected.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				sendMessage(274, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	};

}
