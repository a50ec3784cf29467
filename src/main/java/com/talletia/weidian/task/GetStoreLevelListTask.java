/*
 * Loads the list of store levels with an empty parameter map, logs the raw reply, and reports to
 * the handler by ResultCode. "1000" sends 250 and other codes send 251, both carrying the JSON
 * text. A null reply or a JSON error, including a missing ResultCode, sends 0 with no object.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetStoreLevelListTask extends PublicAsyncTask
{
    private static final String TAG = "GetStoreLevelListTask";
    
	public GetStoreLevelListTask(Context context, Handler handler)
	{
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params)
	{
		String result = null;
		try
		{

			HashMap<String, Object> hm = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/StoreServer/StoreLevel/GainStoreLevelList", hm);
		}
		catch (Exception e)
		{
            Log.e(TAG, e.toString());
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
        // Logs the full response at info level, null included.
        Log.i(TAG, "result = " + result);
		if (result == null)
		{
			sendMessage(0, null, 0, 0);
		}
		else
		{
			try
			{
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("ResultCode").equals("1000"))
				{
					sendMessage(250, result, 0, 0);
				}
				else
				{
					sendMessage(251, result, 0, 0);
				}
			}
			catch (Exception e)
			{
				sendMessage(0, null, 0, 0);
			}
		}
		
	}
	
	
	
	
	
	
}
