/*
 * Fetches the official product list with sort fixed at "1" and reports on the UI thread. The
 * message code depends on page as well as the reply: when page is null or "1" it sends 103 for a
 * reply and 104 for null; otherwise it sends 105 and 106.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 *
 *    功能描述 ：获取官方推荐产品的任务
 *
 */
public class GetOfficialProductTask extends PublicAsyncTask{
	private static final String TAG = "GetTodayRecommedTask";
	public GetOfficialProductTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		Log.i("zzzz", "GetOfficialProductTask");
	}

	/**
	 * Package-private and read only by onPostExecute; while it is null, the first-page codes 103
	 * and 104 are used.
	 */
	String page = null;
	@Override
	protected String doInBackground(String... params) {
		String jso = null;
		try {

			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("sort", "1");

			jso = HttpUtil.getHttpObject("GetOfficialProductList", hashMap,
					mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jso;
	}

	@Override
	protected void onPostExecute(String result) {
		int msgwhat = 0;
		if (result == null) {
			Log.i("zzzz", "result:"+result);
			if(page == null||page.equals("1")){
				msgwhat = 104;
			}else{
				msgwhat = 106;
			}

			sendMessage(msgwhat, null, 0, 0);
		} else {
			if(page == null||page.equals("1")){
				msgwhat = 103;
			}else{
				msgwhat = 105;
			}
			
			sendMessage(msgwhat, result, 0, 0);
		}
	}

}
