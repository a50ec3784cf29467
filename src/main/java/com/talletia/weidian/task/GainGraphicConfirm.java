/*
 * Requests a graphic verification from the server with no parameters on a worker thread, keeping
 * the context and Handler in fields inherited from PublicAsyncTask. It then passes the raw reply
 * on as what 680.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GainGraphicConfirm extends PublicAsyncTask{

    public GainGraphicConfirm(Context ctx, Handler handler) {
        super();
        this.mContext = ctx;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            result = HttpUtil.getHttp("/GraphicVerificationServer/GraphicVerification/GraphicConfirm", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Null means no reply was obtained, and it is reported as 0 with no payload.
        if (result == null) {
            this.sendMessage(0, null, 0, 0);
        } else {
            this.sendMessage(680, result, 0, 0);
        }
    }
}
