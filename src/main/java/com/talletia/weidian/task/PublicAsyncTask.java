/*
 * Base for the request tasks. Subclasses set mContext and mHandler, return the raw reply from
 * doInBackground, and report from onPostExecute through sendMessage, which queues a message on
 * mHandler.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

public class PublicAsyncTask extends AsyncTask<String, Void, String>{
	
	public Context mContext;
	public Handler mHandler;

	protected String doInBackground(String... params) {
		return null;
	}

	protected void onPostExecute(String result) {
	}
	
	// arg2 is also used as the send delay in milliseconds
	public void sendMessage(int msgid, Object obj, int arg1, int arg2) {
		// mHandler must be set before this call, or obtainMessage fails on null. Every call in
		// these tasks passes 0 for arg2, so messages are queued without delay.
		Message msg = mHandler.obtainMessage(msgid, arg1, arg2, obj);
		mHandler.sendMessageDelayed(msg, arg2);
	}

}
