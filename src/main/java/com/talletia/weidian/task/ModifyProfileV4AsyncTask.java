/*
 * Posts thirteen profile fields to the ModifyProfileV4 endpoint and reports the outcome to the
 * handler. The fields are read from params by position. onPostExecute sends 96 when ResultCode is
 * "1000", 1096 for any other code, and 0 when the request failed or the reply is not readable
 * JSON.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ModifyProfileV4AsyncTask extends PublicAsyncTask {

	public ModifyProfileV4AsyncTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		
		String httpResult = null;
		
		try{
			// params are read at indices 0 through 12, so callers must pass all thirteen values in
			// the order shown. A shorter array throws inside this try, httpResult stays null, and
			// onPostExecute sends message 0.
			HashMap<String, Object> httpParams = new HashMap<String, Object>();
			//更改的商户昵称
			httpParams.put("nickname", params[0]);
			//生日
			httpParams.put("birthday", params[1]);
			//微信号
			httpParams.put("weixin", params[2]);
			//备注信息
			httpParams.put("note", params[3]);
			//婚姻状况
			httpParams.put("marry", params[4]);
			//职业
			httpParams.put("occupation", params[5]);
			//公司
			httpParams.put("company", params[6]);
			//学校
			httpParams.put("school", params[7]);
			//喜欢的电影
			httpParams.put("hb_movie", params[8]);
			//喜欢的音乐
			httpParams.put("hb_music", params[9]);
			//喜欢的地方
			httpParams.put("hb_area", params[10]);
			//自我介绍
			httpParams.put("personaldesc", params[11]);
			//是否公开
			httpParams.put("isopen", params[12]);
			httpResult = HttpUtil.getHttp("/StoreServer/StoreMasterInfo/ModifyProfileV4", httpParams);
			
		}catch(Exception e){
			e.printStackTrace();		
		}	
		
		return httpResult;
	}
	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result == null){				
			sendMessage(0, null, 0, 0);
		}else{
			try{
				JSONObject jsonMessage = new JSONObject(result);
				if(jsonMessage.getString("ResultCode").equals("1000")) {					
					sendMessage(96, result, 0, 0);
				}else{
					// Along with 1096 the raw reply is sent, so the handler can read the server's
					// own result code and text.
					sendMessage(1096, result, 0, 0);
				}
	
			}catch(Exception e){
				sendMessage(0, null, 0, 0);		
			}			
		}
	}
	
}
