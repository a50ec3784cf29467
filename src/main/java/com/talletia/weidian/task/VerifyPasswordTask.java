/*
 * Sends a phone number, an SMS code, a new password and its repeat, taken from execute arguments 0
 * to 3, to a fixed store-server path with HttpUtil.getHttp. It reports code 1 with the reply or
 * code 0 with null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class VerifyPasswordTask extends PublicAsyncTask
{
	public VerifyPasswordTask(Context ctx, Handler handler)
	{
		this.mContext = ctx;
		this.mHandler = handler;
	}

	/**
	 * This method wiil be called when this thread is started
	 */
	protected String doInBackground(String... args)
	{
		String result = null;
		try
		{
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// All four arguments must be present; an ArrayIndexOutOfBoundsException here is caught
			// and ends in code 0.
			hashMap.put("phonenumber", args[0]);
			hashMap.put("smscode", args[1]);
			hashMap.put("newPassword", args[2]);
			hashMap.put("repeatNewPassword", args[3]);
			result = HttpUtil.getHttp("/StoreServer/Store/RegisterStore", hashMap);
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
		
		if (result == null)
		{
			sendMessage(0, null, 0, 0);
		}
		else
		{
			sendMessage(1, result, 0, 0);
		}
	}
}
