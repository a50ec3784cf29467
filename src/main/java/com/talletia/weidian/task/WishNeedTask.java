/*
 * Requests a page of an owner's wishes from the relative /Wish/WishList path, with page index,
 * page size and owner id in that order. Failures are handled in place: an empty reply or bad JSON
 * shows a network-timeout toast. A parsed reply is sent as code 264 when ResultCode is "1000" and
 * 265 otherwise.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.weidian.R;
import com.talletia.weidian.util.HttpUtil;
import com.talletia.weidian.util.UiUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WishNeedTask extends PublicAsyncTask {

	public WishNeedTask(Context context ,Handler handler){
		mContext = context;
		mHandler = handler;
	}
	@Override
	protected String doInBackground(String... paras) {
		String respone = null;
		try {
			Map<String, Object> param = new HashMap<String, Object>();

			param.put("pageIndex", paras[0]);
			param.put("pageSize", paras[1]);
			param.put("ownerID", paras[2]);
			
			
			respone = HttpUtil.getHttp("/Wish/WishList", param);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return respone;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.e("handleMessage", "result===="+result );
		if(TextUtils.isEmpty(result)){
			UiUtils.toastMessage(mContext, mContext.getString(R.string.common_network_timeout));
		}else{
			try {
				JSONObject json = new JSONObject(result);
				// org.json's getString throws when ResultCode is absent, so such a reply also ends
				// in the toast and sends no message.
				if(json.getString("ResultCode").equals("1000")){
					sendMessage(264,result, 0, 0);
				}else{
					sendMessage(265,result, 0, 0);
				}
			} catch (Exception e) {
				UiUtils.toastMessage(mContext, mContext.getString(R.string.common_network_timeout));
			}
		}
	}
}
