/*
 * Issues a withdraw-cash request with no parameters through HttpUtil.getHttpObject, then sends
 * code 135 with the reply or code 136 with null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class WithdrawCashAsyncTask extends PublicAsyncTask
{
    public WithdrawCashAsyncTask(Context c, Handler h)
    {
        this.mContext = c;
        this.mHandler = h;
    }
    
    @Override
    protected String doInBackground(String... args)
    {
        String result = null;
        try
        {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            result = HttpUtil.getHttpObject("/StoreServer/Store/WithdrawCash", hashMap, this.mContext);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    @Override
    protected void onPostExecute(String result)
    {

        // Null comes from either no reply or an exception caught in doInBackground; no other
        // failure case is checked.
        if (result == null)
        {
            sendMessage(136, null,0, 0);
        }
        else
        {
            sendMessage(135, result, 0, 0);
        }
    }
}
