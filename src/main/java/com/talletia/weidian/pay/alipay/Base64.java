/*
 * Wraps Android's Base64 with the NO_WRAP flag, so encoded text has no line breaks. Malformed
 * input makes decode throw IllegalArgumentException.
 */
package com.talletia.weidian.pay.alipay;

/**
 * Base64 编解码（不换行）
 */
public final class Base64 {

	public static String encode(byte[] binaryData) {
		return android.util.Base64.encodeToString(binaryData, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String encoded) {
		return android.util.Base64.decode(encoded, android.util.Base64.NO_WRAP);
	}
}
