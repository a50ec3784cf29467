/*
 * Fetches earlier private messages exchanged with another store and reports the outcome to the
 * Handler according to the reply's ResultCode. The arguments are the other party's store id, the
 * number to load and the local date, in that order. A missing argument leaves the result null and
 * ends in what 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class GainHistoryMessageTask extends PublicAsyncTask {

    public GainHistoryMessageTask(Context mContext, Handler mHandler) {
        super();
        this.mContext = mContext;
        this.mHandler = mHandler;
    }
    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("toStoreId", params[0]);//對方的經營帳號
            // The page is fixed at "1" for every call, and only PageCount and historyDate vary
            // with the caller.
            map.put("PageIndex", "1");//頁碼
            map.put("PageCount", params[1]);
            new Date();
            map.put("historyDate", params[2]);//用戶本地時間
            result = HttpUtil.getHttp("/PrivateMessage/PrivateMessageManager/GainHistoryMessage", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result == null) {
            this.sendMessage(0, null, 0, 0);
        } else {
            try {
                JSONObject js = new JSONObject(result);
                String code = js.getString("ResultCode");
                // "1000" yields 2260 and any other code yields 2261, both with the raw JSON.
                // Invalid JSON or a missing ResultCode becomes 0.
                if (code.equals("1000")) {
                    this.sendMessage(2260, result, 0, 0);
                } else {
                    this.sendMessage(2261, result, 0, 0);
                }
            } catch (Exception e) {
                this.sendMessage(0, null, 0, 0);
            }
        }
    }
}
