/*
 * Requests the today-recommend list through HttpUtil.getHttpObject under "todayRecommedList" with
 * no parameters, then sends code 137 with the response or code 138 with null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetTodayRecommedListTask extends PublicAsyncTask{
	
	String page = null;
	
	public GetTodayRecommedListTask(Context c, Handler h)
    {
        this.mContext = c;
        this.mHandler = h;
    }
	 @Override
	    protected String doInBackground(String... args) {
	        String result = null;
	        try {
	            HashMap<String, Object> hashMap = new HashMap<String, Object>();
	            result = HttpUtil.getHttpObject("todayRecommedList", hashMap, this.mContext);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return result;
	    }
	    
	 @Override
	    protected void onPostExecute(String result) {

	        // msgwhat holds the code before sending; in this class the page field does not affect
	        // it.
	        int msgwhat = 0;
	        if (result == null)
	        {
				msgwhat = 138;
				this.sendMessage(msgwhat, null, 0, 0);
	        }
	        else
	        {
				msgwhat = 137;
	        	 this.sendMessage(msgwhat, result, 0, 0);
	        }
	    }
	

}
