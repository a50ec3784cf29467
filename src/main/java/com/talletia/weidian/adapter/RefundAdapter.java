/*
 * Lists order entries held in a fastjson JSONArray for a fragment's activity. The owner hands the
 * array over with addJsonArray, and getView binds each JSONObject into a layout_waitpay_item row
 * through a ViewHolder. Tapping a row opens ActOrderInfo2 for that order with status "5". Unlike
 * addJsonArray, remove deletes one entry and refreshes the list itself.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.ActOrderInfo2;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.activity.BaseFragment;

@SuppressLint("InflateParams")
@TargetApi(19)
public class RefundAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private JSONArray mItems;
	private ImageLoader mImageLoader;

	/**
	 * The fragment's activity is used both to inflate rows and as the context that starts
	 * ActOrderInfo2; the image loader is the one held in BaseActivity.mImageLoader.
	 */
	public RefundAdapter(BaseFragment fra) {
		mContext = fra.getActivity();
		inflater = LayoutInflater.from(mContext);
		mImageLoader = BaseActivity.mImageLoader;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the adapter can be attached before addJsonArray is
		// called.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {

		Object res = null;
		// Any failure, such as an out-of-range position or an array that was never set, makes
		// getItem return null instead of throwing.
		try {
			res = mItems.get(position);
		} catch (Exception e) {
		}
		return res;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Removes by index from the backing array and redraws. The array must be set and the index in
	 * range, or the exception reaches the caller.
	 */
	public void remove(int position) {
		mItems.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's array object without notifying, so the list changes only on the next
	 * redraw.
	 */
	public void addJsonArray(JSONArray arrays) {
		mItems = arrays;
	}

	/**
	 * Holds the entry most recently bound by getView and is shared across calls. The click
	 * listener therefore reads a final local copy of orderNo rather than this field.
	 */
	JSONObject item;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception ends binding for this row silently, and convertView is returned as it
		// stands, possibly half bound.
		try {
			item = (JSONObject) mItems.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_waitpay_item, null);

				holder = new ViewHolder();
				holder.mHttpImage = (ImageView) convertView.findViewById(R.id.http_image);
				holder.mTitle = (TextView) convertView.findViewById(R.id.title);
				holder.mPrice = (TextView) convertView.findViewById(R.id.price);
				holder.mCount = (TextView) convertView.findViewById(R.id.count);
				holder.mSpecs = (TextView) convertView.findViewById(R.id.specs);
				holder.tv_brand_name = (TextView) convertView.findViewById(R.id.tv_brand_name);
				holder.tv_order_stauts = (TextView) convertView.findViewById(R.id.tv_order_stauts);
				holder.tv_total_amount = (TextView) convertView.findViewById(R.id.tv_total_amount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (item != null) {
				String imgUrl = item.getString("productImage_300_300");
				String title = item.getString("product");

				// Captured as final so the listener below keeps this row's order number after item
				// is overwritten by later getView calls.
				final String orderNo = item.getString("orderNo");
				holder.mTitle.setText(title);
				mImageLoader.displayImage(imgUrl, holder.mHttpImage);

				String unitprice = item.getString("productPrice");
				holder.mPrice.setText("￥" + unitprice);
				String count = item.getString("quantity");

				holder.mCount.setText("x" + count);

				holder.tv_brand_name.setText(item.getString("consignee"));
				holder.tv_order_stauts.setText(item.getString("orderStatusName"));
				// The total is unit price times quantity. For example, "12.5" and "3" give 37.5,
				// shown as "37.50". A non-numeric value leaves the total blank; the specs and click
				// listener are still bound.
				try {
					double total_amount = Double.parseDouble(unitprice)
							* Integer.parseInt(count);
					holder.tv_total_amount.setText("合计付款金额:￥"
							+ String.format("%.2f", total_amount));
				} catch (Exception e) {
					holder.tv_total_amount.setText("");
				}

				String specs = item.getString("specs");
				// Both visibility branches are set because a recycled row may come from an entry
				// that did or did not have specs.
				if (TextUtils.isEmpty(specs)) {
					holder.mSpecs.setVisibility(View.GONE);
				} else {
					holder.mSpecs.setVisibility(View.VISIBLE);
					holder.mSpecs.setText(specs);
				}
				// A new listener replaces the one left from the recycled row's earlier entry.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent pay = new Intent(mContext, ActOrderInfo2.class);
							pay.putExtra("orderNo", orderNo);
							pay.putExtra("status", "5");
							mContext.startActivity(pay);
						} catch (Exception e) {
						}
					}
				});
			}
		} catch (Exception e) {
		}
		return convertView;
	}

	class ViewHolder {
		ImageView mHttpImage;
		TextView mTitle;
		TextView mPrice;
		TextView mCount;
		TextView mSpecs;
		TextView tv_finish;
		TextView tv_order_stauts;
		TextView tv_total_amount;
		TextView tv_brand_name;
	}
}
