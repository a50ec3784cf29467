/*
 * Tests whether a string is a signed decimal number; null, "1.", ".5" and "+1" all fail.
 */
package com.talletia.weidian.util;

/**
 * 数字校验
 */
public class DoubleUtils {

	/**
	 * 是否为实数，如 "12"、"-0.5"
	 */
	public static boolean isRealNumber(String str) {
		return str != null && str.matches("^-?\\d+(\\.\\d+)?$");
	}
}
