/*
 * Requests promotion share data with no parameters through HttpUtil.getHttpObject under
 * "getPromotionsShare". On the UI thread it then sends code 82 with the response text or code 83
 * with null. Its constructor takes the Handler before the Context, unlike several sibling tasks.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetPromotionsShareTask extends PublicAsyncTask
{
    public GetPromotionsShareTask(Handler mhandler, Context mcontext)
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
            result = HttpUtil.getHttpObject("getPromotionsShare", hashMap, this.mContext);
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
        // Any non-null text counts as success here, even an empty string.
        if (result != null)
        {
            sendMessage(82, result,0, 0);
        }
        else
        {
            sendMessage(83, null, 0, 0);
        }
    }
}
