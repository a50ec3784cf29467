/*
 * Fills a list whose first row always shows the cover image, with each later row showing one goods
 * entry from the static visibleJsonArray. This class reads that field and coverImage but never
 * writes them. getView sends row 0 to addCoverView and row n to entry n - 1. Each inflated row
 * carries an ItemTag with its kind, so recycled views are only reused for the same kind of row.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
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
import com.talletia.weidian.activity.SalesBestSingleActivity;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesBestSingleAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Static, so every instance shares the cover URL and goods array.
	 */
	public static String coverImage = null;
	public static JSONArray visibleJsonArray = new JSONArray();
	SalesBestSingleActivity activity;

	private class ItemType {
		public static final int TYPE_COVER = 0;
		public static final int TYPE_GOOD = 1;
	}

	private class ItemTag {
		int type;
		goodCoverView itemCover;
		goodSingleView itemGood;
	}

	public SalesBestSingleAdapter(SalesBestSingleActivity activity) {
		this.activity = activity;
		mContext = activity;
	}

	@Override
	public int getCount() {
		// The cover row is counted even when coverImage is null or empty, so 3 goods give 4 rows.
		// A null array gives 0 rows.
		return visibleJsonArray == null ? 0 : visibleJsonArray.length() + 1;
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
		if (position == 0) {
			return addCoverView(convertView);
		} else {
			// Shifts past the cover row: row 1 shows entry 0.
			return addGoodSingleView((position - 1), convertView);
		}
	}

	private View addCoverView(View convertView) {
		goodCoverView itemView = null;
		// A recycled view of the other kind has a different layout, so a fresh one is inflated
		// rather than rebound.
		if (convertView == null|| !isTypeCorrect(convertView, ItemType.TYPE_COVER) ) {
			itemView = new goodCoverView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_salebest_cover, null);
			itemView.im_salebest_cover = (ImageView) convertView
					.findViewById(R.id.im_salebest_cover);

			ItemTag tag = new ItemTag();
			tag.type = ItemType.TYPE_COVER;
			tag.itemCover = itemView;
			convertView.setTag(tag);
		} else {
			ItemTag tag = (ItemTag) convertView.getTag();
			itemView = tag.itemCover;
		}

		DisplayImageOptions options = UILApplication.setOptionsDefaultType(0);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(coverImage, itemView.im_salebest_cover,
				options);
		return convertView;
	}

	private View addGoodSingleView(int position, View convertView) {
		goodSingleView itemView = null;
		if (convertView == null|| !isTypeCorrect(convertView, ItemType.TYPE_GOOD)
				) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_recommend_good_single, null);
			itemView = new goodSingleView();
			itemView.fr_goods = (FrameLayout) convertView
					.findViewById(R.id.fr_goods);
			itemView.img_goods = (ImageView) convertView
					.findViewById(R.id.img_goods);
			itemView.tv_goods_price = (TextView) convertView
					.findViewById(R.id.tv_goods_price);
			itemView.tv_goods_sales = (TextView) convertView
					.findViewById(R.id.tv_goods_sales);
			itemView.img_goods_add = (ImageView) convertView
					.findViewById(R.id.img_goods_add);
			itemView.img_goods_share = (ImageView) convertView
					.findViewById(R.id.img_goods_share);
			itemView.tv_goods_name = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			// Fonts are applied once at inflation; recycled views keep them.
			FontUtil.setFont(itemView.tv_goods_price, activity, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_goods_name, activity, "fonts/zhunyuan.ttf");

			ItemTag tag = new ItemTag();
			tag.type = ItemType.TYPE_GOOD;
			tag.itemGood = itemView;
			convertView.setTag(tag);
		} else {
			ItemTag tag = (ItemTag) convertView.getTag();
			itemView = tag.itemGood;
		}

		// getString throws JSONException on a missing key or a non-string-convertible value, so
		// any incomplete entry ends up in the catch block.
		try {
			JSONObject mSingleInfo = visibleJsonArray
					.getJSONObject(position);
			itemView.fr_goods.setTag(position);
			String productImage = mSingleInfo.getString("img_y");
			itemView.tv_goods_name.setText(mSingleInfo.getString("title"));
			itemView.tv_goods_price.setText("\uffe5"+mSingleInfo.getString("sell_price"));
			// The sales line joins the sale prefix string, the sales value and the stock-unit
			// string.
			itemView.tv_goods_sales.setText((activity.getString(R.string.search_sale_tip)+mSingleInfo.getString("sales")+activity.getString(R.string.addgoods_stock_unit)));
			// This replaces the index tag set just above, so the view the activity receives on
			// click carries the JSON object.
			itemView.fr_goods.setTag(mSingleInfo);
			itemView.fr_goods.setOnClickListener(activity);
			DisplayImageOptions options = UILApplication.setOptionsDefaultType(4);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(productImage, itemView.img_goods, options);
		} catch (JSONException e) {
			e.printStackTrace();
			// Clears every bound field and the click target, so a recycled row does not keep the
			// previous entry's data, then passes a null URL to the image loader for the picture.
			itemView.fr_goods.setTag(null);
			itemView.fr_goods.setOnClickListener(null);
			itemView.tv_goods_name.setText("");
			itemView.tv_goods_price.setText("");
			itemView.tv_goods_sales.setText("");
			ImageLoader.getInstance().displayImage(null, itemView.img_goods,
					UILApplication.setOptionsDefaultType(4));
		}
		return convertView;
	}

	class goodCoverView {
		ImageView im_salebest_cover;
	}

	private class goodSingleView {
		FrameLayout fr_goods;
		ImageView img_goods;
		TextView tv_goods_price;
		TextView tv_goods_sales;
		ImageView img_goods_add;
		ImageView img_goods_share;
		TextView tv_goods_name;
	}

	/**
	 * Returns true only when the tag is an ItemTag of the given kind. A view with no tag counts as
	 * the wrong kind.
	 */
	private boolean isTypeCorrect(View convertView, int type) {
		if (convertView != null && convertView.getTag() != null) {
			ItemTag tag = (ItemTag) convertView.getTag();
			if (tag.type == type)
				return true;
		}
		return false;
	}
}
