/*
 * Requests one page of results for a phone number and verification code on a worker thread and
 * forwards the raw reply to the handler as code 234. The four arguments to execute are page index,
 * page size, phone and code, in that order. The reply is not inspected before it is passed on.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 按手机号和验证码分页查询
 * 
 * 
 */
public class SearchOrderByPhoneTask extends PublicAsyncTask {
	public SearchOrderByPhoneTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... args) {
		String result = null;
		try {

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("pageindex", args[0]);
			params.put("pagesize", args[1]);
			params.put("phone", args[2]);
			params.put("vericode", args[3]);
			result = HttpUtil.getHttp(
					"/WishingWallServer/Wish/GetCommentListByPage", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			if (result == null) {
				// A null result, whether from an exception in doInBackground or from getHttp
				// itself, sends code 0 with no payload.
				sendMessage(0, null, 0, 0);
			} else {
				sendMessage(234, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
