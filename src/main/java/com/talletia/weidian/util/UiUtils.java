/*
 * Shows short or custom-length toasts and converts density-independent pixels to pixels using the
 * display density.
 */
package com.talletia.weidian.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示与尺寸工具
 */
public class UiUtils {

	public static void toastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toastMessage(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
