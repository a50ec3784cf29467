/*
 * Edits an existing product group on a background thread and reports the outcome: code 131 with no
 * payload for a null reply, 130 with the reply otherwise.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 *    功能描述 ：编辑分组名
 *
 */
public class EditStoreProductGroupTask extends PublicAsyncTask {
	
    public EditStoreProductGroupTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

	@Override
	protected String doInBackground(String... params) {
		String jso = null;
		try {
	        HashMap<String, Object> hashMap = new HashMap<String, Object>();
	        // Four params are expected: groupId, title, productId and description. The last three
	        // mirror AddStoreProductGroupTask, with the group id placed first.
	        hashMap.put("groupId", params[0]);
	        hashMap.put("title", params[1]);
	        hashMap.put("productId", params[2]);
	        hashMap.put("description", params[3]);
	        jso = HttpUtil.getHttpObject("EditStoreProductGroup", hashMap, mContext);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return jso;
	}
	
    @Override
    protected void onPostExecute(String result) {
         if (result == null) {
            sendMessage(131, null, 0, 0);
        } else {
            sendMessage(130, result, 0, 0);
        }
    }	
}
