/*
 * Converts characters outside the Basic Multilingual Plane into bracketed hex text for sending and
 * back again, then marks bracketed emoticon codes with image spans.
 */
package com.talletia.weidian.util;

import android.content.Context;
import android.text.SpannableString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具；系统 emoji 与服务器的编码文本互转，编码形如 [e]1f600[/e]；表情代码见 FaceConversionUtil
 */
public class StringUtils {

	/**
	 * One to six lowercase hex digits, matching Integer.toHexString output; tokens with uppercase
	 * hex stay as text.
	 */
	private static final Pattern SIGN_PATTERN = Pattern.compile("\\[e\\]([0-9a-f]{1,6})\\[/e\\]");

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 表情转成编码文本再发送
	 */
	public static String changeSign(String str) {
		// Walks the string by code point, e.g. U+1F600, stored as a surrogate pair, becomes
		// "[e]1f600[/e]"; null throws.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); ) {
			int cp = str.codePointAt(i);
			if (Character.isSupplementaryCodePoint(cp)) {
				sb.append("[e]").append(Integer.toHexString(cp)).append("[/e]");
			} else {
				// BMP characters, including a lone surrogate, are copied as a single char.
				sb.append((char) cp);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/**
	 * 编码文本还原为 emoji，表情代码显示为表情图片
	 */
	public static SpannableString getOrginSign(Context context, String str) {
		Matcher m = SIGN_PATTERN.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int cp = Integer.parseInt(m.group(1), 16);
			// Values above 0x10FFFF, e.g. "[e]ffffff[/e]", keep their original text.
			String face = Character.isValidCodePoint(cp) ? new String(Character.toChars(cp)) : m.group();
			// quoteReplacement keeps any "$" or "\" in the replacement literal.
			m.appendReplacement(sb, Matcher.quoteReplacement(face));
		}
		m.appendTail(sb);
		SpannableString spannable = new SpannableString(sb.toString());
		// Emoticon images are 20 dp square, converted to pixels.
		FaceConversionUtil.getInstace().setFaceSpans(context, spannable, ZteUtil.dip2px(context, 20));
		return spannable;
	}
}
