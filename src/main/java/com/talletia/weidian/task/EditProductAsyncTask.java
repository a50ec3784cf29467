/*
 * Updates a product's description on a background thread through the EditProduct request, then
 * reports code 38 with the reply, or code 0 with no payload when the reply is null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 *    功能描述 ：更改商品的介绍
 *
 */
public class EditProductAsyncTask extends PublicAsyncTask {

    public EditProductAsyncTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

	@Override
	protected String doInBackground(String... params) {
		String jso = null;
		try {
	        HashMap<String, Object> hashMap = new HashMap<String, Object>();
	        // The key here is lower-case productid, unlike the productId key that the group tasks
	        // send.
	        hashMap.put("productid", params[0]);
	        hashMap.put("description", params[1]);
	        jso = HttpUtil.getHttpObject("EditProduct", hashMap, mContext);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return jso;
	}
	
    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else {
            sendMessage(38, result, 0, 0);
        }
    }
}
