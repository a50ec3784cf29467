/*
 * Loads a page of share orders for an owner from the service under Contents.URL_WISH. ResultCode
 * "1000" goes to the handler as code 266 and any other value as 267. An empty reply or unparsable
 * JSON dismisses the loading dialog and shows a network-timeout toast with no message sent.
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

public class WishSunTask extends PublicAsyncTask {
	
	public WishSunTask(Context context ,Handler handler){
		mContext = context ;
		mHandler = handler ;
	}
	
	@Override
	protected String doInBackground(String... paras) {
		String respone = null;
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			// Expects page index, page size and owner id in that order.
			param.put("pageIndex", paras[0]);
			param.put("pageSize", paras[1]);
			param.put("ownerID", paras[2]);
			
			respone = HttpUtil.getHttp(Contents.URL_WISH+"/api/ShareOrder/ShareOrderList", param);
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
				// A missing ResultCode makes getString return null and equals throw, so it takes
				// the toast path rather than 267.
				if(json.getString("ResultCode").equals("1000")){
					sendMessage(266,result, 0, 0);
				}else{
					sendMessage(267,result, 0, 0);
				}
			} catch (Exception e) {
				LoadingDialog.dismissProgressDialog();
				UiUtils.toastMessage(mContext, mContext.getString(R.string.common_network_timeout));
			}
		}
	}
}
