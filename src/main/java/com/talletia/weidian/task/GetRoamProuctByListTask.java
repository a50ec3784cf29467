/*
 * Calls the same product-list endpoint as GetProuctByListTask, but with a jgid filter instead of a
 * brand and no page size, and splits results by page. Page "1" sends 139 on a response or 140 on
 * null, and later pages send 141 or 142. doInBackground stores the page string for onPostExecute.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetRoamProuctByListTask extends PublicAsyncTask {
	private String mPage = null;
	
	public GetRoamProuctByListTask(Context ctx,Handler handler) {
		mContext=ctx;
		mHandler=handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result=null;
		try
		{
		//categoryId,jgid,sortid,pageIndex
			HashMap<String, Object> hm=new HashMap<String, Object>();
			hm.put("categoryId", params[0]);
			hm.put("jgid", params[1]);
			hm.put("sortid", params[2]);
			hm.put("pageIndex", params[3]);
			mPage = params[3];

			result=HttpUtil.getHttp("/ProductServer/Product/GetProductByList", hm);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return  result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result==null)
		{
			// Relies on mPage having been stored, which needs at least four arguments to
			// doInBackground.
			if (mPage.equals("1"))
			{
				sendMessage(140, null, 0, 0);
			}
			else
			{
				sendMessage(142, null, 0, 0);
			}
		}
		else
		{
			if (mPage.equals("1"))
			{
				sendMessage(139, result, 0, 0);
			}
			else
			{
				sendMessage(141, result, 0, 0);
			}
		}
	}
		
}
