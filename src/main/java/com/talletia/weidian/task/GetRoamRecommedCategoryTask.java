/*
 * Loads the category list from a fixed product-server path with HttpUtil.getHttp and logs the
 * response in both doInBackground and onPostExecute. It then sends code 137 with the text or code
 * 138 with null; the page field plays no part in choosing the code.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;
import android.util.Log;

import java.util.HashMap;

public class GetRoamRecommedCategoryTask extends PublicAsyncTask{
	
	private static final String TAG = GetRoamRecommedCategoryTask.class.getName();
	String page = null;
	
	public GetRoamRecommedCategoryTask(Context c, Handler h)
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
	            Log.i(TAG, "devlog doInBackground result=" +result);
	        } catch (Exception e) {
	            e.printStackTrace();
	            // Only the exception message is logged; result stays null, which onPostExecute
	            // turns into code 138.
	            Log.i(TAG, "error = " + e.getMessage());
	        }
	        return result;
	    }
	    
		 @Override
		    protected void onPostExecute(String result) {

			 Log.i(TAG, "devlog onPostExecute result=" +result);
		        // msgwhat holds the chosen code for the send call: 138 on failure, 137 on success.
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
					Log.i("zzzz", "GET_TODAYRECOMMEND_LIST_SUCCESS");
		        }
		    }
	

}
