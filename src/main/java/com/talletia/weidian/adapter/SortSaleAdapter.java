/*
 * Lists products from a JSON array as rows with an image, price, sales count and name, in one of
 * two layouts chosen by mType. Each row's container carries its product JSON as its tag and the
 * activity as its click listener, so the activity's onClick can read the tapped product from the
 * clicked view. Images load asynchronously through Universal Image Loader with the app's shared
 * options. Any exception while binding is printed, and the row is returned as far as it got.
 */
package com.talletia.weidian.adapter;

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
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class SortSaleAdapter extends BaseAdapter {
	private class ItemView {
		LinearLayout ll_search_result;
		ImageView iv_product;
		TextView tv_price;
		TextView tv_sale;
		TextView tv_des;
	}

	/**
	 * Must be non-null before the list asks for its count.
	 */
	public JSONArray value = null;
	BaseActivity activity;
	/**
	 * 0 selects item_search_result0 and any other value selects item_search_result1. It is read
	 * only when a row is inflated, so rows already created keep their layout after a change.
	 */
	private int mType = 0;

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public SortSaleAdapter(BaseActivity act, JSONArray val) {
		activity = act;
		value = val;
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
		try {

			ItemView item;
			if (convertView == null) {
				item = new ItemView();
				if(mType == 0){
					convertView = LayoutInflater.from(activity).inflate(
							R.layout.item_search_result0, null);
				}else{
					convertView = LayoutInflater.from(activity).inflate(
							R.layout.item_search_result1, null);
				}
				item.ll_search_result = (LinearLayout) convertView
						.findViewById(R.id.ll_search_result);
				item.iv_product = (ImageView) convertView
						.findViewById(R.id.iv_product);
				item.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				item.tv_sale = (TextView) convertView.findViewById(R.id.tv_sale);
				item.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
				// Fonts are set only at inflation, since a recycled row keeps them.
				FontUtil.setFont(item.tv_price, activity,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(item.tv_des, activity,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(item.tv_sale, activity,
						"fonts/xiyuan.ttf");
				convertView.setTag(item);
			} else {
				item = (ItemView) convertView.getTag();
			}
			JSONObject jo = value.getJSONObject(position);
			item.tv_sale.setText(activity.getString(R.string.search_sale_tip)
					+ jo.getString("sales"));
			item.tv_price.setText(activity
					.getString(R.string.common_money_unit)
					+ jo.getString("productPrice"));
			item.tv_des.setText(jo.getString("productName"));
			// Replaced on each bind, so a recycled row hands the click listener the product it now
			// shows.
			item.ll_search_result.setTag(jo);
			item.ll_search_result.setOnClickListener(activity);
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(jo.getString("productImage_300_300"),
					item.iv_product, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
