/*
 * Fetches an activities list with no request parameters. It posts code 169 with the response, the
 * same code GainActivityByIdTask uses, or code 0 when nothing came back.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GainActivitiesWithBaoKuanOrTeHuiTask extends PublicAsyncTask {


	String page=null;
	public GainActivitiesWithBaoKuanOrTeHuiTask(Context context,Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}
	
	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The map is empty, so execute's arguments have no effect.
			result = HttpUtil.getHttp("/ProductServer/Artivities/GainActivitiesWithBaoKuanOrTeHuiForZXWP", map);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Logs the raw response, including null, to standard output before dispatching.
		System.out.println("getActivitiesSuccess0 string"+result);
		if (null == result) {
			sendMessage(0, null, 0, 0);
		} else {
			System.out.println("getActivitiesSuccess0 ");
			sendMessage(169, result, 0, 0);
		}
	}
}
