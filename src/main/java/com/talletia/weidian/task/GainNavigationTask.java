/*
 * Fetches the home navigation button list from the server and reports it to the caller's Handler.
 * It sends code 681 when the reply parses and its ResultCode is "1000", and 682 in every other
 * case; the raw reply string is attached as obj either way.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GainNavigationTask extends PublicAsyncTask {
	/**
	 * Kept in this class's own fields rather than the inherited ones; handler must be non-null,
	 * since onPostExecute calls it without a check.
	 */
	Context context = null;
	Handler handler = null;
	public GainNavigationTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}


	@Override
	protected String doInBackground(String... arg0) {
		String result = null ;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Sends no request parameters; any exception leaves result null.
			result = HttpUtil.getHttp("/ProductServer/Artivities/GetHomeNavigationBtnList", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = handler.obtainMessage();
		if (result == null) {
			msg.what = 682;
		}else{
			try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("ResultCode");
			// For example, "1000" gives 681, while "1001", a missing ResultCode key or unparsable
			// text all give 682.
			if (code.equals("1000")) {
				msg.what = 681;
			}else{
				msg.what = 682;
			}
			} catch (Exception e) {
				msg.what = 682;
			}
		}
		// obj is null when the request failed.
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		// A delay of 0 queues the message at once.
		handler.sendMessageDelayed(msg, 0);
	}

}
