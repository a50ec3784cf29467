/*
 * Lists agency goods from a JSONArray, showing each item's image, name, unit-prefixed price and
 * rebate text. It also shows an operate button whose label and icon depend on the isshelves field.
 * Clicks on that button go to the owning fragment, which receives the item's whole JSONObject
 * through the button's tag. The inflater and resources both come from that fragment, so it must be
 * attached to an activity when the adapter is built.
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
public class GoodsChildAgencyAdapter extends BaseAdapter {
	private static final String TAG = "GoodsChildAgencyAdapter";

	/**
	 * Public and swapped by setData without a redraw, so callers call notifyDataSetChanged
	 * themselves.
	 */
	public JSONArray valueArray = null;
	private LayoutInflater mInflater;
	BaseFragment mFragment;

	public GoodsChildAgencyAdapter(BaseFragment fragment, JSONArray value) {
		mFragment = fragment;
		valueArray = value;
		mInflater = LayoutInflater.from(fragment.getActivity());
	}

	@Override
	public int getCount() {
		return valueArray.length();
	}

	public void setData(JSONArray value) {
		valueArray = value;
	}

	public JSONArray getData() {
		return valueArray;
	}

	/**
	 * Returns null instead of throwing when the lookup fails with JSONException.
	 */
	@Override
	public String getItem(int position) {
		String item = null;
		try {
			item = valueArray.getString(position - 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		if (convertView == null) {
			itemView = new ItemView();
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

		try {
			JSONObject json = valueArray.getJSONObject(position);
			String productImage = json.getString("img_url");
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(productImage, itemView.iv_pic, options);
			itemView.tv_name.setText(json.getString("title"));
			itemView.tv_price.setText(mFragment.getResources().getString(R.string.common_money_unit)
					+ ZteUtil.getUnitMoney(json.getString("sell_price")));
			itemView.tv_rebate.setText(mFragment.getResources().getString(R.string.agency_profit,
					ZteUtil.getUnitMoney(json.getString("level_rebates"))));
			// An isshelves of 1 shows the share label and icon; any other value shows the
			// on-shelve ones. Both branches set text and drawable, so a recycled row never keeps
			// the other state.
			if (json.getInt("isshelves") == 1) {
				Drawable img = mFragment.getResources().getDrawable(R.drawable.ic_share);
				itemView.tv_operate.setText(R.string.common_share);
				itemView.tv_operate.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
			} else {
				Drawable img = mFragment.getResources().getDrawable(R.drawable.on_shelve);
				itemView.tv_operate.setText(R.string.agency_on_shelve);
				itemView.tv_operate.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
			}

			// The whole JSONObject is attached so the fragment's click handler can read the item
			// without going back to the adapter. The listener is reset on every bind, and it is
			// the same fragment for all rows.
			itemView.tv_operate.setTag(json);
			itemView.tv_operate.setOnClickListener(mFragment);

		} catch (JSONException e) {
			// A missing key or a non-integer isshelves is only logged, and views bound after that
			// point keep what the recycled view showed.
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
