/*
 * Sends a task id to the task center's get-task endpoint on a worker thread and forwards the raw
 * reply to the handler as code 273. Exceptions are logged under this class's tag and result in
 * code 0 with a null payload. The reply is not parsed before it is passed on.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 任务中心获取任务
 * 
 */
public class TaskGetTask extends PublicAsyncTask {
	private static final String TAG = "TaskGetTask";

	public TaskGetTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;

	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("taskId", args[0]);// 任务ID
			result = HttpUtil.getHttp("/TaskPush/Task/TaskGet", params);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				sendMessage(273, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
