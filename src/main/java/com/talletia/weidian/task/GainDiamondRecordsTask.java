/*
 * Requests a page of gem income and expense records from the finance server and sends the raw
 * reply to the Handler as what 404, or 0 when nothing came back.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 功能:获取宝石收支明细
 */
public class GainDiamondRecordsTask extends PublicAsyncTask {
    public GainDiamondRecordsTask(Context mContext, Handler mHandler) {
        super();
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The argument order is sequence, page index, page size, sort. This differs from
            // GainFinanceRecordsTask, where sequence comes last. A caller passing fewer than four
            // arguments gets a null result and therefore what 0.
            map.put("sequence",params[0]);
            map.put("pageindex", params[1]);
            map.put("pagesize", params[2]);
            map.put("sort", params[3]);
            result = HttpUtil.getHttp("/FinanceServer/Finance/GainGemRevenueRecords", map);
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
            this.sendMessage(404, result, 0, 0);
        }
    }
}
