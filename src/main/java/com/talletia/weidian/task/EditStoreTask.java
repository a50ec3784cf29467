/*
 * Saves store settings through the EditStore path on a background thread and reports code 37 with
 * the reply, or code 0 with no payload when the reply is null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 *    功能描述 ：修改店铺信息
 *
 */
public class EditStoreTask extends PublicAsyncTask {
	
    public EditStoreTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

	@Override
	protected String doInBackground(String... params) {
		String jso = null;
		try {
	        HashMap<String, Object> hashMap = new HashMap<String, Object>();
	        // All six params are positional and required, in the order storeName, StoreLogo,
	        // weixinNum, themeId, isShowPhoneNo, otherContacts. A shorter array throws, and the
	        // task reports code 0.
	        hashMap.put("storeName", params[0]);
	        hashMap.put("StoreLogo", params[1]);
	        hashMap.put("weixinNum", params[2]);
	        hashMap.put("themeId", params[3]);
	        hashMap.put("isShowPhoneNo", params[4]);
	        hashMap.put("otherContacts", params[5]);
	        jso = HttpUtil.getHttp("/StoreServer/Store/EditStore", hashMap);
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
            sendMessage(37, result, 0, 0);
        }
    }
	
}
