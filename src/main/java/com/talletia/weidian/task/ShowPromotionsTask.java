/*
 * Requests one promotion by the id in the first execute argument, sent as promotionId through
 * HttpUtil.getHttpObject under "showPromotions". It then reports code 118 with the reply or code
 * 119 with null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class ShowPromotionsTask extends PublicAsyncTask
{
    public ShowPromotionsTask(Context ctx, Handler handler)
    {
        this.mContext = ctx;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... args)
    {
        String result = null;
        try
        {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("promotionId", args[0]);
            result = HttpUtil.getHttpObject("showPromotions", hashMap, this.mContext);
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
        // Null also results from an exception caught in doInBackground, for example when no
        // argument is passed.
        if (result != null)
        {
            sendMessage(118, result,0, 0);
        }
        else
        {
            sendMessage(119, null, 0, 0);
        }
    }

}
