/*
 * Fetches one task's details by sending the first parameter as taskId to the task endpoint, then
 * forwards the raw response string under code 270, or code 0 with no payload when the request
 * failed.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 根据任务id获取任务详细信息
 * 
 */
public class GainTaskByTaskIdTask extends PublicAsyncTask {

	public GainTaskByTaskIdTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;// 返回的结果
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Callers must pass the task id first; an empty params array throws here, is caught
			// below and ends as code 0.
			hashMap.put("taskId", params[0]);
			result = HttpUtil.getHttp("/TaskPush/Task/GainTaskByTaskId", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;

	}

	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				sendMessage(270, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	};
}
