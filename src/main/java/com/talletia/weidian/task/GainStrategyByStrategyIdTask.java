/*
 * Fetches one strategy by the id in the first argument and forwards the reply unparsed as 271. A
 * null reply, from a failed call or a missing argument, goes out as 0 with a null obj.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GainStrategyByStrategyIdTask extends PublicAsyncTask {
	public GainStrategyByStrategyIdTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("strategyId", arg0[0]);
			result = HttpUtil
					.getHttp(
							"/TaskPush/Task/GainStrategyByStrategyId",
							hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			this.sendMessage(0, null, 0, 0);
		} else {
			// The try covers only the send, so error bodies still go out as 271.
			try {
				this.sendMessage(271, result,
						0, 0);
			} catch (Exception e) {
				this.sendMessage(0, null, 0, 0);
			}
		}
	}
}
