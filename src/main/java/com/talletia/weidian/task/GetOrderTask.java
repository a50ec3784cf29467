/*
 * Fetches one order by order number from the GainOrder path and sends code 26 with the reply, or 0
 * with no payload when the reply is null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 *    功能描述 ：获取订单
 *
 */
public class GetOrderTask extends PublicAsyncTask{
	
	public GetOrderTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }


	@Override
	protected String doInBackground(String... params) {
		String jso = null;
		try {
	        HashMap<String, Object> hashMap = new HashMap<String, Object>();
	        // The key here is orderNo, while GetOrderAsyncTask sends orderid to its own request;
	        // both report success as 26.
	        hashMap.put("orderNo", params[0]);
	        jso = HttpUtil.getHttp("/OrderServer/Order/GainOrder", hashMap);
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
            sendMessage(26, result, 0, 0);
        }
    }
}
