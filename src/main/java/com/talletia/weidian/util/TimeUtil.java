/*
 * Converts between epoch milliseconds and text, building a new formatter on each call.
 */
package com.talletia.weidian.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

	private final static String TAG = "TimeUtil";

	/**
	 * 时间戳获取时间，格式如下：
	 * yyyy/MM/dd HH:mm:ss
	 */
	public static String getDateTime(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
				Locale.CHINA);
		return sdf.format(date);
	}

	/**
	 * 时间戳转化为时分秒，格式如下：
	 * HH:mm:ss
	 */
	public static String getTime(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
		// With the zone set to UTC, a duration formats with no offset: 3723000 ms gives 01:02:03,
		// and spans of 24 hours or more wrap around.
		TimeZone timeZoneChina = TimeZone.getTimeZone("UTC");
		sdf.setTimeZone(timeZoneChina);
		return sdf.format(date);
	}

	/**
	 * 将时间字符串转化为毫秒，解析失败返回 0
	 */
	public static long getTime(String datetime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
				Locale.CHINA);
		long time = 0;
		try {
			// Parses in the device's default zone, so it inverts getDateTime(long) to the second
			// but not getTime(long).
			time = sdf.parse(datetime).getTime();
		} catch (ParseException e) {
			Log.e(TAG, e.toString());
		}
		return time;
	}
}
