/*
 * Wraps any adapter set on the grid so that header views fill the first rows. Each header takes
 * one whole row, which is as many positions as there are columns: the header sits in the first
 * cell and invisible placeholders of the same height fill the rest. Header positions are disabled,
 * with a null item and id -1. Every later position is shifted back by the header count and passed
 * to the wrapped adapter. Headers are read live from mHeaders, so headers added after setAdapter
 * still count, but only changes from the wrapped adapter notify the grid.
 */
package com.talletia.weidian.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加头部View的GridView。每个头部独占一整行（占numColumns个位置），
 * 其后是adapter的数据项，因此数据项的位置要减去头部所占的位置。
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private final List<View> mHeaders = new ArrayList<View>();

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		// The header goes into a container that measures at the grid's full content width, so it
		// spans the whole row and not just its own cell.
		FrameLayout row = new FullWidthLayout(getContext());
		row.addView(v);
		mHeaders.add(row);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
	}

	private int columns() {
		// getNumColumns can report AUTO_FIT (-1) before layout. The floor of 1 keeps the row
		// counts, division and modulo valid.
		return Math.max(1, getNumColumns());
	}

	/** 头部容器：宽度撑满整个GridView */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Content width is the grid's measured width minus its left and right padding.
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** 头部所在行其余列的占位View，与头部同高 */
	private static class Placeholder extends View {
		private final View mHeader;

		Placeholder(Context context, View header) {
			super(context);
			mHeader = header;
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Width comes from the cell and height from the header's latest measurement, so the
			// whole header row has one height.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
		}
	}

	private class HeaderAdapter implements ListAdapter {
		private final ListAdapter mAdapter;

		HeaderAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		private int headerCount() {
			// For example, 2 headers in 3 columns take positions 0 to 5, and position 6 is the
			// wrapped adapter's item 0.
			return mHeaders.size() * columns();
		}

		@Override
		public int getCount() {
			return headerCount() + mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCount() ? null : mAdapter.getItem(position - headerCount());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCount() ? -1 : mAdapter.getItemId(position - headerCount());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < headerCount()) {
				View header = mHeaders.get(position / columns());
				// With 3 columns, position 3 is header 1 itself, and position 4 (4/3 = 1, 4%3 = 1)
				// is a placeholder for header 1. Placeholders are created anew on each call.
				return position % columns() == 0 ? header : new Placeholder(getContext(), header);
			}
			return mAdapter.getView(position - headerCount(), convertView, parent);
		}

		@Override
		public int getItemViewType(int position) {
			// IGNORE_ITEM_VIEW_TYPE keeps header cells out of view recycling, so a header or
			// placeholder is never handed to the wrapped adapter as convertView.
			return position < headerCount() ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getItemViewType(position - headerCount());
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Any header makes this false, so the grid asks isEnabled for each position.
			return mHeaders.isEmpty() && mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCount() && mAdapter.isEnabled(position - headerCount());
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
