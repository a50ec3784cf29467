/*
 * Turns the horizontal pager into a vertical one. Touch coordinates are swapped between the axes
 * before the base pager sees them, so vertical swipes turn pages. A page transformer moves each
 * page from its horizontal slot to a vertical one.
 */
package com.talletia.weidian.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直方向翻页的ViewPager：页面上下切换，手势的上下滑动当作左右滑动处理。
 */
public class DirectionalViewPager extends ViewPager {

	public DirectionalViewPager(Context context) {
		this(context, null);
	}

	public DirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
		// For each page, a translationX of -width×position cancels the pager's horizontal offset,
		// and a translationY of height×position places the page that many screens down. Position 1
		// is one screen below.
		setPageTransformer(true, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// 抵消水平滑动，改为竖直平移
				page.setTranslationX(page.getWidth() * -position);
				page.setTranslationY(page.getHeight() * position);
			}
		});
	}

	private MotionEvent swapXY(MotionEvent ev) {
		float w = getWidth();
		float h = getHeight();
		// The event is changed in place, and each axis is rescaled to the other axis's length,
		// e.g. on 1080x1920 a touch at (1080, 0) becomes (0, 1920).
		ev.setLocation(ev.getY() / h * w, ev.getX() / w * h);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// The event is swapped back so that, when it is not intercepted, child views get their own
		// coordinates.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}
}
