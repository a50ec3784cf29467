/*
 * Loads a range of wishing-wall entries for the given user IDs and forwards the response with code
 * 143, or 144 with no object when the request produced nothing.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetWishingWallInfoTask extends PublicAsyncTask{

    public  GetWishingWallInfoTask(Context context, Handler handler) 
    {
	    mContext = context;
	    mHandler = handler;		
    }

	@Override
    protected String doInBackground(String... params) 
	{
	    String result = null;
	    try {
	        HashMap<String, Object> hm = new HashMap<String, Object>();
			// Arguments are userIDs, startIndex and endIndex, all sent as given; the range is set
			// by start and end indices, not by a page number.
			hm.put("userIDs", params[0]);	
			hm.put("startIndex", params[1]);	
			hm.put("endIndex", params[2]);	
		    result = HttpUtil.getHttp("/WishingWallServer/Wish/GetWishingWallInfoByPage", hm);
		    
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
	    return result;
    }
	
   @Override
    protected void onPostExecute(String result) 
	{
	   super.onPostExecute(result);
	   if (result != null) 
		{        
          sendMessage(143, result, 0, 0);
          
		} 
	  
	   else 
		{
		   sendMessage(144, null, 0, 0);
		}
	}
			
}
