/*
 * Fetches one product's details by id, with shareid fixed at 0 and optional source fields, and
 * forwards any non-null response as code 122, or code 0 on failure.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 
 * 根据商品ID获取商品详细信息
 * 
 */
public class GetProductByIdTask extends PublicAsyncTask {

	public GetProductByIdTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params2) {
		String result = null;// 返回的结果
		try {

			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("id", params2[0]);
			hashMap.put("shareid", "0");//shareid固定传0
			// The array must have at least four elements; a shorter one throws, which is caught
			// and ends as code 0, while a null entry at index 2 or 3 just leaves that key out.
			if(params2[2]!=null){//商品来源类别
				hashMap.put("productfrom",params2[2]);
			}
			if(params2[3]!=null){//商品来源标识
				hashMap.put("fromid",params2[3]);
			}
			result = HttpUtil.getHttp("/ProductServer/Product/GetProductById", hashMap);
			
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;

	}

	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(122, result, 0, 0);
		}
	};

}
