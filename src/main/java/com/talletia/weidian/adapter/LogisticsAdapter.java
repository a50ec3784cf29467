/*
 * Supplies list rows from a JSONArray of product entries, each row showing an image, a title, two
 * price labels and a delivery address. Callers set the data with addJsonArray or empty it with
 * clear; the list then calls getCount and getView, and getView reuses inflated rows through a
 * ViewHolder stored as the view's tag. Errors while reading or binding are swallowed, so a bad
 * entry gives a partly filled or unchanged row instead of an exception.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class LogisticsAdapter extends BaseAdapter {

	private Context context;
	private JSONArray mItems;
	/**
	 * Read once when the adapter is built, so it holds whatever BaseActivity.mImageLoader refers
	 * to at that moment.
	 */
	private ImageLoader mImageLoader = BaseActivity.mImageLoader;

	public LogisticsAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null array counts as zero rows.
		int count = 0;
		try {
			if (mItems != null) {
				count = mItems.length();
			}
		} catch (Exception ex) {
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		// A null array or an index outside the array is caught and gives null.
		try {
			item = mItems.get(position);
		} catch (Exception ex) {
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	public void clear() {
		mItems = new JSONArray();
		this.notifyDataSetChanged();
	}

	public void addJsonArray(JSONArray ja) {
		// Replaces the array without notifying, so the list shows it only after
		// notifyDataSetChanged is called.
		mItems = ja;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			// View lookups and fonts run once per inflated row; recycled rows take them from the
			// tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_logistics_item, null);
				holder = new ViewHolder();
				holder.mImage = (ImageView) convertView
						.findViewById(R.id.http_image);
				holder.mTitle = (TextView) convertView.findViewById(R.id.title);
				holder.mOriginalPrice = (TextView) convertView
						.findViewById(R.id.original_price);
				holder.mActualPrice = (TextView) convertView
						.findViewById(R.id.actual_price);
				holder.mLogisticsState = (TextView) convertView
						.findViewById(R.id.logistics_state);

				FontUtil.setFont(holder.mTitle, context,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mOriginalPrice, context,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mActualPrice, context,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mLogisticsState, context,
						"fonts/xiyuan.ttf");
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject jo = mItems.getJSONObject(position);
			if (jo != null) {
				// optString gives an empty string for a missing key, so an absent field shows as
				// blank text and the price lines show only their label.
				String url = jo.optString("productImage_300_300");

				mImageLoader.displayImage(url, holder.mImage);
				holder.mTitle.setText((jo.optString("product")));
				String productPrice = jo.optString("productPrice");
				holder.mActualPrice.setText("实卖：" + productPrice);
				holder.mOriginalPrice.setText("价格：" + productPrice);
				String deliveryAddress = jo.optString("deliveryAddress");
				holder.mLogisticsState.setText(deliveryAddress);
			}
		} catch (Exception ex) {
		}
		return convertView;
	}

	private class ViewHolder {
		TextView mOriginalPrice;
		TextView mTitle;
		TextView mActualPrice;
		ImageView mImage;
		TextView mLogisticsState;
	}
}
