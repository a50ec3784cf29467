/*
 * Encrypts the content with a key that CipherUtil builds from the UTF-8 bytes of the key string.
 */
package com.talletia.weidian.util;

/**
 * AES 加密（AES/ECB/PKCS5Padding，结果 Base64）
 */
public class AESUtil {

	public static String Encrypt(String content, String key) throws Exception {
		return CipherUtil.encrypt(content, CipherUtil.toKey(key.getBytes("UTF-8")));
	}
}
