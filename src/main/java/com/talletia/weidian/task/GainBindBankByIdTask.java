/*
 * Looks up one bound bank card by id on a background thread and hands the raw reply to the
 * Handler. Unlike the ResultCode-checking tasks here, this one never inspects the reply: any
 * non-empty string is sent as what 401.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GainBindBankByIdTask extends PublicAsyncTask {

    private static final String TAG = "GainBindBankByIdTask";
    public GainBindBankByIdTask(Context mContext, Handler mHandler) {
        super();
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The caller must pass the id as the first execute argument. With none, params[0]
            // throws, the catch logs it and the result stays null, which later becomes what 0.
            map.put("id",params[0]);
            result = HttpUtil.getHttp("/FinanceServer/Verify/GainBindBankById",
                    map);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // TextUtils.isEmpty treats both null and "" as failure.
        if (TextUtils.isEmpty(result)) {
            this.sendMessage(0, null, 0, 0);
        }else{
            try {
                sendMessage(401, result, 0, 0);
            }catch (Exception e){
                this.sendMessage(0, null, 0, 0);
            }
        }
    }
}
