/*
 * Base for the request threads: subclass constructors set mContext and mHandler, and their run()
 * calls sendMessage to hand results to the Handler; callers start() them so the request runs off
 * the calling thread.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class PublicThread extends Thread {

	public Context mContext;
	public Handler mHandler;

	/**
	 * arg2 is stored on the message and also used as the delay in milliseconds; mHandler must be
	 * set first, since it is dereferenced here.
	 */
	public void sendMessage(int what, Object obj, int arg1, int arg2) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		mHandler.sendMessageDelayed(msg, arg2);
	}
}
