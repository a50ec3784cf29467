/*
 * Loads one page of the user's orders by status and closes LoadingDialog's progress dialog through
 * its static method before passing the raw reply to the Handler. It sends what 258, the same code
 * GainBuyerOrderTask uses, so a Handler receiving both cannot tell them apart by code alone.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取我的订单
 */
public class GainMyOrderTask extends PublicAsyncTask{

    public GainMyOrderTask(Context mContext, Handler mHandler) {
        super();
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Expects page index, page size and order status as the three execute arguments.
            map.put("pageindex", params[0]);
            map.put("pagesize", params[1]);
            map.put("orderStatus", params[2]);
            result = HttpUtil.getHttp("/OrderServer/Order/GainMyOrder", map);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // The dismiss call runs before the null check, so it happens on both the success path and
        // the failure path.
        LoadingDialog.dismissProgressDialog();
        if (result == null) {
            this.sendMessage(0, null, 0, 0);
        } else {
            try {

                this.sendMessage(258, result, 0, 0);
            }
            catch (Exception e) {
                this.sendMessage(0, null, 0, 0);
            }
        }
    }
}
