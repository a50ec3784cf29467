/*
 * Expands the grid to the full height of its rows so it can sit inside a scrolling parent without
 * scrolling itself.
 */
package com.talletia.weidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在列表行或ScrollView中的GridView：按全部内容的高度展开，自身不滚动。
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits the 30-bit size field of a measure spec. AT_MOST lets the
		// grid take the height of all its rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
