/*
 * Formats millisecond timestamps as date strings in the Chinese locale and parses them back. Each
 * call builds its own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.talletia.weidian.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class MUtil {

	private final static String TAG = "MUtil";

	/**
	 * 请求时间戳，格式 yyyyMMddHHmmss
	 */
	public static String getTimeStamp() {
		// Fourteen digits, from year down to second, in the device's default time zone.
		return getStringTime(System.currentTimeMillis(), "yyyyMMddHHmmss");
	}

	/**
	 * 日期，格式 yyyy-MM-dd
	 */
	public static String getStringDate(long time) {
		return getStringTime(time, "yyyy-MM-dd");
	}

	/**
	 * 日期，格式 yyyy-MM-dd
	 */
	public static String getStringTime(long time) {
		// Gives the same output as getStringDate: no time of day.
		return getStringTime(time, "yyyy-MM-dd");
	}

	public static String getStringTime(long time, String pattern) {
		// An invalid pattern throws IllegalArgumentException.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
		return sdf.format(new Date(time));
	}

	/**
	 * 当前月份，格式 yyyy-MM
	 */
	public static String getStringMonth() {
		return getStringTime(System.currentTimeMillis(), "yyyy-MM");
	}

	/**
	 * 按格式解析日期，解析失败返回当前时间
	 */
	public static Date strDate2ObjDate(String pattern, String date) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
		try {
			// Parsing is lenient and ignores text after the matched part; a null date throws
			// NullPointerException, which this catch does not handle.
			return sdf.parse(date);
		} catch (ParseException e) {
			Log.e(TAG, e.toString());
			// A failed parse looks to callers like the present moment; only the log shows the
			// difference.
			return new Date();
		}
	}
}
