/*
 * Requests the store background settings on a worker thread and reports the outcome to the Handler
 * given at construction. The request sends an empty parameter map. A failure is only logged under
 * TAG, so the result stays null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GainBackgroundInfoTask extends PublicAsyncTask {

    private static final String TAG = "GainBackgroundInfoTask";
    public GainBackgroundInfoTask(Context mContext, Handler mHandler) {
        super();
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            result = HttpUtil.getHttp("/StoreServer/StoreBackgroundSet/GainBackgroundInfo",
                    map);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // No reply, including one lost to an exception in doInBackground, maps to what 0 with a
        // null payload.
        if (result == null) {
            this.sendMessage(0, null, 0, 0);
        } else {
            try {
                JSONObject object = new JSONObject(result);
                String code = object.getString("ResultCode");
                // ResultCode "1000" gives 254 and any other code gives 255, and both pass the raw
                // string on. Invalid JSON or a missing ResultCode throws into the catch and
                // becomes 0.
                if (code.equals("1000")) {
                    this.sendMessage(
                            254, result, 0, 0);
                } else {
                    this.sendMessage(
                            255, result, 0, 0);

                }
            } catch (Exception e) {
                this.sendMessage(0, null, 0, 0);
            }
        }
    }
}
