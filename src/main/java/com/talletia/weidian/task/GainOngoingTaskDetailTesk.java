/*
 * Requests the detail of one ongoing task by the id in the first argument and passes the raw reply
 * to the handler as 275 without looking inside it. A null reply, whether from a failed request or
 * a missing argument, becomes 0 with a null obj.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GainOngoingTaskDetailTesk extends PublicAsyncTask {

	private final static String TAG = "GainOngoingTaskDetailTesk";

	public GainOngoingTaskDetailTesk(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();

			hm.put("taskId", arg0[0]);
			result = HttpUtil.getHttp("/TaskPush/Task/GainOngoingTaskDetail", hm);
		} catch (Exception e) {
			// Logs only the exception's text under TAG, not its stack trace.
			Log.e(TAG, e.toString());
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			this.sendMessage(0, null, 0, 0);
		} else {
			// The try guards only the send; the reply is not parsed, so an error body still
			// arrives as 275.
			try {
				this.sendMessage(275, result, 0, 0);
			} catch (Exception e) {
				this.sendMessage(0, null, 0, 0);
			}
		}
	}
}
