/*
 * Fetches the account balance on a worker thread with no parameters and hands the raw reply to the
 * Handler as what 541.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取我的账户余额
 */
public class GainFinanceBalance extends PublicAsyncTask {

    public GainFinanceBalance(Context mContext, Handler mHandler) {
        super();
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            result = HttpUtil.getHttp("/FinanceServer/Finance/GainFinanceBalance", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result, which is what doInBackground returns after any exception, is reported as
        // 0 with no payload.
        if (result == null) {
            this.sendMessage(0, null, 0, 0);
        } else {
            this.sendMessage(541, result, 0, 0);
        }
    }
}
