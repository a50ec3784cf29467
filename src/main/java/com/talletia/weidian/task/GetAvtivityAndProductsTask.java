/*
 * Fetches activities and their products with an empty parameter map, then checks the reply's
 * result field on the UI thread. A reply whose result string is "true" gives code 162 and any
 * other result gives 163, both with the reply text. A null reply, unparsable JSON or a missing
 * result key gives code 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *
 *    功能描述 ：获取活动
 *
 */
public class GetAvtivityAndProductsTask extends PublicAsyncTask {
	
    public GetAvtivityAndProductsTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

	@Override
	protected String doInBackground(String... params) {
		String jso = null;
		try {
	        HashMap<String, Object> hashMap = new HashMap<String, Object>();
	        jso = HttpUtil.getHttpObject("GetAvtivityAndProducts", hashMap, mContext);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return jso;
	}
	
    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            sendMessage(0, null, 0, 0);
            // The return keeps a null reply from reaching the JSONObject constructor.
            return;
        }
        try {
			JSONObject jo = new JSONObject(result);
			System.out.println("GetAvtivityAndProductsIndex jo="+jo.toString());
	        if (jo.getString("result").equals("true")) {
	            sendMessage(162, result, 0, 0);
	        } else {
	            sendMessage(163, result, 0, 0);
	        }
        }catch (Exception e) {
        	sendMessage(0, null, 0, 0);
		}
    }
}
