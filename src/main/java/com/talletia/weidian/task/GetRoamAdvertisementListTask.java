/*
 * Fetches the advertisement list from a fixed server path with HttpUtil.getHttp and no parameters,
 * then logs the raw response. It forwards the response with code 168, or reports a null or empty
 * response as code 0 with null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetRoamAdvertisementListTask extends PublicAsyncTask{
	
	private static final String TAG = GetRoamAdvertisementListTask.class.getName();
	
	
	public GetRoamAdvertisementListTask(Context c, Handler h)
    {
        this.mContext = c;
        this.mHandler = h;
    }
	 @Override
	    protected String doInBackground(String... args) {
	        String result = null;
	        try {
	            HashMap<String, Object> hashMap = new HashMap<String, Object>();
	            result = HttpUtil.getHttp("/ProductServer/Artivities/GainAdvertisementList", hashMap);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return result;
	    }
	    
	 @Override
	    protected void onPostExecute(String result) {

		    Log.i(TAG, "devlog result =" +result);
	        // An empty string is rejected as well as null, so a code 168 message always carries at
	        // least one character.
	        if (result == null || result.length() < 1)
	        {
				this.sendMessage(0, null, 0, 0);
	        }
	        else
	        {
	        	 // If sendMessage throws for the success case, the handler still receives a code 0
	        	 // message instead of nothing.
	        	 try
	        	 {
	        		 this.sendMessage(168, result, 0, 0);
	        	 }
	        	 catch (Exception e)
	        	 {
	                 this.sendMessage(0, null, 0, 0);
	        	 }
	        }
	    }
	

}
