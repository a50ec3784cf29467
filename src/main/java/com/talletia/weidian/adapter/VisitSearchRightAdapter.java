/*
 * Fills the right-hand brand list of a search screen from a JSON array, one row per brand with a
 * name and an image. getView inflates item_search_right once per new row and caches its views in
 * an ItemView tag. It then binds the name, a click tag and the image. Any exception is caught, and
 * the row is returned as filled so far.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.activity.BaseFragment;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitSearchRightAdapter extends BaseAdapter {

	BaseFragment fragment = null;
	BaseActivity activity = null;
	public JSONArray value = null;
	/**
	 * Taken from the activity itself or from the fragment's activity; used for inflation and
	 * fonts.
	 */
	Context mContext = null;

	public VisitSearchRightAdapter(BaseActivity act, JSONArray val) {
		activity = act;
		value = val;
		mContext = act;
	}

	public VisitSearchRightAdapter(BaseFragment fra, JSONArray val) {
		fragment = fra;
		value = val;
		// getActivity() must return an attached activity at construction, since mContext is used
		// to inflate every row.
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
							R.layout.item_search_right, null);
					iv.ll_brand = (LinearLayout) convertView.findViewById(R.id.ll_brand);
					iv.iv_brand = (ImageView) convertView.findViewById(R.id.iv_brand);
					iv.tv_brand = (TextView) convertView.findViewById(R.id.tv_brand);
					FontUtil.setFont(iv.tv_brand, mContext,"fonts/xiyuan.ttf");
					convertView.setTag(iv);

				} catch (Exception e) {
					return convertView;
				}
			} else {
				iv = (ItemView) convertView.getTag();
			}
			JSONObject jo = value.getJSONObject(position);

			iv.tv_brand.setText(jo.getString("Name"));
			// The whole brand row carries the JSON object as its tag and the host as its listener,
			// so the host must implement View.OnClickListener.
			iv.ll_brand.setTag(jo);
			iv.ll_brand.setOnClickListener((View.OnClickListener) (activity == null ? fragment
					: activity));
			/** 显示图片的配置 */
			DisplayImageOptions options = UILApplication.setOptions(UILApplication.DEGREE_90);
			ImageLoader imageLoader = ImageLoader.getInstance();
			// An empty ImgUrl gets the default round placeholder with no load request. Otherwise
			// the URL is passed to the loader as is, with no base prefix.
			if(TextUtils.isEmpty(jo.getString("ImgUrl")))
			{
				iv.iv_brand.setImageResource(R.drawable.ic_load_default_round);
			}else
			{
				imageLoader.displayImage(
						jo.getString("ImgUrl"),
						iv.iv_brand, options);
			}
		} catch (Exception e) {
		}
		return convertView;

	}

	private class ItemView {
		LinearLayout ll_brand;
		ImageView iv_brand;
		TextView tv_brand;

	}

}
