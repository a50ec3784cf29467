/*
 * Feeds a list from a JSONArray of objects, one row per element, each showing a circular icon
 * loaded by URL through the shared ImageLoader and a name. The owning fragment supplies the array
 * at construction or through setData. getView reads the "adIco" and "activityName" keys of the
 * element at the requested position and reuses inflated rows through an ItemView tag.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseFragment;
import com.talletia.weidian.ui.widget.image.CircleImageViewNew;
import com.talletia.weidian.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("InflateParams")
public class NavigationItemAdapter extends BaseAdapter {

	private BaseFragment mFragment;
	private LayoutInflater mInflater;
	private JSONArray mJsonArray;
	
	// ImageLoader以及其参数
	DisplayImageOptions options = UILApplication.setOptionsDefaultType(6);
	ImageLoader imageLoader = ImageLoader.getInstance();

	public NavigationItemAdapter(BaseFragment fragment, JSONArray jsonArray) {
		mFragment = fragment;
		mInflater = LayoutInflater.from(mFragment.getActivity());
		mJsonArray = jsonArray;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setData(JSONArray jsonArray) {
		mJsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		// A null array yields zero rows, so the adapter can be attached before data arrives.
		return mJsonArray == null?0:mJsonArray.length();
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
		final int pos = position;
		ItemView itemView = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.nav_sub_item, null);
			itemView = new ItemView();
			itemView.icon = (CircleImageViewNew) convertView.findViewById(R.id.iv_icon);
			itemView.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// optString returns an empty string for a missing key, so a row with no icon or name still
		// binds. Only a bad position or a non-object element throws here, and the row then keeps
		// whatever it showed before.
		try {
			String adIco = mJsonArray.getJSONObject(pos).optString("adIco");
			String activityName = mJsonArray.getJSONObject(pos).optString("activityName");
			imageLoader.displayImage(adIco, itemView.icon, options);
			itemView.tvName.setText(activityName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private static class ItemView {
		private CircleImageViewNew icon;
		private TextView tvName;
	}
}
