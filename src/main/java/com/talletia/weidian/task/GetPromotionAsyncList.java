/*
 * Requests the promotion list through HttpUtil.getHttpObject with an empty parameter map, then
 * sends code 27 with the response or code 0 with null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetPromotionAsyncList extends PublicAsyncTask
{
    public GetPromotionAsyncList(Context c, Handler h)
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
            // The map stays empty, so any execute arguments are ignored by this task.
            result = HttpUtil.getHttpObject("getPromotionList", hashMap, this.mContext);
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

        // Null means the call returned nothing or an exception was caught in doInBackground.
        if (result == null)
        {
            sendMessage(0, null,0, 0);
        }
        else
        {
            sendMessage(27, result, 0, 0);
        }
    }
}
