/*
 * Fetches the list of ongoing tasks with no parameters and relays the reply to the handler as 276,
 * or as 0 with a null obj when the request produced nothing. The content is not checked, so any
 * non-null body, even an error response, counts as 276.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GainOngoingTaskListTask extends PublicAsyncTask {

	private final static String TAG = "GainOngoingTaskListTask";

	public GainOngoingTaskListTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();

			result = HttpUtil.getHttp("/TaskPush/Task/GainOngoingTaskList", hm);
		} catch (Exception e) {
			// Logs only the exception text; result stays null.
			Log.e(TAG, e.toString());
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			this.sendMessage(0, null, 0, 0);
		} else {
			try {
				this.sendMessage(276, result, 0, 0);
			} catch (Exception e) {
				this.sendMessage(0, null, 0, 0);
			}
		}
	}
}
