/*
 * Shows one group-buy product per list row from a JSONArray, filling in the title, group price,
 * sold count and a remotely loaded image. getView reuses rows through a holder kept in the row
 * tag. seeData swaps the array without redrawing, so the caller must notify the list.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupGoodsAdapter extends BaseAdapter {

	private JSONArray jsonArrayGroupGoods;
	private LayoutInflater mInflater;
	private static final String TAG = "GroupGoodsAdapter";
	private Context mContext;

	/**
	 * The inflater and context are taken once here and used for every row.
	 */
	public GroupGoodsAdapter(JSONArray jsonArrayGroupGoods, Context context) {
		this.jsonArrayGroupGoods = jsonArrayGroupGoods;
		mInflater = LayoutInflater.from(context);
		mContext=context;
	}

	/**
	 * Keeps the new array by reference; call notifyDataSetChanged afterwards to redraw.
	 */
	public void seeData(JSONArray jsonArrayGroupGoods) {
		this.jsonArrayGroupGoods = jsonArrayGroupGoods;
	}

	@Override
	public int getCount() {
		// length() is called directly, so the array passed in must not be null.
		return jsonArrayGroupGoods.length();

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Static so it holds no hidden reference to the adapter instance.
	 */
	static class ItemGroupGoods {
		ImageView ivleftimage;
		FrameLayout frameleft;
		TextView tv_left_goodsname;
		TextView tv_left_price;
		TextView tv_left_salenum;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemGroupGoods itemGoods = null;
		if (convertView == null) {
			itemGoods = new ItemGroupGoods();
			convertView = mInflater.inflate(R.layout.item_group_goods, null);
			itemGoods.ivleftimage = (ImageView) convertView
					.findViewById(R.id.img_left);
			itemGoods.frameleft = (FrameLayout) convertView
					.findViewById(R.id.frame_left);
			itemGoods.tv_left_goodsname = (TextView) convertView
					.findViewById(R.id.tv_left_goodsname);
			itemGoods.tv_left_price = (TextView) convertView
					.findViewById(R.id.tv_left_price);
			itemGoods.tv_left_salenum = (TextView) convertView
					.findViewById(R.id.tv_left_salenum);
			// The font is applied to the row only when a new row is inflated, not on reuse.
			TypefaceHelper.getInstance().setTypeface((ViewGroup) convertView,TypefaceHelper.FONT_BOLD);
			
			convertView.setTag(itemGoods);
		} else {
			itemGoods = (ItemGroupGoods) convertView.getTag();
		}
		try {
			JSONObject joleft = jsonArrayGroupGoods.getJSONObject(position);
			itemGoods.tv_left_goodsname.setText(joleft
					.getString("Article_Title"));
			// Group_Price is read as a double, so String.valueOf yields forms such as 12.5 or 12.0
			// after the unit prefix.
			itemGoods.tv_left_price.setText(mContext.getString(R.string.groupbuy_money_unit)+String.valueOf(joleft
					.getDouble("Group_Price")));
			itemGoods.tv_left_salenum.setText(mContext.getString(R.string.groupbuy_has_sold)+String.valueOf(joleft
					.getInt("Virtual_Sell")));
			// Universal Image Loader fetches and caches the image in the background and binds it
			// to this ImageView with the shared options from UILApplication.
			String productImage = joleft.getString("Article_Img_X");
			DisplayImageOptions options=UILApplication.setOptions();
			ImageLoader imageLoader= ImageLoader.getInstance();
			imageLoader.displayImage(productImage, itemGoods.ivleftimage,options);
		} catch (JSONException e1) {
			// A missing field skips the rest of the binding and is only logged.
			Log.e(TAG, e1.toString());
		}
		return convertView;
	}

}
