/*
 * Deletes a phone order through the finance server, using param[0] as orderNo. It posts code 2280
 * with the response text, or code 0 when the request produced nothing.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class DeletePhoneOrderTask extends PublicAsyncTask {

    public DeletePhoneOrderTask(Context context, Handler mHandler) {
        this.mContext = context;
        this.mHandler = mHandler;
    }

    @Override
    protected String doInBackground(String... param) {
        String result = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The key is orderNo with a capital N, unlike the orderno key the order-server tasks
            // use.
            map.put("orderNo", param[0]);
            result = HttpUtil.getHttp("/FinanceServer/FinanceOrder/DelPhoneOrderByNo", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null covers both a thrown request and a missing argument.
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (null == result) {
                sendMessage(0, null, 0, 0);
            } else {
                System.out.println("onPostExecute=DELETEPHONEORDER_RESULT");
                sendMessage(2280, result, 0, 0);
            }
        } catch (Exception e) {
            sendMessage(0, null, 0, 0);
        }
    }
}
