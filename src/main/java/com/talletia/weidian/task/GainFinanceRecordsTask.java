/*
 * Requests a page of finance transaction records and forwards the raw reply to the Handler as what
 * 305, or 0 when no reply came back.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 理财交易记录
 */
public class GainFinanceRecordsTask extends PublicAsyncTask {

	public GainFinanceRecordsTask(Context mContext, Handler mHandler) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Expects page index, page size, sort and sequence in that order, as in execute("1",
			// "10", sort, sequence). Fewer than four arguments leave the result null.
			map.put("pageindex", params[0]);
			map.put("pagesize", params[1]);
			map.put("sort",params[2]);
			map.put("sequence",params[3]);
			// type "0" and dir_type "2" are fixed for every request, whatever the caller passes.
			map.put("type", "0");
			map.put("dir_type", "2");
			result = HttpUtil.getHttp(Contents.URL_FINANCE_INDEX + "/FinanceServer/Finance/GainFinanceRecords", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			this.sendMessage(0, null, 0, 0);
		} else {
			this.sendMessage(305, result, 0, 0);
		}
	}
}
