/*
 * Installs itself as the process-wide uncaught exception handler. init remembers the handler that
 * was installed before and registers this one. On a crash it logs the thread name and stack trace,
 * then passes the exception to the remembered handler, if there is one.
 */
package com.talletia.weidian.util;

import android.content.Context;
import android.util.Log;

/**
 * 全局异常捕获：记录崩溃信息后交给系统默认处理
 */
public class WeiHandler implements Thread.UncaughtExceptionHandler {

	private final static String TAG = "WeiHandler";

	private static WeiHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private WeiHandler() {
	}

	public static synchronized WeiHandler getInstance() {
		if (instance == null) {
			instance = new WeiHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// 重复 init 时不把自己当作默认处理器
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaughtException in " + thread.getName(), ex);
		// With no earlier handler the exception is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
