/*
 * Loads the profile from the GainMyProfile path with an empty parameter map and reports code 95
 * with the reply, or 0 with no payload for a null reply.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 *    功能描述 ：获取个人信息
 *
 */
public class GetMyProfileTask extends PublicAsyncTask {
	
    public GetMyProfileTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

	@Override
	protected String doInBackground(String... params) {
		String jso = null;
		try {
	        HashMap<String, Object> hashMap = new HashMap<String, Object>();
	        // No params are read, so execute can be called with none.
	        jso = HttpUtil.getHttp("/StoreServer/StoreMasterInfo/GainMyProfile", hashMap);
	    } catch (Exception e) {
	    }
	    
	    // An exception above is swallowed without logging and leaves this null.
	    return jso;
	}
	
    @Override
    protected void onPostExecute(String result) {
    	super.onPostExecute(result);
        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else {
            sendMessage(95, result, 0, 0);
        }
    }
}
