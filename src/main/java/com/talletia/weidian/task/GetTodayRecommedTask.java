/*
 * Fetches today's recommendations from the same fixed path as GetRoamRecommedTask with
 * HttpUtil.getHttp. Whatever page holds, it sends code 103 on success and code 0 with null on
 * failure.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetTodayRecommedTask extends PublicAsyncTask{
	
	private static final String TAG = "GetTodayRecommedTask";
	String page = null;
	
	public GetTodayRecommedTask(Context c, Handler h)
    {
        this.mContext = c;
        this.mHandler = h;
    }
	 @Override
	    protected String doInBackground(String... args) {
	        String result = null;
	        try {
	            HashMap<String, Object> hashMap = new HashMap<String, Object>();
	            result = HttpUtil.getHttp("/ProductServer/Product/TodayRecommed", hashMap);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return result;
	    }
	    
	 @Override
	    protected void onPostExecute(String result) {

	        // Null covers both no reply and an exception caught in doInBackground.
	        if (result == null)
	        {
				this.sendMessage(0, null, 0, 0);
	        }
	        else
	        {
	        	 this.sendMessage(103, result, 0, 0);
	        }
	    }
	

}
