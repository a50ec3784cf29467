/*
 * Plugs the header-capable grid into the pull-to-refresh library as its scrolling content view.
 */
package com.talletia.weidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * 可下拉/上拉刷新的GridViewWithHeaderAndFooter。
 */
public class PullToRefreshGridViewHeaderAndFooter extends PullToRefreshAdapterViewBase<GridViewWithHeaderAndFooter> {

	public PullToRefreshGridViewHeaderAndFooter(Context context) {
		super(context);
	}

	public PullToRefreshGridViewHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
		// Called by the library base class to build the inner grid, with the XML attributes passed
		// through.
		return new GridViewWithHeaderAndFooter(context, attrs);
	}
}
