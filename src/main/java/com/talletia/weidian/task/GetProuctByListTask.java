/*
 * Requests a product list filtered by category, brand and sort order and passes the raw response
 * to the handler: 139 for any non-null response, 0 for null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetProuctByListTask extends PublicAsyncTask {
	public GetProuctByListTask(Context ctx,Handler handler) {
		mContext=ctx;
		mHandler=handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result=null;
		try {
		//categoryId,brandid,sortid,pageIndex,pagesize[,sequence]
			HashMap<String, Object> hm=new HashMap<String, Object>();
			hm.put("categoryId", params[0]);
			hm.put("brandid", params[1]);
			hm.put("sortid", params[2]);
			hm.put("pageIndex", params[3]);
			hm.put("pagesize", params[4]);
		    // sequence is added only with exactly six arguments and a non-null sixth. The first
		    // five are put even when null, and fewer than five throws, is caught, and reports 0.
		    if(params.length == 6){
		    	if(params[5]!= null)
				hm.put("sequence", params[5]);
		    }
			result=HttpUtil.getHttp("/ProductServer/Product/GetProductByList", hm);
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result==null) {
			sendMessage(0, null, 0, 0);
		}
		else {
			sendMessage(139, result, 0, 0);
		}
	}
		
}
