/*
 * Uploads the device info string from the first execute argument under the key device_info, using
 * HttpUtil.getHttpObject with "sendDeviceInfo". It then reports code 95 with the reply or code 96
 * with null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class SendDeviceInfoTask extends PublicAsyncTask
{
    public SendDeviceInfoTask(Handler mhandler, Context mcontext)
    {
        this.mContext = mcontext;
        this.mHandler = mhandler;
    }
    
    String mdeinfo = null;
    /**
     * Request parameter key under which the device info string is sent.
     */
    private static final String DEVICEINFO = "device_info";
    
    @Override
    protected String doInBackground(String... args)
    {
        String result = null;
        try
        {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put(DEVICEINFO, args[0]);
            result = HttpUtil.getHttpObject("sendDeviceInfo", hashMap, this.mContext);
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
        
        // A missing argument and a failed call both lead to code 96.
        if (result == null)
        {
            sendMessage(96, null, 0, 0);
        }
        else
        {
            sendMessage(95, result, 0, 0);
        }
    }
}
