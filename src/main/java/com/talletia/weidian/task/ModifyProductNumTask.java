/*
 * Sends a product id, type and SKU id to the ModifyPrpductNum cart endpoint and forwards the reply
 * to the handler. ResultCode "1000" sends message 186 and any other code sends 187. A failed
 * request, or a reply without a readable ResultCode, sends 0 with no payload.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ModifyProductNumTask extends PublicAsyncTask {

	public ModifyProductNumTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		String httpResult = null;
		
		try{
			HashMap<String, Object> httpParams = new HashMap<String, Object>();
			//商品ID
			httpParams.put("productId", params[0]);
			//类型
			httpParams.put("type", params[1]);
			//ProductSku的id
			httpParams.put("skuid", params[2]);
			// Fewer than three params throw before this call, and the catch leaves httpResult
			// null, so the outcome is message 0.
			httpResult = HttpUtil.getHttp("/ProductServer/ShopCart/ModifyPrpductNum", httpParams);
		}catch(Exception e){
			e.printStackTrace();		
		}	
		
		return httpResult;
	}
	
	protected void onPostExecute(String result) {
		// This runs the base class's empty onPostExecute, so it has no effect on the result.
		super.onPostExecute(result);
		if(result == null){
			sendMessage(0, null, 0, 0);
		}else{
			try{
				JSONObject jsonMessage = new JSONObject(result);
				if(jsonMessage.getString("ResultCode").equals("1000")) {
					sendMessage(186, result, 0, 0);
				}else{
					sendMessage(187, result, 0, 0);
				}
	
			}catch(Exception e){
				sendMessage(0, null, 0, 0);	
			}		
		}
	}

}
