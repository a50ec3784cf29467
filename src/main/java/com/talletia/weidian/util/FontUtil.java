/*
 * Applies a typeface from the assets to a view tree. Each typeface is cached by asset path in a
 * static map, so a path that loads successfully is read from assets only once. setFont walks
 * ViewGroups recursively and sets the font on every TextView it reaches.
 */
package com.talletia.weidian.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

/**
 * 设置 assets 中的字体；字体加载一次后缓存
 */
public class FontUtil {

	private static final HashMap<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

	/**
	 * A failed load returns null and caches nothing, so the next call tries again.
	 */
	private static synchronized Typeface getTypeface(Context context, String fontPath) {
		Typeface tf = sTypefaces.get(fontPath);
		if (tf == null) {
			try {
				// Uses the application context's assets, so the cache holds no reference to the
				// passed context.
				tf = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontPath);
				sTypefaces.put(fontPath, tf);
			} catch (Exception e) {
				return null;
			}
		}
		return tf;
	}

	/**
	 * TextView（含 Button、EditText）设置字体，ViewGroup 则递归设置其子控件
	 */
	public static void setFont(View v, Context context, String fontPath) {
		// Views that are neither a TextView nor a ViewGroup are ignored.
		if (v instanceof TextView) {
			Typeface tf = getTypeface(context, fontPath);
			if (tf != null) {
				((TextView) v).setTypeface(tf);
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				setFont(group.getChildAt(i), context, fontPath);
			}
		}
	}

	/**
	 * 递归设置 root 下全部文字控件的字体
	 */
	public static void changeFonts(ViewGroup root, Activity act, String fontPath) {
		setFont(root, act, fontPath);
	}
}
