/*
 * Supplies rows for a recommendation list. The row count comes from the JSONArray's length, and
 * each row is inflated from item_recommed once and then recycled through an ItemView holder. Every
 * row is bound to the same fixed title, description and image, loaded through the shared
 * ImageLoader. Only the right-hand divider changes with the position.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseFragment;
import com.talletia.weidian.util.UILApplication;

import org.json.JSONArray;

@SuppressLint("InflateParams")
public class RecommendItemAdapter extends BaseAdapter {

	private BaseFragment mFragment;
	private JSONArray mJsonArray;
	private LayoutInflater mInflater;

	public RecommendItemAdapter(BaseFragment fragment, JSONArray jsonArray) {
		mFragment = fragment;
		mInflater = LayoutInflater.from(fragment.getActivity());
		mJsonArray = jsonArray;
	}

	/**
	 * Replaces the array behind getCount without calling notifyDataSetChanged, so the list sees
	 * the new length only on its next refresh.
	 */
	public void setData(JSONArray jsonArray) {
		mJsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		return mJsonArray.length();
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
		ItemView itemView;
		// Only a new row is inflated and searched with findViewById; a recycled row brings its
		// holder back through getTag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_recommed, null);
			itemView = new ItemView();
			itemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			itemView.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			itemView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			itemView.line_right = convertView.findViewById(R.id.line_right);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		itemView.tv_title.setText("限时抢购");
		itemView.tv_desc.setText("抢购时间   05:37:30");
		String imgUrl = "http://img1.imgtn.bdimg.com/it/u=359072352,577267423&fm=11&gp=0.jpg";
		DisplayImageOptions options = UILApplication.setOptions();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imgUrl, itemView.iv_pic, options);
		// Positions 0, 2 and 4 hide the divider, while 1 and 3 show it. Both branches are needed
		// because a recycled view keeps its earlier visibility, and INVISIBLE still reserves the
		// divider's space.
		if (position % 2 == 0) {
			itemView.line_right.setVisibility(View.INVISIBLE);
		} else {
			itemView.line_right.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private static class ItemView {
		TextView tv_title;
		TextView tv_desc;
		ImageView iv_pic;
		View line_right;
	}
}
