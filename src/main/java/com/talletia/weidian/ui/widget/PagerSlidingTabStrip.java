/*
 * Shows a scrolling row of text tabs, one per page of a ViewPager, above a thin underline, with an
 * indicator bar under the current tab. setViewPager builds the tabs from the adapter's page titles
 * and installs a page-change listener. Scrolling moves the indicator and redraws. Selecting a page
 * recolors the tabs. Style setters either restyle every tab through updateTabs or only redraw.
 */
package com.talletia.weidian.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager上方的标签条：每页一个标题，点击切换页面，底部的指示线跟随滑动。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabsContainer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mPager;
	/**
	 * The page on the left during a scroll. With mCurrentOffset, it gives how far the scroll has
	 * moved toward the next page.
	 */
	private int mCurrentPosition;
	private float mCurrentOffset;
	private int mSelectedPosition;

	/**
	 * Starts as 14 sp and is turned into pixels in the constructor. setTextSize takes pixels.
	 */
	private int mTextSize = 14;
	private int mTextColor = 0xFF666666;
	private int mSelectedTextColor = Color.RED;
	private int mIndicatorColor = Color.RED;
	private int mIndicatorHeight = 4;
	private int mUnderlineColor = 0x1A000000;
	private int mUnderlineHeight = 1;
	private int mTabBackground = 0;
	private int mTabPadding = 24;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport stretches the tabs container to the strip's width when the tabs are
		// narrower. setWillNotDraw(false) is needed for onDraw to run in this ViewGroup.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextSize, getResources().getDisplayMetrics());
		mTabsContainer = new LinearLayout(context);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTextSize(int textSizePx) {
		mTextSize = textSizePx;
		updateTabs();
	}

	public void setUnderlineHeight(int height) {
		mUnderlineHeight = height;
		invalidate();
	}

	public void setIndicatorHeight(int height) {
		mIndicatorHeight = height;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		mIndicatorColor = color;
		invalidate();
	}

	public void setSelectedTextColor(int color) {
		mSelectedTextColor = color;
		updateTabs();
	}

	/** 标签背景资源，0为无背景 */
	public void setTabBackground(int resId) {
		mTabBackground = resId;
		updateTabs();
	}

	public void setTabPaddingLeftRight(int padding) {
		mTabPadding = padding;
		updateTabs();
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		mTabsContainer.removeAllViews();
		// The pager must already have an adapter. The tab count is fixed at this call, so adapter
		// changes need another call.
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		mSelectedPosition = mCurrentPosition = pager.getCurrentItem();
		mCurrentOffset = 0;
		// setOnPageChangeListener replaces any listener already set on the pager.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mCurrentPosition = position;
				mCurrentOffset = positionOffset;
				View tab = mTabsContainer.getChildAt(position);
				if (tab != null) {
					// Scrolls so that the point under the indicator sits one third of the way in
					// from the strip's left edge.
					smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
				}
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				mSelectedPosition = position;
				// Only tab styles change here; the indicator follows onPageScrolled.
				updateTabs();
			}
		});
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tab.setTextColor(i == mSelectedPosition ? mSelectedTextColor : mTextColor);
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			// A resource id of 0 removes the tab background.
			tab.setBackgroundResource(mTabBackground);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		mPaint.setColor(mUnderlineColor);
		// The underline spans the whole tabs container, which can be wider than the visible strip.
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);
		View tab = mTabsContainer.getChildAt(mCurrentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
		if (next != null && mCurrentOffset > 0f) {
			// The indicator slides between tabs, e.g. with the current tab at 0–100, the next at
			// 100–250 and an offset of 0.5, it spans 50 to 175.
			left += (next.getLeft() - left) * mCurrentOffset;
			right += (next.getRight() - right) * mCurrentOffset;
		}
		mPaint.setColor(mIndicatorColor);
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
	}
}
