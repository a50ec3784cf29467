/*
 * Creates a wish on the service under Contents.URL_WISH. doInBackground maps eleven positional
 * arguments to named fields and sends them. onPostExecute forwards the reply to the handler as
 * code 267, or code 0 when the request returned null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class WishAddTask extends PublicAsyncTask {
    
    public WishAddTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }
    
    @Override
    protected String doInBackground(String... paras) {
        String respone = null;
        try {
            Map<String, Object> param = new HashMap<String, Object>();
            // Argument order is fixed: content, owner id, owner name, product id, product name,
            // price, images, old price, product image, detail URL, like goal. A shorter array
            // throws inside the try and the task reports code 0.
            param.put("wishContent", paras[0]);
            param.put("ownerID", paras[1]);
            param.put("ownerName", paras[2]);
            param.put("productID", paras[3]);
            param.put("productName", paras[4]);
            param.put("productPrice", paras[5]);
            param.put("images", paras[6]);
            param.put("productOldPrice", paras[7]);
            param.put("productImage", paras[8]);
            param.put("productDetailUrl", paras[9]);
            param.put("likeNumGoal", paras[10]);
            
            respone = HttpUtil.getHttp(Contents.URL_WISH + "/api/Wish/WishAdd", param);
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
                sendMessage(267, result, 0, 0);
            } catch (Exception e) {
                sendMessage(0, null, 0, 0);
            }
        }
    }
}
