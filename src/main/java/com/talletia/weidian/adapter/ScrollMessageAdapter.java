/*
 * Pages endlessly through a fixed list of views by mapping each pager position to position modulo
 * the list size, so the list must not be empty. Several live pages can map to the same view, so a
 * per-view count tracks how many pages show it. The view is detached only when the last of those
 * pages is destroyed.
 */
package com.talletia.weidian.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScrollMessageAdapter extends PagerAdapter {
	
	private List<View> mScrollWishViews;

	// Number of live pages that currently show each view.
	private Map<View, Integer> mPageCounts = new HashMap<View, Integer>();

	public ScrollMessageAdapter(List<View> scrollWishViews) {
		mScrollWishViews = scrollWishViews;
	}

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
		// With 3 views, position 7 maps to index 1.
		int index = position%mScrollWishViews.size();
		// Detach the view first so it is added only once, even if another page already shows it.
		if (mScrollWishViews.get(index).getParent() != null) {
			container.removeView(mScrollWishViews.get(index));
		}
		container.addView(mScrollWishViews.get(index));
		Integer count = mPageCounts.get(mScrollWishViews.get(index));
		mPageCounts.put(mScrollWishViews.get(index), count == null ? 1 : count + 1);
		return mScrollWishViews.get(index);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		int index = position%mScrollWishViews.size();
		Integer count = mPageCounts.get(mScrollWishViews.get(index));
		// With 2 views and live pages 4, 5 and 6, view 0 has count 2. Destroying page 4 drops it
		// to 1 and leaves it attached.
		if (count != null && count > 1) {
			// Another live page still shows this view, so it stays attached.
			mPageCounts.put(mScrollWishViews.get(index), count - 1);
		} else {
			mPageCounts.remove(mScrollWishViews.get(index));
			container.removeView(mScrollWishViews.get(index));
		}
	}

}
