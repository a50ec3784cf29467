/*
 * Lists goods of one type from a JSONArray, binding image, name, unit-prefixed price and rebate
 * text. It also binds an operate button that shows the share action or the on-shelve action
 * depending on the flage field. Unlike the agency list, the button carries the row position under
 * a keyed tag rather than the JSON item, so the fragment's click handler must look the item up in
 * getData by that index. The inflater and resources come from the fragment given at construction.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.util.Log;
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
import com.talletia.weidian.util.ZteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class GoodsTypeAdapter extends BaseAdapter {
	private static final String TAG = "GoodsTypeAdapter";

	private LayoutInflater mInflater;

	private BaseFragment mFragment;
	private JSONArray mJsonArray;

	public GoodsTypeAdapter(BaseFragment fragment, JSONArray ja) {
		mFragment = fragment;
		mInflater = LayoutInflater.from(fragment.getActivity());
		mJsonArray = ja;
	}

	public JSONArray getData() {
		return mJsonArray;
	}

	/**
	 * Replaces the array without notifyDataSetChanged, so the caller must notify. Positions
	 * already tagged on existing buttons then refer to the new array.
	 */
	public void setData(JSONArray ja) {
		mJsonArray = ja;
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
		// getItem returns null and every id is 0, so callers identify rows by position, as the
		// button tag does.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_goods, null);
			itemView = new ItemView();
			itemView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			itemView.tv_rebate = (TextView) convertView.findViewById(R.id.tv_rebate);
			itemView.tv_operate = (TextView) convertView.findViewById(R.id.tv_operate);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		JSONObject json = null;
		try {
			json = mJsonArray.getJSONObject(position);
			String productImage = json.getString("productImage_300_300");
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(productImage, itemView.iv_pic, options);
			itemView.tv_name.setText(json.getString("productName"));
			itemView.tv_price.setText(mFragment.getResources().getString(R.string.common_money_unit)
					+ ZteUtil.getUnitMoney(json.getString("productPrice")));
			itemView.tv_rebate.setText(mFragment.getResources().getString(R.string.agency_profit,
					ZteUtil.getUnitMoney(json.getString("rebates"))));
			// A flage equal to 1 selects the share label and icon; any other value selects the
			// on-shelve ones. Both branches set text and icon, so recycled rows are fully
			// overwritten.
			if (json.getInt("flage") == 1) {
				Drawable img = mFragment.getResources().getDrawable(R.drawable.ic_share);
				itemView.tv_operate.setText(R.string.common_share);
				itemView.tv_operate.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
			} else {
				Drawable img = mFragment.getResources().getDrawable(R.drawable.on_shelve);
				itemView.tv_operate.setText(R.string.agency_on_shelve);
				itemView.tv_operate.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
			}

			// The position is stored under a resource-id key, so it must be read back with
			// getTag(R.string.getJsonKey0); plain getTag() does not return it.
			itemView.tv_operate.setTag(R.string.getJsonKey0, position);
			itemView.tv_operate.setOnClickListener(mFragment);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}

		return convertView;
	}

	private static class ItemView {
		ImageView iv_pic;
		TextView tv_name;
		TextView tv_price;
		TextView tv_rebate;
		TextView tv_operate;
	}
}
