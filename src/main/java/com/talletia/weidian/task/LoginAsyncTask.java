/*
 * Verifies a username and password against the server and reports the outcome to the handler. Both
 * credentials are encrypted with AESUtil before the request. A ResultCode of "1000" sends 68 and
 * any other code sends 69, each with the JSON text. A null, empty or unparseable reply sends 0
 * with no object.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.AESUtil;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginAsyncTask extends PublicAsyncTask
{
	public LoginAsyncTask(Context context, Handler handler)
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
			// Arguments are username then password; an encryption or request failure is caught and
			// leaves result null.
			hm.put("username", AESUtil.Encrypt(str[0], "YOUR_AES_KEY_16B"));
			hm.put("password", AESUtil.Encrypt(str[1], "YOUR_AES_KEY_16B"));
			result = HttpUtil.getHttp("/StoreServer/Store/VerifyAccount", hm);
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
			if (result != null && result.length() >= 1)
			{

				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("ResultCode").equals("1000"))
				{
					sendMessage(68, result, 0, 0);
				}
				else
				{

					sendMessage(69, result, 0, 0);
				}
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
