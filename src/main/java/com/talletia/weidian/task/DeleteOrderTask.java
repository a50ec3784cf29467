/*
 * Closes an order behind a loading dialog, then toasts the outcome; when ResultCode is "1000" it
 * also removes the entry at position from the caller's JSONArray. It reports nothing to a handler.
 * The dialog opens in onPreExecute and closes first thing in onPostExecute, and both run on the UI
 * thread.
 */
package com.talletia.weidian.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.util.HttpUtil;
import com.talletia.weidian.util.UiUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The NewApi suppression covers JSONArray.remove, which Android added at API level 19.
 */
@SuppressLint("NewApi")
public class DeleteOrderTask extends AsyncTask<String, String, String> {

	private JSONArray mItems;
	private int position;
	private Context mContext;

	public DeleteOrderTask(Context mContext,JSONArray items, int position) {
		this.mItems = items;
		this.position = position;
		this.mContext = mContext;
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
			// ask the server to close the order
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("orderno", param[0]);
			result = HttpUtil.getHttp("/OrderServer/Order/CloseOrder", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// 加载dialog回收
		LoadingDialog.dismissProgressDialog();
		if (null == result) {
			UiUtils.toastMessage(mContext, mContext.getString(R.string.common_network_timeout));
		} else {
			try {
				JSONObject resultJson = new JSONObject(result);
				if (resultJson.getString("ResultCode").equals("1000")) {
					// Removal happens before Message is read. If Message is missing, getString
					// throws after the item is gone, and the timeout toast is shown instead.
					mItems.remove(position);
					UiUtils.toastMessage(mContext, resultJson.getString("Message"));
				} else {
					UiUtils.toastMessage(mContext, resultJson.getString("Message"));
				}
			} catch (Exception e) {
				UiUtils.toastMessage(mContext, mContext.getString(R.string.common_network_timeout));
			}
		}
	}

}
