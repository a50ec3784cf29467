/*
 * Loads the category list from the same fixed path used by GetRoamRecommedCategoryTask with
 * HttpUtil.getHttp, then sends code 137 with the response or code 0 with null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetTodayRecommedCategoryTask extends PublicAsyncTask{
	
	String page = null;
	
	public GetTodayRecommedCategoryTask(Context c, Handler h)
    {
        this.mContext = c;
        this.mHandler = h;
    }
	 @Override
	    protected String doInBackground(String... args) {
	        String result = null;
	        try {
	            HashMap<String, Object> hashMap = new HashMap<String, Object>();
	            result = HttpUtil.getHttp("/ProductServer/Product/GetCategory", hashMap);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return result;
	    }
	    
	 @Override
	    protected void onPostExecute(String result) {

	        // Failure here uses code 0, while success shares code 137 with the other category and
	        // list tasks in this package.
	        if (result == null)
	        {
				this.sendMessage(0, null, 0, 0);
	        }
	        else
	        {
	        	 this.sendMessage(137, result, 0, 0);
	        }
	    }
	

}
