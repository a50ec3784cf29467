/*
 * Requests one page of nine starred stores and forwards the response with code 170, or 0 on null.
 * The page comes either from the constructor or from the first execute argument.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetStarStoreTask extends PublicAsyncTask {
	private String pageIndex;
	public GetStarStoreTask(Context context,Handler handler){
		mContext=context;
		mHandler=handler;
	}
	// 指定页码时忽略 execute 的参数
	public GetStarStoreTask(Context context,Handler handler,int pageIndex){
		this(context,handler);
		this.pageIndex=String.valueOf(pageIndex);
	}
	@Override
	protected String doInBackground(String... params)
	{
		String result=null;
		try {
			HashMap<String, Object> hm=new HashMap<String, Object>();
			// A page given to the constructor wins; with the two-argument constructor pageIndex
			// stays null and params[0] must be supplied. Example: new GetStarStoreTask(ctx, h, 3)
			// sends "3" whatever execute receives.
			hm.put("pageIndex", pageIndex!=null ? pageIndex : params[0]);
			hm.put("pagesize", "9");
			result=HttpUtil.getHttp("/StoreServer/Store/GetStarStore", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result)
	{
		if (result==null) {
			sendMessage(0, null, 0, 0);
		}
		else
		{
			sendMessage(170, result, 0, 0);
		}
	}
}
