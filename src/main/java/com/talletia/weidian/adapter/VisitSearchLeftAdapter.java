/*
 * Fills the left-hand category list of a search screen from a JSON array and highlights the row
 * whose position equals index. It is hosted by either an activity or a fragment, and that host
 * must implement View.OnClickListener. Each category text gets the host as its click listener and
 * the row's JSON object as its tag.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.activity.BaseFragment;
import com.talletia.weidian.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitSearchLeftAdapter extends BaseAdapter {

	BaseFragment fragment = null;
	BaseActivity activity = null;
	public JSONArray value = null;
	/**
	 * Public position drawn as selected; a change shows on the next getView calls.
	 */
	public int index = 0;
	Context mContext = null;

	public VisitSearchLeftAdapter(BaseActivity act, JSONArray val, int i) {
		activity = act;
		value = val;
		index = i;
		mContext = act;
	}

	public VisitSearchLeftAdapter(BaseFragment fra, JSONArray val, int i) {
		fragment = fra;
		value = val;
		index = i;
		// The context comes from the fragment's activity, so the fragment must already be attached
		// when this adapter is built.
		mContext = fragment.getActivity();
	}

	@Override
	public int getCount() {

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
		ItemView iv;
		try {
			if (convertView == null) {
				iv = new ItemView();
				try {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.item_search_left, null);
					iv.tv_category = (TextView) convertView
							.findViewById(R.id.tv_category);
					iv.iv_category = (ImageView) convertView
							.findViewById(R.id.iv_category);
					FontUtil.setFont(iv.tv_category, mContext,
							"fonts/xiyuan.ttf");
					convertView.setTag(iv);

				} catch (Exception e) {
					return convertView;

				}
			} else {
				iv = (ItemView) convertView.getTag();
			}
			JSONObject jo = value.getJSONObject(position);

			iv.tv_category.setText(jo.getString("Name"));
			// The selected row gets red text and a visible marker image. Every other row resets
			// both, because a recycled view may have been the selected one.
			if (index == position) {
				iv.tv_category.setTextColor(mContext.getResources()
						.getColor(R.color.top_background_red));
				iv.iv_category.setVisibility(View.VISIBLE);
			} else {
				iv.tv_category.setTextColor(mContext.getResources().getColor(
						R.color.default_text_description));
				iv.iv_category.setVisibility(View.GONE);
			}
			// Writes the position into the JSON object held in the array, so a click handler can
			// read it back from the view tag.
			jo.put("index", position);
			iv.tv_category.setTag(jo);
			// The cast fails unless the host implements View.OnClickListener. The exception is
			// then swallowed by the outer catch, and the row gets no listener.
			iv.tv_category.setOnClickListener((View.OnClickListener) (activity == null ? fragment
					: activity));

		} catch (Exception e) {
			
		}
		return convertView;
	}

	private class ItemView {
		TextView tv_category;
		ImageView iv_category;
	}

}
