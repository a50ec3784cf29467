/*
 * Looks up one product by the id passed as the first execute argument, using
 * HttpUtil.getHttpObject with "getProduct", then sends code 122 with the response or code 123 with
 * null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetProductTask extends PublicAsyncTask
{
	
	public GetProductTask(Context ctx, Handler handler)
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
            hashMap.put("id", args[0]);
            result = HttpUtil.getHttpObject("getProduct", hashMap, this.mContext);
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
		// A null result covers both a failed request and any exception caught in doInBackground,
		// including a call with no argument.
		if (result == null)
		{
			sendMessage(123, null, 0, 0);
		}
		else
		{
			sendMessage(122, result, 0, 0);
		}
	}
}
