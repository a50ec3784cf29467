/*
 * Closes a pending-payment order through the same CloseOrder endpoint as DeleteOrderTask, but
 * reports back through the handler. It sends code 238 when ResultCode is "1000" and code 239
 * otherwise. A loading dialog is shown in onPreExecute before the request starts.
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

public class DeleteWaitPayTask extends PublicAsyncTask {

	public DeleteWaitPayTask(Context context,Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// build dialog
		LoadingDialog.showProgressDialog(mContext);
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("orderno", param[0]);
			result = HttpUtil.getHttp("/OrderServer/Order/CloseOrder",map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Failures do not reach the handler. A null or unparseable response only shows the
		// network-timeout toast, so no message at all is sent in those cases.
		if (null == result) {
			UiUtils.toastMessage(mContext, mContext.getString(R.string.common_network_timeout));
		} else {
			try {
				JSONObject resultJson = new JSONObject(result);
				String code = resultJson.getString("ResultCode");
				if (code.equals("1000")) {
					sendMessage(238, result, 0, 0);
				}else{
					sendMessage(239, result, 0, 0);
				}
			} catch (Exception e) {
				UiUtils.toastMessage(mContext, mContext.getString(R.string.common_network_timeout));
			}
		}
	}

}
