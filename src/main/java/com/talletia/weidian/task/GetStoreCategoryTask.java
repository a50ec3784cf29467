/*
 * Loads a store's product categories, with flags for own and referenced items, and builds the
 * handler message itself instead of using sendMessage. A parsed reply with ResultCode "1000" gives
 * 270, while null, unparseable or other codes give 271. The raw response is attached as obj either
 * way.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetStoreCategoryTask extends PublicAsyncTask{
	public GetStoreCategoryTask(Context context,Handler handler) {
		mContext = context;
		mHandler = handler;
	}
    @Override
    protected String doInBackground(String... params){
	    String result=null;
	    try {
		    HashMap<String, Object> hm=new HashMap<String, Object>();
		    // Needs three arguments in order: storeid, showself, showref.
		    hm.put("storeid", params[0]);
		    hm.put("showself", params[1]);
		    hm.put("showref", params[2]);
		    result=HttpUtil.getHttp("/ProductServer/Product/GetStoreCategory", hm);
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
	    return result;
    }
	@Override
	protected void onPostExecute(String result){
		super.onPostExecute(result);
		// obtainMessage makes mHandler the target, so sendMessageDelayed with a 0 delay below
		// delivers it on that handler's thread without waiting.
		Message msg = mHandler.obtainMessage();
		if(result == null){
			msg.what = 271;
		}else{
			try{
				JSONObject jsonObject=new JSONObject(result);
				if(jsonObject.getString("ResultCode").equals("1000")){
					msg.what = 270;
				}else{
					msg.what = 271;
				}
			}catch(Exception e){
				msg.what = 271;
			}
		}
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		mHandler.sendMessageDelayed(msg, 0);
	}
}
