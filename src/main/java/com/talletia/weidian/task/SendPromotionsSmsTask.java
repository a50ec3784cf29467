/*
 * Submits the first execute argument as mobilePhone in a "sendPromotionsSms" request through
 * HttpUtil.getHttpObject. It then sends code 84 with the reply or code 85 with null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class SendPromotionsSmsTask extends PublicAsyncTask
{
    public SendPromotionsSmsTask(Handler mhandler, Context mcontext)
    {
        this.mContext = mcontext;
        this.mHandler = mhandler;
    }
    
    @Override
    protected String doInBackground(String... args)
    {
        String result = null;
        try
        {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("mobilePhone", args[0]);
            result = HttpUtil.getHttpObject("sendPromotionsSms", hashMap, this.mContext);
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
        super.onPostExecute(result);
        // Success means any non-null reply; the reply's content is not checked here.
        if (result != null)
        {
            sendMessage(84, result, 0, 0);
        }
        else
        {
            sendMessage(85, null, 0, 0);
        }
    }
}
