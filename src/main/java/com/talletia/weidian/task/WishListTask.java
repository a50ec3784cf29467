/*
 * Loads one page of an owner's wishes, asking for the page size held in the page field. Page "1"
 * is reported as code 265 and any other page as code 276, or code 0 when the request returned
 * null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class WishListTask extends PublicAsyncTask {
    /**
     * Sent as pageSize on every request; it stays 10 unless this field is changed.
     */
    int page = 10;
    /**
     * Written in doInBackground and read in onPostExecute to choose the reply code. With an empty
     * paras it stays "1", but the request never runs and the result is code 0.
     */
    String pageIndex = "1";
    
    public WishListTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }
    
    @Override
    protected String doInBackground(String... paras) {
        String respone = null;
        try {
            Map<String, Object> param = new HashMap<String, Object>();
            pageIndex = paras[0];
            param.put("pageIndex", paras[0]);
            param.put("pageSize", page);
            param.put("ownerID", paras[1]);
          
            respone = HttpUtil.getHttp(Contents.URL_WISH + "/api/Wish/WishList", param);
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
            try {
                
                // The comparison is on the exact string, so "01" counts as a later page and gets
                // 276.
                if (pageIndex.equals("1")) {
                    sendMessage(265, result, 0, 0);
                } else {
                    sendMessage(276, result, 0, 0);
                }
            } catch (Exception e) {
                sendMessage(0, null, 0, 0);
            }
        }
    }
}
