/*
 * Requests the store's product group list with HttpUtil.getHttpObject and no parameters, then
 * sends the handler code 126 with the response or code 127 with null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetStoreProductGroupListTask extends PublicAsyncTask
{
	
	public GetStoreProductGroupListTask(Context ctx, Handler handler)
    {
        this.mContext = ctx;
        this.mHandler = handler;
    }

	@Override
	protected String doInBackground(String... args)
	{
		String result = null;
		 try
	        {
	            HashMap<String, Object> hashMap = new HashMap<String, Object>();
	            result = HttpUtil.getHttpObject("GetStoreProductGroupList",hashMap, this.mContext);
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	        return result;
	}

	/**
	 * This method wiil be called when doInBackground method is completed
	 */
	protected void onPostExecute(String result)
	{

		 // Null stands for either no reply from HttpUtil or an exception caught in doInBackground.
		 if(result == null)
		    {
		        sendMessage(127,null,0,0);
		    }
		    else
		    {
		        sendMessage(126,result, 0, 0);
		    }
		
	}
	
}
