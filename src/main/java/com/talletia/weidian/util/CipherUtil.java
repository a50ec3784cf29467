/*
 * Encrypts and decrypts UTF-8 strings with AES in ECB mode with PKCS5 padding, carrying the
 * ciphertext as Base64 text. toKey wraps raw bytes as the key for both directions, so decrypt
 * reverses encrypt only when it is given the same key bytes.
 */
package com.talletia.weidian.util;

import com.talletia.weidian.pay.alipay.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {
	private static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";

	private static final String KEY_ALGORITHM = "AES";

	/**
	 * The byte length must be an AES key size (16, 24 or 32), or Cipher.init will throw.
	 */
	public static Key toKey(byte[] key) {
		Key secretKey = new SecretKeySpec(key, KEY_ALGORITHM);
		return secretKey;
	}


	public static String encrypt(String data, Key key) throws Exception {
		byte[] temp = data.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		temp = cipher.doFinal(temp);

		String res = Base64.encode(temp);
		return res;

	}

	public static String decrypt(String data, Key key) throws Exception {
		byte[] temp = Base64.decode(data);
		Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] res = cipher.doFinal(temp);
		return new String(res,"UTF-8");
	}

	public static void test()
	{
		try {
			// Each round trip builds a 24-character key from a constant string: first its first 24
			// characters, then its last 24, then its first 12 plus its last 12. The results are
			// discarded and only exceptions are printed.
			Key k = CipherUtil.toKey((Contents.URL_HTTP.substring(0, 24)).getBytes("UTF-8"));
			String temp = "pa_sid";
			temp=encrypt(temp,k);
			temp=decrypt(temp,k);
			k = CipherUtil.toKey((Contents.URL_HTTP.substring(Contents.URL_HTTP.length() -24)).getBytes("UTF-8"));
			temp = "pa_sellerid";
			temp=encrypt(temp,k);
			temp=decrypt(temp,k);
			k = CipherUtil.toKey((Contents.URL_HTTP.substring(0, 12)+Contents.URL_HTTP.substring(Contents.URL_HTTP.length() -12)).getBytes("UTF-8"));
			temp = "pa_rsa_private";
			temp=encrypt(temp,k);
			temp=decrypt(temp,k);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
