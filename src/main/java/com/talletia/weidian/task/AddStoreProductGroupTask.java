/*
 * Asks the server, through the AddStoreProductGroup request, to add a product group off the UI
 * thread. onPostExecute reports the outcome through sendMessage: code 129 with no payload when the
 * reply is null, otherwise 128 with the raw reply.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 *    功能描述 ：添加分组
 *
 */
public class AddStoreProductGroupTask  extends PublicAsyncTask{
	
    public AddStoreProductGroupTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

	@Override
	protected String doInBackground(String... params) {
		String jso = null;
		try {
	        HashMap<String, Object> hashMap = new HashMap<String, Object>();
	        // params must hold title, productId and description in that order; a shorter array
	        // throws inside the try and leaves the reply null.
	        hashMap.put("title", params[0]);
	        hashMap.put("productId", params[1]);
	        hashMap.put("description", params[2]);
	        jso = HttpUtil.getHttpObject("AddStoreProductGroup", hashMap, mContext);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    return jso;
	}
	
    @Override
    protected void onPostExecute(String result) {
         if (result == null) {
            sendMessage(129, null, 0, 0);
        } else {
            sendMessage(128, result, 0, 0);
        }
    }
}
