/*
 * Fetches today's recommendations from a fixed path with HttpUtil.getHttp. The message code
 * depends on both the outcome and the page field, where null or "1" counts as the first page and
 * any other value as a later page.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;
import android.util.Log;

import java.util.HashMap;

public class GetRoamRecommedTask extends PublicAsyncTask{
	
	private static final String TAG = "GetRoamRecommedTask";
	/**
	 * Selects first-page or later-page codes in onPostExecute; null is treated the same as "1".
	 */
	String page = null;
	
	public GetRoamRecommedTask(Context c, Handler h)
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

		 Log.i(TAG, "devlog result:" + result);
	        int msgwhat = 0;
	        if (result == null)
	        {
	        	// Example: with page "2" a failed request gives code 106, while with page null or
	        	// "1" it gives code 104.
	        	if(page != null && !page.equals("1"))
				{
					msgwhat = 106;
				}else
				{
					msgwhat = 104;
				}
				this.sendMessage(msgwhat, null, 0, 0);
	        }
	        else
	        {
	        	// Success codes follow the same split: 105 for a later page such as "3", and 103
	        	// for the first page.
	        	if(page != null && !page.equals("1"))
				{
					msgwhat = 105;
				}else
				{
					msgwhat = 103;
				}
	        	 this.sendMessage(msgwhat, result, 0, 0);
	        }
	    }
	

}
