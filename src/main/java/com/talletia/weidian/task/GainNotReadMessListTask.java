/*
 * Fetches the merchant's unread message list and closes the shared loading dialog before it
 * handles the reply. A ResultCode of "1000" goes to the handler as 2262 and any other code as
 * 2263, both with the raw string. On a null reply or unparsable JSON no handler message is sent at
 * all; the user only sees the network-timeout toast. Callers waiting on the handler get no failure
 * message in those cases.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.util.HttpUtil;
import com.talletia.weidian.util.UiUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 取得商家未查看的消息列表
 */
public class GainNotReadMessListTask extends PublicAsyncTask {
	public GainNotReadMessListTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/PrivateMessage/PrivateMessageManager/GainNotReadMessageList", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Dismissed first so the dialog closes on every path, including the toast paths.
		LoadingDialog.dismissProgressDialog();
		if (result == null) {
			UiUtils.toastMessage(mContext, mContext.getString(R.string.common_network_timeout));
		}else{
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("ResultCode");
				if (code.equals("1000")) {
					this.sendMessage(2262, result, 0, 0);
				}else{
					this.sendMessage(2263, result, 0, 0);
				}
			} catch (Exception e) {
				UiUtils.toastMessage(mContext, mContext.getString(R.string.common_network_timeout));
			}
		}
	}
}
