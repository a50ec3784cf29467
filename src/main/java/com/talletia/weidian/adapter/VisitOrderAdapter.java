/*
 * Lists order items from a JSON array; each row shows the product name, a line price and a product
 * image. getView inflates item_order_visit once per new row, applies fonts to its text views and
 * caches them in an ItemView tag, then binds the object at that position. Any exception during
 * binding is caught, and the row is returned as far as it was filled.
 */
package com.talletia.weidian.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitOrderAdapter extends BaseAdapter {

	BaseActivity activity;
	/**
	 * Public and read directly. It must be non-null, since getCount calls length() on it, and a
	 * replacement appears only after notifyDataSetChanged.
	 */
	public JSONArray value = null;

	public VisitOrderAdapter(BaseActivity act, JSONArray val) {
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
		ItemView iv;
		try {
			if (convertView == null) {
				iv = new ItemView();
				try {
					// If inflation or font setup throws, the method returns at once with the view
					// as built so far; no holder tag is set on it.
					convertView = LayoutInflater.from(activity).inflate(
							R.layout.item_order_visit, null);
					iv.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
					iv.tv_shop = (TextView) convertView.findViewById(R.id.tv_shop);
					iv.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
					iv.tv_ship = (TextView) convertView.findViewById(R.id.tv_ship);
					iv.tv_confirm = (TextView) convertView
							.findViewById(R.id.tv_confirm);
					iv.iv_order = (ImageView) convertView.findViewById(R.id.iv_order);
					FontUtil.setFont(iv.tv_des, activity,
							"fonts/zhunyuan.ttf");
					FontUtil.setFont(iv.tv_shop, activity,
							"fonts/xiyuan.ttf");
					FontUtil.setFont(iv.tv_price, activity,
							"fonts/xiyuan.ttf");
					FontUtil.setFont(iv.tv_ship, activity,
							"fonts/xiyuan.ttf");
					FontUtil.setFont(iv.tv_confirm, activity,
							"fonts/xiyuan.ttf");
					convertView.setTag(iv);
				} catch (Exception e) {
					return convertView;
				}
			} else {
				iv = (ItemView) convertView.getTag();
			}
			JSONObject jo = value.getJSONObject(position);
			iv.tv_des.setText(jo.getString("product"));
			// The shop field is cleared on every bind.
			iv.tv_shop.setText("");
			// The line price is quantity times unit price, e.g. 2 × 9.5 = 19.0. It is appended to
			// the money-unit string as a Double, so it prints in Java's default form, e.g. "19.0".
			Double price = jo.getInt("quantity") *jo.getDouble("productPrice");
			iv.tv_price.setText(activity.getString(R.string.common_money_unit)
					+ price);

			/** 显示图片的配置 */
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The productImage path is prefixed with Contents.url_image to build the full address.
			imageLoader.displayImage(
					Contents.url_image + jo.getString("productImage"),
					iv.iv_order, options);
		} catch (Exception e) {
		}
		return convertView;

	}

	private class ItemView {
		TextView tv_des;
		TextView tv_shop;
		TextView tv_price;
		TextView tv_ship;
		TextView tv_confirm;
		ImageView iv_order;
	}

}
