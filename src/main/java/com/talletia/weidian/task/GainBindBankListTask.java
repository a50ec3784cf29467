/*
 * Fetches the list of bound bank cards with an empty parameter map and forwards the raw reply to
 * the Handler as what 400, without checking ResultCode. An error in the request is logged under
 * TAG and leaves the result null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GainBindBankListTask extends PublicAsyncTask {

    private static final String TAG = "GainBindBankListTask";
    public GainBindBankListTask(Context mContext, Handler mHandler) {
        super();
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            result = HttpUtil.getHttp("/FinanceServer/Verify/GainBindBankList",
                    map);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The whole reply is logged at debug level before it is dispatched.
        Log.d(TAG,"result = " + result);
        // A null or empty reply becomes what 0 with no payload, and any exception thrown while
        // sending also falls back to 0.
        if (TextUtils.isEmpty(result)) {
            this.sendMessage(0, null, 0, 0);
        }else{
            try {
                sendMessage(400, result, 0, 0);
            }catch (Exception e){
                this.sendMessage(0, null, 0, 0);
            }
        }
    }
}
