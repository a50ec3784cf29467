/*
 * Requests the TodayRecommed product endpoint and reports the reply through the inherited handler.
 * Code 103 carries the raw response, and code 0 with no payload means the request produced null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

//获取推荐商品
public class TodayRecommedV4Task extends PublicAsyncTask {
    public TodayRecommedV4Task(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }
    
    @Override
    protected String doInBackground(String... paras) {
        String respone = null;
        try {
            Map<String, Object> param = new HashMap<String, Object>();

            // key: pageindex, pagesize
            if (2 == paras.length) {
                param.put("pageindex", paras[0]);
                param.put("pagesize", paras[1]);
            }

            respone = HttpUtil.getHttp("/ProductServer/Product/TodayRecommed", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return respone;
    }
    
    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else {
            sendMessage(103, result, 0, 0);
        }
    }
}
