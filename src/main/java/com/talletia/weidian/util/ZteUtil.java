/*
 * General static helpers for dp and pixel conversion, two-decimal money strings, package version
 * lookup, MD5 hex digests, mainland mobile number checks, network state and toasts. Several
 * methods only forward to another method under a different name.
 */
package com.talletia.weidian.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具：尺寸换算、金额格式、版本号、MD5、手机号校验
 */
public class ZteUtil {

	/**
	 * dip 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px 转 dip
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds like dip2px: 45 px at density 3 gives 15 + 0.5, truncated to 15.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 金额保留两位小数，如 "-1" 得 "-1.00"；不是数字时原样返回
	 */
	public static String getUnitMoney(String money) {
		try {
			// Null or unparsable input, e.g. "abc", is returned as given; "2.5" gives "2.50".
			return getUnitMoney(Double.parseDouble(money));
		} catch (Exception e) {
			return money;
		}
	}

	public static String getUnitMoney(float money) {
		// Widening exposes the float's binary error, e.g. 0.1f becomes 0.10000000149, which still
		// prints as "0.10".
		return getUnitMoney((double) money);
	}

	public static String getUnitMoney(double money) {
		// Locale.US keeps the dot as the decimal separator whatever the device locale.
		return String.format(Locale.US, "%.2f", money);
	}

	/**
	 * 版本号 versionCode，失败时返回 "Unknown"
	 */
	public static String getVersionCode(Context context) {
		try {
			// versionCode is returned as text; any failure gives "Unknown".
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			return "Unknown";
		}
	}

	public static String GetVersionCode(Context context) {
		return getVersionCode(context);
	}

	/**
	 * 版本名 versionName
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 32 位小写 MD5
	 */
	public static String stringToMD5(String string) {
		try {
			// Hashes the UTF-8 bytes; 16 digest bytes give 32 hex characters, and a null string
			// ends in the catch, which returns null.
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Masking with 0xff maps negative bytes to 0–255 so each prints as exactly two hex
				// digits, e.g. -1 gives "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 11 位大陆手机号
	 */
	public static boolean isPhoneValid(String phone) {
		// Eleven digits: 1, then 3 to 9, then nine more, e.g. "13800000001"; spaces or a country
		// code fail.
		return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
	}

	public static boolean isPhoneNumberValid(String phone) {
		return isPhoneValid(phone);
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}
}
