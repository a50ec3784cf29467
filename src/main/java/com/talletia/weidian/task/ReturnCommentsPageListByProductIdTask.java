/*
 * Loads one page of comments for a product. It sends the product id, page index and page size from
 * params[0..2] to the comments endpoint. ResultCode "1000" sends message 260 and any other code
 * sends 261. A failed request or unreadable reply sends 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ReturnCommentsPageListByProductIdTask extends PublicAsyncTask {

	public ReturnCommentsPageListByProductIdTask(Context context, Handler handler){
		mContext = context;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String httpResult = null;
		try{
			HashMap<String, Object> httpParams = new HashMap<String, Object>();
			// The page index and size are passed on as given, without checks, so paging rules are
			// left to the server.
			httpParams.put("productid", params[0]);
			httpParams.put("pageindex", params[1]);
			httpParams.put("pagesize", params[2]);
			httpResult = HttpUtil.getHttp("/ProductServer/Comments/ReturnCommentsPageListByProductId", httpParams);
		}catch(Exception e){
			e.printStackTrace();		
		}		
		return httpResult;
	}
	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result == null){
			sendMessage(0, null, 0, 0);
		}else{
			try{
				JSONObject jsonMessage = new JSONObject(result);
				if(jsonMessage.getString("ResultCode").equals("1000")) {
					sendMessage(260, result, 0, 0);
				} else {
					sendMessage(261, result, 0, 0);
				}
			}catch(Exception e){
				// A reply that is not JSON, or that has no ResultCode, is reported the same way as
				// a failed request.
				sendMessage(0, null, 0, 0);		
			}		
		}
	}	
}
