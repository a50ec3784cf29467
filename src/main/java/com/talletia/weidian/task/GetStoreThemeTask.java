/*
 * Loads the theme list from a fixed store-server path with HttpUtil.getHttp, then parses the reply
 * as JSON on the UI thread and routes by its ResultCode field. A ResultCode of "1000" gives code
 * 45 and any other value gives code 46, both with the raw text. Null, empty or unparsable replies
 * give code 0 with null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetStoreThemeTask extends PublicAsyncTask
{

    public GetStoreThemeTask(Context ctx, Handler handler)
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
            result = HttpUtil.getHttp("/StoreServer/GetTheme/GainThemeList", hashMap);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    protected void onPostExecute(String result)
    {
        // An empty reply is caught here, before JSONObject would throw on it.
        if (result == null || result.length() < 1)
        {
            this.sendMessage(0, null, 0, 0);
        }
        else
        {
        	try
            {
        		JSONObject obj = new JSONObject(result);
                // getString throws if the key is missing, which lands in the catch and sends code
                // 0.
                String code = obj.getString("ResultCode");
        		
                if(code.equals("1000"))
                {
                	sendMessage(45, result, 0, 0);
                }else
                {
                	// Code 46 still carries the full reply text, unlike the code 0 failures.
                	sendMessage(46, result, 0, 0);
                }
            }
            catch (Exception e)
            {
            	this.sendMessage(0, null, 0, 0);
            }
        }

    }
}
