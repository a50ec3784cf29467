/*
 * Deletes one product group by id on a background thread; onPostExecute sends code 133 with no
 * payload for a null reply and 132 with the reply text otherwise.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 *    功能描述 ：删除分组
 *
 */
public class DeleteStoreProductGroupTask  extends PublicAsyncTask{

	public DeleteStoreProductGroupTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

	@Override
	protected String doInBackground(String... params) {
		String jso = null;
		try {
	        HashMap<String, Object> hashMap = new HashMap<String, Object>();
	        // Only params[0] is read; it is passed to the server unchanged as groupId.
	        hashMap.put("groupId", params[0]);
	        jso = HttpUtil.getHttpObject("DeleteStoreProductGroup", hashMap, mContext);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return jso;
	}
	
    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            sendMessage(133, null, 0, 0);
        } else {
            sendMessage(132, result, 0, 0);
        }
    }	
}
