/*
 * Fetches one share-order record by id from the service under Contents.URL_WISH and routes the
 * outcome. A parsed reply goes to the handler as code 274 when ResultCode is "1000" and 275
 * otherwise. An empty reply or a parse failure closes the loading dialog and shows a
 * network-timeout toast instead of sending a message.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;
import com.talletia.weidian.util.UiUtils;

import java.util.HashMap;
import java.util.Map;

public class WishSunInfoTask extends PublicAsyncTask{
	
	public WishSunInfoTask(Context context ,Handler handler){
		mContext = context ;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... paras) {
		String respone = null;
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("shareOrderID", paras[0]);
			
			respone = HttpUtil.getHttp(Contents.URL_WISH+"/api/ShareOrder/ShareOrderDetail", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return respone;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(TextUtils.isEmpty(result)){
			LoadingDialog.dismissProgressDialog();
			UiUtils.toastMessage(mContext, mContext.getString(R.string.common_network_timeout));
		}else{
			try {
				JSONObject json = JSON.parseObject(result);
				// With fastjson, a missing ResultCode gives null from getString, so equals throws
				// and the catch path runs.
				if(json.getString("ResultCode").equals("1000")){
					sendMessage(274,result, 0, 0);
				}else{
					sendMessage(275,result, 0, 0);
				}
			} catch (Exception e) {
				LoadingDialog.dismissProgressDialog();
				UiUtils.toastMessage(mContext, mContext.getString(R.string.common_network_timeout));
			}
		}
	}
}
