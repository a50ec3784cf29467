/*
 * Fetches one wish's details by id from the service under Contents.URL_WISH. The reply goes to the
 * handler as code 266, or code 0 when the request returned null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class WishDetailTask extends PublicAsyncTask {
    
    public WishDetailTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }
    
    @Override
    protected String doInBackground(String... paras) {
        String respone = null;
        try {
            Map<String, Object> param = new HashMap<String, Object>();
            // paras[0] is the wish id; any extra arguments are ignored.
            param.put("wishID", paras[0]);
          
            respone = HttpUtil.getHttp(Contents.URL_WISH + "/api/Wish/WishDetail", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return respone;
    }

    @Override
    protected void onPostExecute(String result) {
        // Only null counts as failure here, so an empty string is still delivered as code 266.
        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else {
            try {
                sendMessage(266, result, 0, 0);
            } catch (Exception e) {
                sendMessage(0, null, 0, 0);
            }
        }
    }
}
