/*
 * Shows a list of shop label strings, one TextView row per label. Each instance reads from its
 * labelList field. That field starts as whatever the shared static list is at construction, and
 * setLabelList swaps it together with the static one.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletia.weidian.R;

import java.util.ArrayList;
import java.util.List;

public class StarShopLabelAdapter extends BaseAdapter {

	/**
	 * Static, so every instance shares one list. setLabelList replaces it; each instance
	 * displays its own list, set through setLabelList.
	 */
	public static List<String> list = new ArrayList<String>();
	/**
	 * Bound when the instance is created, so an adapter built after another instance's
	 * setLabelList starts with that instance's labels.
	 */
	private List<String> labelList = list;
	private Context context;

	public StarShopLabelAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		Log.i("LabelDebug", "getCount = " + labelList.size());
		return labelList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		return addLabelView(position, convertView);

	}

	/**
	 * Does not notify, so callers call notifyDataSetChanged after swapping the labels.
	 */
	public void setLabelList(List<String> labels) {
		list = labels;
		labelList = labels;
	}

	class LabelView {
		TextView tv_shop_label;
	}

	private View addLabelView(int position, View convertView) {

		LabelView itemView;
		// The row is returned without a tag, so a recycled view comes back with a null tag and
		// also takes this branch; every call therefore inflates a new row.
		if (convertView == null || (LabelView) convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_star_shop_label, null);
			itemView = new LabelView();
			itemView.tv_shop_label = (TextView) convertView
					.findViewById(R.id.tv_shop_label);
		} else {
			itemView = (LabelView) convertView.getTag();
		}
		Log.i("LabelDebug", "postion = " + position);
		// position must be within this instance's list.
		Log.i("LabelDebug", "label = " + labelList.get(position));

		itemView.tv_shop_label.setText(labelList.get(position));
		return convertView;

	}

}
