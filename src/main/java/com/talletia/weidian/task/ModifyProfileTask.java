/*
 * Posts profile changes to a fixed path with HttpUtil.getHttp: passport, gender, birthday, income
 * range and nickname, from execute arguments 0 to 4 in that order. Unlike the sibling tasks it
 * extends AsyncTask directly and builds the handler message itself: code 96 with the reply, or
 * code 0 with null.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class ModifyProfileTask extends AsyncTask<String, Void, String>
{
    private Context mContext;

    private Handler mHandler;

    public ModifyProfileTask(Context ctx, Handler handler)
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
            // With fewer than five arguments the puts below throw, and the empty catch leaves
            // result null with no log.
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("passport", args[0]);
            hashMap.put("gender", args[1]);
            hashMap.put("birthday", args[2]);
            hashMap.put("incomeRange", args[3]);
            hashMap.put("nickname", args[4]);
            result = HttpUtil.getHttp("/StoreServer/StoreMasterInfo/ModifyProfile", hashMap);
        }
        catch (Exception e)
        {
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);

        // 通知UI线程
        Message msg = mHandler.obtainMessage();
        if (result == null)
        {
            msg.what = 0;
        }
        else
        {
            msg.what = 96;

        }
        // On failure obj is null, which matches what sendMessage-based tasks pass for code 0.
        msg.obj = result;
        msg.arg1 = 0;
        msg.arg2 = 0;
        // A zero delay queues the message right away on the handler's thread.
        mHandler.sendMessageDelayed(msg, 0);
    }
}
