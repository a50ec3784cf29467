/*
 * Process-wide singleton over the private "download" SharedPreferences file, with boolean and
 * string reads and writes. Each put commits synchronously, so the value is written when the call
 * returns. Booleans that were never stored read false; strings read null.
 */
package com.talletia.weidian.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 下载相关的设置：usercheck、backgrouddown、shownotify、downloadedversion、downloadedsize、installurl
 */
public class DownloadSharedPreferences {

	private static final String PRES_NAME = "download";

	private static DownloadSharedPreferences instance;

	private SharedPreferences sp;

	private DownloadSharedPreferences(Context context) {
		sp = context.getSharedPreferences(PRES_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized DownloadSharedPreferences getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the singleton never holds on to the activity that
			// first asked for it.
			instance = new DownloadSharedPreferences(context.getApplicationContext());
		}
		return instance;
	}

	public boolean getBooleanValue(String key) {
		return sp.getBoolean(key, false);
	}

	public void putBooleanValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * 没有该值时返回 null
	 */
	public String getStringValue(String key) {
		return sp.getString(key, null);
	}

	public void putStringValue(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
