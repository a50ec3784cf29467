/*
 * Adds a wish with a title, content and an images JSON string, then posts code 212 to the handler.
 * The code is the same whether or not a reply arrived. obj holds the reply, or null when the
 * request failed, so obj is the only signal of success.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

/**
 * 添加带图片的心愿
 * 
 */
public class AddWishingWithImagesTask extends AsyncTask<String, Void, String> {

    Context context = null;
    Handler handler = null;

    public AddWishingWithImagesTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> mHashMap = new HashMap<String, Object>();
            mHashMap.put("Title", params[0]);
            mHashMap.put("Content", params[1]);
            // params[2] is passed through as the images JSON string without parsing.
            mHashMap.put("imagesJson", params[2]);
            result = HttpUtil.getHttp(
                    "/WishingWallServer/Wish/AddWishingWithImages", mHashMap);


        } catch (Exception e) {
            // result keeps its initial null after an exception, since it is assigned only when
            // getHttp returns.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        final Message pmsg = handler.obtainMessage();
            // Set without any check on result, so success and failure share this code.
            pmsg.what = 212;
        pmsg.obj = result;

        pmsg.arg1 = 0;
        pmsg.arg2 = 0;
        handler.sendMessageDelayed(pmsg, 0);
    }

}
