/*
 * Renders Category entries as one-line menu rows and highlights at most one of them. The caller
 * picks the highlighted index through setSelectedPosition, and getView compares each row's
 * position with it. The list must be redrawn after that call for the highlight to move.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.bean.Category;

import java.util.ArrayList;

public class CatgFMenuListAdapter extends BaseAdapter {

	LayoutInflater layoutInflater;
	private ArrayList<Category> category;
	/**
	 * -1 matches no row position, so nothing is highlighted until setSelectedPosition is called
	 * with a valid index.
	 */
	private int selectedPosition = -1;

	public CatgFMenuListAdapter(Context context, ArrayList<Category> category) {
		layoutInflater = LayoutInflater.from(context);
		this.category = category;
	}

	@Override
	public int getCount() {
		return category.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setSelectedPosition(int pos) {
		this.selectedPosition = pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CatgParsItemView itemview = null;

		if (convertView == null) {
			itemview = new CatgParsItemView();
			convertView = layoutInflater.inflate(R.layout.item_parents_menu,
					null);
			itemview.tvLayout = (LinearLayout) convertView
					.findViewById(R.id.LineLayParsItem);
			itemview.tv_parents_munu = (TextView) convertView
					.findViewById(R.id.tv_parents_munu);
			convertView.setTag(itemview);
		} else {
			// A recycled row already carries the holder set in the inflate branch, so the
			// findViewById lookups run once per row view.
			itemview = (CatgParsItemView) convertView.getTag();
		}

		itemview.category = category.get(position);

		// The category is read by position from the caller's list, so the position must be below
		// its size. The name is shown after one leading space.
		itemview.tv_parents_munu.setText(" " + itemview.category.categoryName);

		// Both states are written in both branches because a recycled row may still show the
		// highlight of the position it displayed before.
		if (selectedPosition == position) {
			itemview.tv_parents_munu.setSelected(true);
			itemview.tv_parents_munu.setPressed(true);
		} else {
			itemview.tv_parents_munu.setSelected(false);
			itemview.tv_parents_munu.setPressed(false);
		}

		return convertView;
	}

	private static class CatgParsItemView {
		LinearLayout tvLayout;
		TextView tv_parents_munu;
		Category category;
	}

}
