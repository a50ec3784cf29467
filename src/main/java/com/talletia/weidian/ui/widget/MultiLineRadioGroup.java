/*
 * Adds one RadioButton per value and lays them out in rows that wrap at the available width, with
 * 8dp between items and between rows. Checking goes through setItemChecked, which checks one
 * button, clears all the others and notifies the listener. onMeasure and onLayout walk the
 * children with the same wrap rule, so a change to one must be made in the other too.
 */
package com.talletia.weidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 可换行的单选组：每个值一个选项，一行放不下时折到下一行，同时只有一项选中。
 */
public class MultiLineRadioGroup extends ViewGroup {

	public interface OnCheckedChangedListener {
		void onItemChecked(MultiLineRadioGroup group, int position, boolean checked);
	}

	private OnCheckedChangedListener mListener;
	private final int mSpacing;

	public MultiLineRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setOnCheckChangedListener(OnCheckedChangedListener listener) {
		mListener = listener;
	}

	public void addAll(List<String> values) {
		for (String value : values) {
			final RadioButton item = new RadioButton(getContext());
			item.setText(value);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is the child index, which matches the order of the values given
					// to addAll.
					setItemChecked(indexOfChild(v));
				}
			});
			addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setItemChecked(int position) {
		// A position outside the children is ignored, with no listener call.
		if (position < 0 || position >= getChildCount()) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			((RadioButton) getChildAt(i)).setChecked(i == position);
		}
		if (mListener != null) {
			// The listener is called with true even when the item was already checked. No call is
			// made for the item that was unchecked.
			mListener.onItemChecked(this, position, true);
		}
	}

	public int[] getCheckedItems() {
		List<Integer> checked = new ArrayList<Integer>();
		for (int i = 0; i < getChildCount(); i++) {
			// Each child is cast to RadioButton, so any other kind of child view would throw a
			// ClassCastException here.
			if (((RadioButton) getChildAt(i)).isChecked()) {
				checked.add(i);
			}
		}
		int[] items = new int[checked.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = checked.get(i);
		}
		return items;
	}

	public List<String> getCheckedValues() {
		List<String> values = new ArrayList<String>();
		for (int i : getCheckedItems()) {
			values.add(((RadioButton) getChildAt(i)).getText().toString());
		}
		return values;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// A child wraps only when its row already has items (x > 0), so an item wider than the
			// row sits alone on its own row. E.g. with a 300px row, 8px spacing and 100px items, x
			// goes 108, then 216, and the third item needs 316 > 300, so it wraps.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			x += w + mSpacing;
			// x includes the spacing after each item, which is subtracted so the trailing gap does
			// not count toward the width.
			usedWidth = Math.max(usedWidth, x - mSpacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the final laid-out width, not the measure spec, so rows follow the actual size.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w + mSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
