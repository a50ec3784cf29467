/*
 * Shows search history as one text row per JSON entry, displaying its keyword field; the array is
 * swapped through setData or emptied through clear.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletia.weidian.R;

import org.json.JSONArray;

/**
 * 搜索历史，每项的keyword为一行
 */
public class SearchHistoryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private JSONArray mJsonArray;

	public SearchHistoryAdapter(Context context, JSONArray jsonArray) {
		mInflater = LayoutInflater.from(context);
		mJsonArray = jsonArray;
	}

	/**
	 * Does not notify the list, unlike clear; callers need notifyDataSetChanged afterwards to see
	 * the new entries.
	 */
	public void setData(JSONArray jsonArray) {
		mJsonArray = jsonArray;
	}

	public void clear() {
		mJsonArray = new JSONArray();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mJsonArray == null ? 0 : mJsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return mJsonArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_search, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		// optString gives an empty string when keyword is missing, so such rows show blank text.
		tv_name.setText(mJsonArray.optJSONObject(position).optString("keyword"));
		return convertView;
	}
}
