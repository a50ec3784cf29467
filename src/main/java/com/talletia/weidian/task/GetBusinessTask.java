/*
 * Fetches the brand category list without parameters and forwards any non-null response under code
 * 70, otherwise code 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取 品牌分类
 * 
 */
public class GetBusinessTask extends PublicAsyncTask {

	public GetBusinessTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;// 返回的结果
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/ProductServer/Product/GetBrandCategory", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	
	}
	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			// No parsing happens here, so a server error body is also delivered as code 70 and
			// must be checked by the receiver.
			sendMessage(70, result, 0, 0);
		}
	};
}
