/*
 * Deletes the messages of one store in the background and reports the outcome. params[0] goes to
 * the MessageDelete endpoint. onPostExecute then closes the loading dialog and sends message 2268
 * when ResultCode is "1000", or 2269 for any other code. When no reply arrives or the reply cannot
 * be read, it shows a network timeout toast instead.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.util.HttpUtil;
import com.talletia.weidian.util.UiUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class MessageDeleteTask extends PublicAsyncTask{
	
	public MessageDeleteTask(Context context,Handler handler){
		mContext=context;
		mHandler=handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		String httpResult = null;		
		
		try{
			HashMap<String, Object> httpParams = new HashMap<String, Object>();
			//商户ID
			httpParams.put("fromStoreId", params[0]); 
			// If params is empty, this throws inside the try, so httpResult stays null and the
			// timeout toast follows.
			httpResult = HttpUtil.getHttp("/PrivateMessage/PrivateMessageManager/MessageDelete", httpParams);			
			}catch(Exception e){
				e.printStackTrace();		
			}	

		return httpResult;
	}
	
	protected void onPostExecute(String result) {		
		// The dialog is closed first, so it closes on every branch below.
		LoadingDialog.dismissProgressDialog();	
		if (result == null){
			UiUtils.toastMessage(mContext,mContext.getString(R.string.common_network_timeout));
		}else{	
			try{
				JSONObject jsonMessage = new JSONObject(result);
				if (jsonMessage.getString("ResultCode").equals("1000") ){
					sendMessage(2268, result, 0, 0);
				}else{
					sendMessage(2269, result, 0, 0);
				}
	
			}catch(Exception e){
				// A body that is not JSON, or that has no ResultCode, gets the same toast as a
				// failed request, and no handler message is sent.
				UiUtils.toastMessage(mContext,mContext.getString(R.string.common_network_timeout));
				return;
			}			
		}
	}	
}
