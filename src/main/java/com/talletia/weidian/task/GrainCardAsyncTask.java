/*
 * Requests shopping-card data with an empty parameter map and forwards any non-empty response with
 * code 225; a null or empty string sends 0 with no object.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GrainCardAsyncTask extends PublicAsyncTask
{
	public GrainCardAsyncTask(Context context, Handler handler)
	{
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... str)
	{
		String result = null;
		try
		{
			HashMap<String, Object> hm = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/ShoppingCardServer/ShoppingCard/GrainShopCard", hm);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
    protected void onPostExecute(String result)
	{
		try
		{
			// The length check sends an empty-string reply down the same failure path as null.
			if (result != null && result.length() >= 1)
			{
				sendMessage(225, result, 0, 0);
			}
			else
			{
				sendMessage(0, null, 0, 0);
			}
		}
		catch (Exception e)
		{
			sendMessage(0, null, 0, 0);
		}
	}

}
