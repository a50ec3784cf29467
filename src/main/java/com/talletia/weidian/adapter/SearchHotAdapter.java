/*
 * Shows hot search keywords from a JSON array, one TextView per element, each labelled with the
 * element's "name" field. The element itself becomes the TextView's tag, and the hosting activity
 * is set as its click listener, so the activity can read the clicked keyword's JSON from the tag.
 * Any failure while reading the JSON is printed, and the row is returned as it stands.
 */
package com.talletia.weidian.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用描述: 搜索所用Adapter<br>
 * 类功能说明: 热点<br>
 */
public class SearchHotAdapter extends BaseAdapter {

	/**
	 * 上下文对像
	 */
	BaseActivity activity;
	/**
	 * 搜索热点数据
	 */
	JSONArray value;

	public SearchHotAdapter(BaseActivity act, JSONArray val) {

		activity = act;
		value = val;
	}

	@Override
	public int getCount() {

		// The array must be set before the list asks for a count, since length() is called on it
		// directly.
		return value.length();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			ItemView itemView;
			if (convertView == null) {
				itemView = new ItemView();

				convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_hot, null);
				itemView.tv_keyword = (TextView) convertView.findViewById(R.id.tv_keyword);
				// This tag is replaced by the row's JSON object on every bind below.
				itemView.tv_keyword.setTag("dkfd");

				FontUtil.setFont(itemView.tv_keyword, activity, "fonts/xiyuan.ttf");

				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}

			JSONObject jo = value.getJSONObject(position);
			itemView.tv_keyword.setText(jo.getString("name"));
			// The click listener relies on this tag to know which keyword was tapped.
			itemView.tv_keyword.setTag(jo);
			itemView.tv_keyword.setOnClickListener(activity);

		} catch (Exception e) {
			// If getJSONObject or getString fails, a recycled row keeps its previous keyword and
			// tag.
			e.printStackTrace();
		}
		return convertView;
	}

	private class ItemView {

		TextView tv_keyword;
	}
}
