/*
 * Uploads bank card binding data on a worker thread and relays the raw reply to the handler as
 * code 402. The single argument to execute is sent unchanged as binddata. Exceptions during the
 * request are logged under this class's tag and turn the result into null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * @Description 设置绑定的银行卡
 * 
 */
public class SetBindBankTask extends PublicAsyncTask {
	private static final String TAG = "SetBindBankTask";

	public SetBindBankTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("binddata", args[0]);// 银行绑定信息
			result = HttpUtil
					.getHttp("/FinanceServer/Verify/SetBindBank", params);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// TextUtils.isEmpty covers both null and "", so an empty reply sends 0 just like a failed
		// request; the early return keeps 402 from also being sent.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
			return;
		}
		try {
			sendMessage(402, result, 0, 0);
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
