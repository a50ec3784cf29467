/*
 * Supplies one CustomShapeImageView per commenter in the JSON array, loading each portrait path
 * appended to the base image URL from Contents.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.ui.widget.image.CustomShapeImageView;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.ZteUtil;

import org.json.JSONArray;

/**
 * 愿望详情中评论者的头像
 */
public class WishAppraiseAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray mJsonArray;

	public WishAppraiseAdapter(Context context, JSONArray jsonArray) {
		mContext = context;
		mJsonArray = jsonArray;
	}

	/**
	 * Replaces the array without notifying; the view redraws only after notifyDataSetChanged.
	 */
	public void updateData(JSONArray jsonArray) {
		mJsonArray = jsonArray;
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
		// Recycled views are the ones created below, so the direct cast holds.
		CustomShapeImageView header = (CustomShapeImageView) convertView;
		if (header == null) {
			header = new CustomShapeImageView(mContext);
			// 36 dp is converted to pixels for a square cell; AbsListView.LayoutParams is used
			// because the parent is an adapter view.
			int size = ZteUtil.dip2px(mContext, 36);
			header.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		String portrait = mJsonArray.optJSONObject(position).optString("portrait");
		ImageLoader.getInstance().displayImage(Contents.url_image + portrait, header, UILApplication.setOptions());
		return header;
	}
}
