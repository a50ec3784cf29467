/*
 * Grid adapter over a list of photo paths that shows each photo and, while there are fewer than
 * six, an extra "add" cell at the end. getView treats paths starting with "http" as remote and any
 * other path as a local file, loading both through ImageLoader.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.util.UILApplication;

import java.util.List;

/**
 * 店主照片墙：已有照片（本地路径或网络地址）后面跟一个“添加”格，最多6张
 */
public class AddPicAdapter extends BaseAdapter {

	private static final int MAX_COUNT = 6;
	private LayoutInflater mInflater;
	private List<String> mPaths;

	public AddPicAdapter(Context context, List<String> paths) {
		mInflater = LayoutInflater.from(context);
		mPaths = paths;
	}

	@Override
	public int getCount() {
		// 位置等于照片数时为“添加”格，照片满6张时不再显示
		return mPaths.size() < MAX_COUNT ? mPaths.size() + 1 : mPaths.size();
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so it returns null.
		return position < mPaths.size() ? mPaths.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_select_item, parent, false);
		}
		ImageView select_image = (ImageView) convertView.findViewById(R.id.select_image);
		if (position == mPaths.size()) {
			// Cancels any load still pending for this recycled view, so an earlier photo cannot
			// overwrite the add icon.
			ImageLoader.getInstance().cancelDisplayTask(select_image);
			select_image.setImageResource(R.drawable.wish_add_picture);
		} else {
			String path = mPaths.get(position);
			String uri = path.startsWith("http") ? path : "file://" + path;
			ImageLoader.getInstance().displayImage(uri, select_image, UILApplication.setOptions());
		}
		return convertView;
	}
}
