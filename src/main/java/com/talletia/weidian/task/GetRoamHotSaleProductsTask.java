/*
 * Requests activity data from a fixed path with HttpUtil.getHttp and an empty parameter map, logs
 * the response, then sends code 162 with it or code 0 with null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;
import android.util.Log;

import java.util.HashMap;

public class GetRoamHotSaleProductsTask extends PublicAsyncTask{
	
	private static final String TAG = GetRoamHotSaleProductsTask.class.getName();
	
	
	public GetRoamHotSaleProductsTask(Context c, Handler h)
    {
        this.mContext = c;
        this.mHandler = h;
    }
	 @Override
	    protected String doInBackground(String... args) {
	        String result = null;
	        try {
	            HashMap<String, Object> hashMap = new HashMap<String, Object>();
	            result = HttpUtil.getHttp("/ProductServer/Artivities/GainActivitiesWithBaoKuanOrTeHui", hashMap);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return result;
	    }
	    
	 @Override
	    protected void onPostExecute(String result) {

			  // The log line is written before any branch, so a failed request shows up as
			  // "result:null".
			  Log.i(TAG, "devlog result:" + result);
	        // Unlike the advertisement task, an empty string counts as success here and goes out
	        // with code 162.
	        if (result == null)
	        {
				this.sendMessage(0, null, 0, 0);
	        }
	        else
	        {
	        	 this.sendMessage(162, result, 0, 0);
	        }
	    }
	

}
