/*
 * Fetches the advert list for the brand area and passes the raw reply to the Handler as what 500.
 * When the request produced nothing, it sends what 0 with no payload instead.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 功能:获取品牌专区的广告列表
 */
public class GainBrandAdvertListTask extends PublicAsyncTask {

    public GainBrandAdvertListTask(Context mContext, Handler mHandler) {
        super();
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The type is fixed at "3" for every request, and execute arguments are ignored.
            map.put("type", "3");
            result = HttpUtil.getHttp(
                    "/ProductServer/Artivities/GainBrandAdvertList", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Only null counts as failure here, so an empty string would still be sent as 500.
        if (result == null) {
            this.sendMessage(0, null, 0, 0);
        } else {
            this.sendMessage(500, result, 0, 0);
        }
    }
}
