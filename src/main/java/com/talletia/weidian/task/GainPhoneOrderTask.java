/*
 * Loads one page of phone-recharge orders; the three arguments are page index, page size and
 * status, in that order, all passed as strings. When the request ends the loading dialog is
 * closed. The reply goes to the handler unparsed as 2279, or as 0 with a null obj if nothing came
 * back.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取话费订单
 */
public class GainPhoneOrderTask extends PublicAsyncTask {
	public GainPhoneOrderTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	@Override
	protected String doInBackground(String... arg0) {
		String result = null ;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("pageindex", arg0[0]);
			hm.put("pagesize", arg0[1]);
			hm.put("status", arg0[2]);
			result = HttpUtil.getHttp("/FinanceServer/FinanceOrder/GainPhoneOrders", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs first so every outcome clears the dialog.
		LoadingDialog.dismissProgressDialog();
		if (result == null) {
			this.sendMessage(0, null, 0, 0);
		}else{
			try {
					this.sendMessage(2279, result, 0, 0);
			} catch (Exception e) {
				this.sendMessage(0, null, 0, 0);
			}
		}
	}
}
