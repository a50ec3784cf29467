/*
 * Sends six account fields to the Bandbankaccount endpoint, then splits the reply by its
 * ResultCode into handler codes 35 for "1000" and 1035 for anything else. A null reply and
 * malformed JSON are shown as toasts through the context passed in, not sent to the handler. The
 * handler therefore only ever sees 35 or 1035.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.util.HttpUtil;
import com.talletia.weidian.util.UiUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindBankCardTask extends PublicAsyncTask {

	/**
	 * Hides the inherited mContext. The replies go to the inherited mHandler.
	 */
	private Context mContext;

	public BindBankCardTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String json = null;
		try {

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("realname", params[0]);
			map.put("bankaccount", params[1]);
			map.put("bankname", params[2]);
			map.put("province", params[3]);
			map.put("city", params[4]);
			map.put("area", params[5]);
			json = HttpUtil.getHttp("/StoreServer/Store/Bandbankaccount", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		// The loading dialog is dismissed first so it closes on every outcome, including the
		// toast-only paths.
		LoadingDialog.dismissProgressDialog();
		if (result == null) {
			UiUtils.toastMessage(mContext, mContext.getString(R.string.common_network_timeout));
		} else {
			try {
				// TextUtils.equals tolerates a null ResultCode; a missing key makes getString
				// throw JSONException, which lands in the catch and shows its message as a toast.
				if (TextUtils.equals("1000", new JSONObject(result).getString("ResultCode"))) {
					sendMessage(35, result, 0, 0);
				} else {
					sendMessage(1035, result, 0, 0);
				}
			} catch (JSONException e) {
				UiUtils.toastMessage(mContext, e.getMessage());
			}
		}
	}
}
