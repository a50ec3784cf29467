/*
 * Gives the text it covers a fixed color and a text size set in dp. It draws no background.
 */
package com.talletia.weidian.ui.widget;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * 文字样式：设置文字颜色和字号（dip）。
 */
public class CustomBackgroundSpan extends MetricAffectingSpan {

	private final int mColor;
	private final int mTextSize;

	public CustomBackgroundSpan(int color, int textSize) {
		mColor = color;
		mTextSize = textSize;
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		// The size is in dp and is turned into pixels with the paint's density, e.g. 14 at density
		// 2 gives 28px.
		paint.setTextSize(mTextSize * paint.density);
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		// The size is applied both here and when measuring, so layout widths match the drawn text.
		updateMeasureState(paint);
		paint.setColor(mColor);
	}
}
