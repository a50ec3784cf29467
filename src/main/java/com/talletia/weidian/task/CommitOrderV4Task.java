/*
 * Submits serialized order data to the CommitOrderV4 endpoint but checks the ResultCode before
 * reporting. "1000" gives code 208, any other code gives 209, and a null or unparsable reply gives
 * 0. Here, 208 therefore means the server reported "1000".
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CommitOrderV4Task extends PublicAsyncTask{
	public CommitOrderV4Task(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String json = null;
		try{
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("orderdata", params[0]);
			json = HttpUtil.getHttp("/OrderServer/Order/CommitOrderV4",map);
		}catch (Exception e) {
			e.printStackTrace();
	    }
		return json;
	}
	@Override  
    protected void onPostExecute(String result) {
		// Only null is tested; an empty reply fails in the JSONObject constructor and the catch
		// reports it as 0.
		if(result == null){
			sendMessage(0,null,0,0);
		}
		else{
            try{
                JSONObject json = new JSONObject(result);
                String ResultCode = json.getString("ResultCode");
                if(ResultCode.equals("1000")){
                	sendMessage(208,result,0,0);
                }else{
                	sendMessage(209,result,0,0);
                }
            }catch(Exception e){
            	sendMessage(0,null,0,0);
            }
        }  
    }
}
