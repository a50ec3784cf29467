/*
 * Encodes a string's UTF-8 bytes as single-line Base64 with no line breaks, and returns null if
 * UTF-8 is unsupported.
 */
package com.talletia.weidian.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 编码（UTF-8）
 */
public class Base64Util {

	public static String encodeStr(String str) {
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
