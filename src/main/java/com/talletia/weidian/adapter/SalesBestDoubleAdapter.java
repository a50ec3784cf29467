/*
 * Fills a list with an optional cover-image row followed by rows that each show two goods side by
 * side. The goods come from the static visibleJsonArray and the cover URL from coverImage; this
 * class only reads both fields. getCount decides how many rows exist and records in bCount whether
 * the cover row is present, and getView then uses that bCount to map a row either to the cover or
 * to a pair of JSON entries. Each inflated row carries an ItemTag recording its kind, so a
 * recycled view is only rebound to a row of the same kind.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.SalesBestDoubleActivity;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesBestDoubleAdapter extends BaseAdapter {

	private Context mContext = null;
	private int mCount = 0;
	/**
	 * 1 when the cover row is shown, else 0. Only getCount sets it, so getView depends on getCount
	 * having run for the current data.
	 */
	private int bCount = 0;

	private String TAG_RECOMMEND_EXIST = "1";
	/**
	 * Static, so every instance of this adapter shares the same goods and cover.
	 */
	public static JSONArray visibleJsonArray = new JSONArray();
	public static String coverImage = null;
	SalesBestDoubleActivity activity;

	/**
	 * Kind codes stored in ItemTag.type and checked by isTypeCorrect.
	 */
	private class ItemType {
		public static final int TYPE_COVER = 0;
		public static final int TYPE_GOOD = 1;
	}

	private class ItemTag {
		int type;
		goodCoverView itemCover;
		goodDoubleView itemGood;
	}

	public SalesBestDoubleAdapter(SalesBestDoubleActivity activity) {
		this.activity = activity;
		mContext = activity;
	}

	@Override
	public int getCount() {
		// A null or empty cover URL drops the cover row entirely, so position 0 then shows goods.
		if ((coverImage != null) && (!coverImage.equals("")))
			bCount = 1;
		else
			bCount = 0;
		// Two goods per row, rounded up. For example, 5 goods with a cover give 5/2 + 1 + 1 = 4
		// rows, and the last row holds a single good.
		if (visibleJsonArray.length() % 2 == 0) {
			mCount = visibleJsonArray.length() / 2 + bCount;
		} else {
			mCount = visibleJsonArray.length() / 2 + 1 + bCount;
		}
		return mCount;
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
		// With a cover, row 0 is the cover and row 3 maps to left index (3 - 1) * 2 = 4. Without a
		// cover, row 0 maps to index 0.
		if (position < bCount) {
			return addCoverView(convertView);
		} else {
			return addGoodDoubleView((position - bCount) * 2, convertView);
		}
	}

	private View addCoverView(View convertView) {
		goodCoverView itemView = null;
		// A recycled view of the other kind (cover versus goods) has the wrong layout, so a fresh
		// one is inflated instead of being rebound.
		if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_COVER)
				) {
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

	private View addGoodDoubleView(int position, View convertView) {
		goodDoubleView itemView = null;
		if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_GOOD)
				) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_recommend_good_double, null);
			itemView = new goodDoubleView();
			itemView.frame_left = (FrameLayout) convertView.findViewById(R.id.frame_left);
			itemView.tv_left_goods_name = (TextView) convertView.findViewById(R.id.tv_left_goods_name);
			itemView.tv_left_price = (TextView) convertView.findViewById(R.id.tv_left_price);
			itemView.tv_left_sales = (TextView) convertView.findViewById(R.id.tv_left_sales);
			itemView.tv_right_goods_name = (TextView) convertView.findViewById(R.id.tv_right_goods_name);
			itemView.tv_right_price = (TextView) convertView.findViewById(R.id.tv_right_price);
			itemView.tv_right_sales = (TextView) convertView.findViewById(R.id.tv_right_sales);
			itemView.img_left = (ImageView) convertView
					.findViewById(R.id.img_left);
			itemView.img_right = (ImageView) convertView
					.findViewById(R.id.img_right);
			itemView.ll_left = (LinearLayout) convertView
					.findViewById(R.id.ll_left);
			itemView.img_left_recommend_share = (ImageView) convertView
					.findViewById(R.id.img_left_share);
			itemView.img_left_recommend_add = (ImageView) convertView
					.findViewById(R.id.img_left_add);
			itemView.ll_right = (LinearLayout) convertView.findViewById(R.id.ll_right);
			itemView.img_right_recommend_share = (ImageView) convertView.findViewById(R.id.img_right_share);
			itemView.img_right_recommend_add = (ImageView) convertView.findViewById(R.id.img_right_add);
			itemView.frame_right = (FrameLayout) convertView.findViewById(R.id.frame_right);
			// Fonts are set only at inflation because recycled views keep them.
			FontUtil.setFont(itemView.tv_left_price, activity, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_left_sales, activity, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_left_goods_name, activity, "fonts/zhunyuan.ttf");
			FontUtil.setFont(itemView.tv_right_price, activity, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_right_sales, activity, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_right_goods_name, activity, "fonts/zhunyuan.ttf");
			ItemTag tag = new ItemTag();
			tag.type = ItemType.TYPE_GOOD;
			tag.itemGood = itemView;
			convertView.setTag(tag);
		} else {
			ItemTag tag = (ItemTag) convertView.getTag();
			itemView = tag.itemGood;
		}

		// getJSONObject throws JSONException when the index is out of range or the entry is not an
		// object. In that case the exception is only printed and the view is returned as it
		// stands.
		try {
			JSONObject mSingleInfo = visibleJsonArray
					.getJSONObject(position);
			// optString yields an empty string for a missing key, so absent fields show as blank
			// text instead of throwing.
			String productImage = mSingleInfo.optString("img_url");
			itemView.tv_left_goods_name.setText(mSingleInfo.optString("title"));
			itemView.tv_left_price.setText("\uffe5"+mSingleInfo.optString("sell_price"));
			itemView.tv_left_sales.setText(activity.getString(R.string.search_sale_tip)+mSingleInfo.optString("sales"));
			// The card's tag is its JSON object, and the activity is the click listener, so a tap
			// hands the activity a view carrying that object.
			itemView.ll_left.setTag(mSingleInfo);
			itemView.ll_left.setOnClickListener(activity);
			// The add and share icons carry the item index as their tag; no listener is attached
			// to them in this class.
			itemView.img_left_recommend_add.setTag(position);
			itemView.img_left_recommend_share.setTag(position);
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(productImage, itemView.img_left, options);
			// A right-hand item exists only when another entry follows. With 5 goods, the row
			// starting at index 4 fails 5 - 1 > 4 and hides ll_right.
			if (visibleJsonArray.length() - 1 > position) {
				itemView.ll_right.setVisibility(View.VISIBLE);
				JSONObject mRightInfo = visibleJsonArray
						.getJSONObject(position + 1);
				itemView.img_right.setTag(position + 1);
				String productImage2 = mRightInfo.optString("img_url");
				itemView.tv_right_goods_name.setText(mRightInfo.optString("title"));
				itemView.tv_right_price.setText("\uffe5"+mRightInfo.optString("sell_price"));
				itemView.tv_right_sales.setText(activity.getString(R.string.search_sale_tip)+mRightInfo.optString("sales"));
				itemView.ll_right.setTag(mRightInfo);
				itemView.ll_right.setOnClickListener(activity);
				itemView.img_right_recommend_add.setTag(position + 1);
				itemView.img_right_recommend_share.setTag(position + 1);
				imageLoader.displayImage(productImage2, itemView.img_right,
						options);
			} else {
				// Hiding is required because a recycled row may still show an earlier right-hand
				// item.
				itemView.ll_right.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;

	}

	class goodCoverView {
		ImageView im_salebest_cover;
	}

	private class goodDoubleView {
		FrameLayout frame_left;
		TextView tv_left_goods_name;
		ImageView img_left;
		TextView tv_left_price;
		TextView tv_left_sales;
		FrameLayout frame_right;
		TextView tv_right_goods_name;
		ImageView img_right;
		TextView tv_right_price;
		TextView tv_right_sales;
		TextView tv_title;
		LinearLayout ll_left;
		ImageView img_left_recommend_share;
		ImageView img_left_recommend_add;
		LinearLayout ll_right;
		ImageView img_right_recommend_share;
		ImageView img_right_recommend_add;
	}

	/**
	 * Returns true only when the tag is an ItemTag of the given kind. A view without a tag counts
	 * as the wrong kind.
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
