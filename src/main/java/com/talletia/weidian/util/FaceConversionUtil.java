/*
 * Turns bracketed emoticon codes in text into drawable images. A lazily created singleton reads a
 * comma-separated table from the "emoji" asset into a code-to-name map and an ordered code list.
 * setFaceSpans loads that table if needed, scans text for bracketed tokens, resolves each name to
 * a drawable resource id and replaces the text's earlier image spans with new ones.
 */
package com.talletia.weidian.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：assets/emoji 每行 "图片名,[表情代码]"，文本里的表情代码显示为表情图片
 */
public class FaceConversionUtil {

	private final static String TAG = "FaceConversionUtil";

	/**
	 * Matches a bracketed token with no inner brackets, so in "[[a]]" only "[a]" is found.
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static FaceConversionUtil mFaceConversionUtil;

	// 表情代码 -> 图片名
	private final HashMap<String, String> emojiMap = new HashMap<String, String>();
	private final List<String> faceCodes = new ArrayList<String>();

	/**
	 * The table stays empty until getFileText runs.
	 */
	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 读取表情表
	 */
	public synchronized void getFileText(Context context) {
		// A non-empty list means the table is loaded; if the asset is missing or has no usable
		// lines, every call reads it again.
		if (!faceCodes.isEmpty()) {
			return;
		}
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji"), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// A line must hold exactly one comma, e.g. "smile,[smile]" maps code "[smile]" to
				// drawable name "smile". A repeated code replaces its map entry but is added to
				// the list again.
				String[] item = line.trim().split(",");
				if (item.length == 2) {
					emojiMap.put(item[1], item[0]);
					faceCodes.add(item[1]);
				}
			}
			br.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Returns the internal list itself, in file order.
	 */
	public synchronized List<String> getFaceCodes() {
		return faceCodes;
	}

	/**
	 * 表情代码对应的图片资源，没有时为 0
	 */
	public synchronized int getFaceResId(Context context, String code) {
		String name = emojiMap.get(code);
		if (name == null) {
			return 0;
		}
		// Looks the name up among the app's drawable resources; an unknown name also gives 0.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * 把文本中的表情代码显示为 size 大小的表情图片
	 */
	public void setFaceSpans(Context context, Spannable text, int size) {
		// Loads the table on first use, so callers need not call getFileText beforehand.
		getFileText(context);
		// Old image spans are removed first so that running this again on the same text does not
		// stack images.
		for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
			text.removeSpan(span);
		}
		Matcher m = FACE_PATTERN.matcher(text);
		while (m.find()) {
			// Tokens not in the table stay as plain text.
			int resId = getFaceResId(context, m.group());
			if (resId != 0) {
				Drawable d = context.getResources().getDrawable(resId);
				// size is in pixels and the image is square.
				d.setBounds(0, 0, size, size);
				text.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
