/*
 * Fetches the real-name verification record with no parameters and forwards the raw reply to the
 * handler as 415. Null and empty replies are both treated as failure and reported as 0 with a null
 * obj.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GainRealNameAuthenticationTask extends PublicAsyncTask {

	private final static String TAG = "GainRealNameAuthenticationTask";

	public GainRealNameAuthenticationTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/FinanceServer/Verify/GainRealNameAuthentication", hm);
		} catch (Exception e) {
			// Logs only the exception text; result stays null.
			Log.e(TAG, e.toString());
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// The length check sends "" to 0 rather than 415; null is tested first, so length() is
			// never called on it.
			if (result == null || result.length() < 1) {
				this.sendMessage(0, null, 0, 0);
			} else {
				this.sendMessage(415,
						result, 0, 0);
			}
		} catch (Exception e) {
			this.sendMessage(0, null, 0, 0);
		}
	}
}
