/*
 * Fetches advertisement data with a plain GET, using a base address from Contents joined to a
 * fixed path, and reports it to the handler. A non-null response sends 20011 and a null one sends
 * 20012, each with result as obj.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

/**
 * 
 * http 获取广告
 */

public class GetUnionpayadTask extends PublicAsyncTask
{
	public GetUnionpayadTask(Context context, Handler handler)
	{
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... str)
	{
		String result = null;
		// Uses its own base address instead of the server paths the other tasks pass to
		// HttpUtil.getHttp; execute arguments are ignored.
		String urlAddress = Contents.URL_UNIONPAYAD;
		try
		{
			result = HttpUtil.getHttpGet(urlAddress + "/order/getUnionpayad");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 该方法是在doInBackground执行完之后被调用 参数为doInBackground返回的结果。
	 */

	@Override
	protected void onPostExecute(String result)
	{

		super.onPostExecute(result);

		if (result == null)
		{
			sendMessage(20012, result, 0, 0);
		}
		else
		{
			try
			{
				sendMessage(20011, result, 0, 0);

			}
			catch (Exception e)
			{
				sendMessage(20012, result, 0, 0);
			}
		}

	}

}
