/*
 * Posts a new product share entry to the server on a worker thread, then reports the outcome to
 * the handler. The entry carries a title, content, an image string, owner details and product
 * details. execute must receive ten strings in the fixed order in which the map is filled. The
 * JSON reply's ResultCode picks the message code.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * @Description 添加晒单
 * 
 */
public class ShareOrderAddTask extends PublicAsyncTask {

	public ShareOrderAddTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			/** 主键*/
			params.put("shareOrderID", args[0]); 
			/** 晒单名称*/
			params.put("title", args[1]);
			/** 晒单内容*/
			params.put("content", args[2]);
			/** 晒单图片串*/
			params.put("images", args[3]);
			/** 所有人ID*/
			params.put("ownerID", args[4]);
			/** 所有人名称*/
			params.put("ownerName", args[5]);
			/** 产品ID */
			params.put("productID", args[6]);
			/** 产品图片地址*/
			params.put("productPic", args[7]);
			/** 产品名称 */
			params.put("productName", args[8]);
			/** 产品价格*/
			params.put("productPrice", args[9]);

			// The path is prefixed with Contents.URL_WISH here, unlike the tasks that pass a bare
			// path to getHttp.
			result = HttpUtil.getHttp(Contents.URL_WISH
					+ "/api/ShareOrder/ShareOrderAdd", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			// A null result sends 291 with a null payload, the same code used for a ResultCode
			// other than "1000". The handler can tell these two cases apart only by whether the
			// payload is null.
			sendMessage(291, result, 0, 0);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String resultCode = jsonObject.getString("ResultCode");
				if (resultCode.equals("1000")) {
					sendMessage(290, result, 0,
							0);
				} else {
					sendMessage(291, result, 0, 0);
				}
			} catch (Exception e) {
				// A parse failure sends code 0 with the raw reply still attached, where most tasks
				// here send null.
				sendMessage(0, result, 0, 0);
			}
		}
	}
}
