/*
 * Requests one page of brand-recommended products and forwards the raw reply to the Handler as
 * what 503, or what 0 when no reply was obtained.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GainBrandRecommendProductTask extends PublicAsyncTask {

    public GainBrandRecommendProductTask(Context mContext, Handler mHandler) {
        super();
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Callers pass the page index and then the page size; for example, execute("1", "20")
            // asks for the first page of 20. With fewer than two arguments the call throws inside
            // the try, so the result stays null and the Handler gets 0.
            map.put("pageindex", params[0]);
            map.put("pagesize", params[1]);
            result = HttpUtil.getHttp("/ProductServer/Product/GainBrandRecommendProduct", map);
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
            this.sendMessage(503, result, 0, 0);
        }
    }
}
