/*
 * Sends the app-start request to a fixed path with HttpUtil.getHttp and origin set to "1", then
 * prints the reply to standard output. A non-null reply goes to the handler as code 222; a null
 * reply sends no message at all.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class InitAppTask extends PublicAsyncTask
{
    public InitAppTask(Context c, Handler h)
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
            hashMap.put("origin", "1");
            result = HttpUtil.getHttp("/SoapApiServer/AppStart/InitApp", hashMap);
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
        System.out.println("InitAppTask=" + result);
        // Callers waiting on this task get no failure notice, because only success is reported.
        if (result != null)
        {
            try
            {
                // Any exception from sendMessage is discarded, so at most one message is sent.
                sendMessage(222, result, 0, 0);
            }
            catch (Exception e)
            {
            }
        }
    }
}
