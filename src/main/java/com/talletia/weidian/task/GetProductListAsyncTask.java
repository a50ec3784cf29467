/*
 * Fetches a store's product list in the background with HttpUtil.getHttpObject under the
 * "GetProductList" name. It then reports on the UI thread through the inherited sendMessage: code
 * 16 with the response text, or code 1016 with null. Callers pass the store id and the sort value
 * as the first two execute arguments.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class GetProductListAsyncTask extends PublicAsyncTask
{
   
    public GetProductListAsyncTask(Handler mhandler, Context mcontext)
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
            // With fewer than two arguments this throws; the catch below turns that into a null
            // result and so into code 1016.
            hashMap.put("storeid", args[0]);
            hashMap.put("sort",args[1]);
            result = HttpUtil.getHttpObject("GetProductList", hashMap, this.mContext);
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
        if (result != null)
        {
            sendMessage(16, result,0, 0);
        }
        else
        {
            sendMessage(1016, null, 0, 0);
        }
    }

}
