/*
 * Sends a wish id, liker id and isLike value to the WishPraise endpoint under Contents.URL_WISH.
 * The reply goes to the handler as code 269, or code 0 when the request returned null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class WishPraiseTask extends PublicAsyncTask {
    
    public WishPraiseTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }
    
    @Override
    protected String doInBackground(String... paras) {
        String respone = null;
        try {
            Map<String, Object> param = new HashMap<String, Object>();
            // Arguments are positional: wish id, liker id, then the isLike value, passed on as the
            // caller's string without checking.
            param.put("wishID", paras[0]);
            param.put("likerID", paras[1]);
            param.put("isLike", paras[2]);
          
            respone = HttpUtil.getHttp(Contents.URL_WISH + "/api/Wish/WishPraise", param);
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
                sendMessage(269, result, 0, 0);
            } catch (Exception e) {
                sendMessage(0, null, 0, 0);
            }
        }
    }
}
