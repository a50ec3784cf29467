/*
 * Creates a store from a name and a signature string on a background thread and reports through
 * sendMessage: 0 with no payload for a null reply, 19 with the reply otherwise.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 *    功能描述 ：创建微店任务
 *
 */
public class CreateStoreTask extends PublicAsyncTask{
	private byte[] mStoreLogo = null;
	
    public CreateStoreTask(Context context, Handler handler, byte[] storeLogo) {
        mContext = context;
        mHandler = handler;
        mStoreLogo = storeLogo;
    }

	@Override
	protected String doInBackground(String... params) {
		// Stays null until the call returns; an exception leaves it null, so onPostExecute reports
		// code 0.
		String jso = null;
		try {
	        HashMap<String, Object> hashMap = new HashMap<String, Object>();
	        hashMap.put("storeName", params[0]);
	        hashMap.put("microSign", params[1]);
	        // Unlike the group tasks, this uses getHttp, which takes no Context argument.
	        jso = HttpUtil.getHttp("createStore", hashMap);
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
            sendMessage(19, result, 0, 0);
        }
    }
}
