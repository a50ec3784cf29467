/*
 * Pages a fixed list of views in a ViewPager that reports Integer.MAX_VALUE pages so it can keep
 * scrolling, mapping each page position to list index position % size. The same view can back more
 * than one live page, so a per-index count tracks how many pages hold it, and destroyItem detaches
 * the view only when that count falls to zero.
 */
package com.talletia.weidian.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 应用描述: 消息滚动adapter<br>
 */
public class ScrollMsgAdapter extends PagerAdapter {

	private List<View> mScrollWishViews;

	// Number of live pages that show each view, keyed by its index in the list
	private final SparseIntArray mPageCounts = new SparseIntArray();

	public ScrollMsgAdapter(List<View> wishViews) {

		mScrollWishViews = wishViews;
	}

	// 无限循环滚动
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With three views, position 7 maps to index 1. An empty list makes this modulo throw
		// ArithmeticException.
		position %= mScrollWishViews.size();
		mPageCounts.put(position, mPageCounts.get(position) + 1);
		// The view may still be attached for another page that uses the same index, and a view can
		// have only one parent, so it is detached before it is added again.
		if(mScrollWishViews.get(position).getParent() != null){
			container.removeView(mScrollWishViews.get(position));
		}
		container.addView(mScrollWishViews.get(position));
		return mScrollWishViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		position %= mScrollWishViews.size();
		mPageCounts.put(position, mPageCounts.get(position) - 1);
		if (mPageCounts.get(position) <= 0) {
			container.removeView(mScrollWishViews.get(position));
		}
	}
}
