/*
 * Submits a bank-binding check made of a record id and a verification amount, then forwards the
 * reply to the handler. The reply goes out as code 403, or code 0 when it is null or empty.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class ValidBindBankTask extends PublicAsyncTask{
    
    /**
     * Tag under which doInBackground logs caught exceptions.
     */
    private static final String TAG = "ValidBindBankTask";
    
    public ValidBindBankTask(Context context , Handler handler){
        mContext = context ;
        mHandler =  handler ;
    }
    
    @Override
    protected String doInBackground(String... paras) {
        String respone = null;
        try {
            Map<String, Object> param = new HashMap<String, Object>();
            // paras[0] is sent as id and paras[1] as validMoney. With fewer than two entries, the
            // index error is caught and logged under TAG, and the result stays null.
            param.put("id", paras[0]);
            param.put("validMoney", paras[1]);
            respone = HttpUtil.getHttp("/FinanceServer/Verify/ValidBindBank", param);
            
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return respone;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if(TextUtils.isEmpty(result)){
            sendMessage(0, null, 0, 0);
        } else {
            try {
                sendMessage(403, result, 0, 0);
            } catch (Exception e) {
                sendMessage(0, null, 0, 0);
            }
        }
    }

}
