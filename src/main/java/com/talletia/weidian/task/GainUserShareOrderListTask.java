/*
 * Fetches the first page of the user's share order list and classifies the reply by its ResultCode
 * field before passing it to sendMessage.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

//获取用户分享页面的订单列表
public class GainUserShareOrderListTask extends PublicAsyncTask {
    public GainUserShareOrderListTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... strings) {
        String result = null;// 返回的结果
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Page size and index are fixed, so only the first 20 orders are requested and later
			// pages are out of reach for this task.
			hashMap.put("pagesize", 20);
			hashMap.put("pageindex", 1);

            result = HttpUtil.getHttp("/OrderServer/Order/GainUserShareOrderList", hashMap);

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;

    }
    protected void onPostExecute(String result) {
        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else {
            try {
                JSONObject jo = new JSONObject(result);
                // A body that is not a JSON object or lacks ResultCode throws here and is reported
                // as code 0; any code other than 1000 gives 283 with the body attached.
                String resultCode = jo.getString("ResultCode");

				if (resultCode.equals("1000")) { // success
					sendMessage(282, result, 0, 0);
				} else {
					sendMessage(283, result, 0, 0);
				}

            } catch (Exception e) {
                sendMessage(0, null, 0, 0);
            }
        }
    };
}
