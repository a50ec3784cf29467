/*
 * Loads a month's profit details page by page and reports them to the handler through
 * PublicAsyncTask.sendMessage. doInBackground records the requested page number, which
 * onPostExecute uses to send 101 for page one or 102 for later pages; a null response sends 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetProfitDetailsAsyncTask extends PublicAsyncTask{
	private final int  MAX_PAGESIZE= 300;
	public GetProfitDetailsAsyncTask(Context ctx,Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}
	/**
	 * Defaults to 1, so a null page argument makes the response count as the first page.
	 */
	int page=1;
	@Override
	protected String doInBackground(String... params)
	{
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			if (null != params[0])
			{
				hm.put("pageindex", params[0]);
				// A non-numeric page string throws here after pageindex was already put; the catch
				// leaves result null.
				page = Integer.parseInt(params[0]);
			}
			if (null != params[1])
			{
				hm.put("month", params[1]);
			}

			// The page size is fixed at 300 and is not taken from the caller.
			hm.put("pagesize", MAX_PAGESIZE);

			result = HttpUtil.getHttp("/StoreServer/Store/MyProfitDetails", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		System.out.println("result="+result);
		if (result == null)
		{
			sendMessage(0, null, 0, 0);
		}
		else
		{
			if(page==1){
				sendMessage(101, result, 0, 0);
			}else{
				sendMessage(102, result, 0, 0);
			}
			
		}
	}
}
