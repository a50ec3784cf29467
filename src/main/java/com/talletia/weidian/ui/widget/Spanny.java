/*
 * Builds styled text by appending pieces, each covered by its own span. append returns this, so
 * calls chain.
 */
package com.talletia.weidian.ui.widget;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * 可连续追加带样式文字的SpannableStringBuilder。
 */
public class Spanny extends SpannableStringBuilder {

	public Spanny(CharSequence text, Object span) {
		append(text, span);
	}

	public Spanny append(CharSequence text, Object span) {
		int start = length();
		append(text);
		// The span is exclusive on both ends, so text appended later is not covered by it.
		setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this;
	}
}
