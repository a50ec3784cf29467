/*
 * Fills a list with order rows from a fastjson array in rows inflated from layout_waitpay_item.
 * Each row shows a shipping button and a confirm-delivery button, and both have the fragment as
 * click listener. addJsonArray only stores the array, so the caller must call notifyDataSetChanged
 * afterwards. remove deletes one row and redraws. Tapping a row opens ActOrderInfo2 with the row's
 * order number and status "3".
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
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
public class WaitReceiptAdapter extends BaseAdapter {
	/**
	 * A fastjson array, which is a java.util.List: indexing past the end throws
	 * IndexOutOfBoundsException, and remove(int) deletes by index.
	 */
	private JSONArray mItems;
	private Context mContext;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	private BaseFragment fragment;
	/**
	 * Overwritten at the start of each getView call, so it only ever holds the row bound last.
	 */
	JSONObject item;

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	
	public WaitReceiptAdapter(BaseFragment fra) {
		mContext = fra.getActivity();
		inflater = LayoutInflater.from(mContext);
		this.fragment = fra;
		this.mImageLoader = BaseActivity.mImageLoader;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			// Returns null when the array is null or the position is out of range.
			obj = mItems.get(position);
		} catch (Exception e) {
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Does not redraw, unlike remove, so a caller that skips notifyDataSetChanged leaves the list
	 * showing stale rows.
	 */
	public void addJsonArray(JSONArray array) {
		mItems = array;
	}

	/**
	 * Later rows shift down by one, so the "position" values stored in them are off until the
	 * redraw rebinds them. The array must not be null here.
	 */
	public void remove(int position) {
		mItems.remove(position);
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		ImageView mHttpImage;
		TextView mTitle;
		TextView mPrice;
		TextView mCount;
		TextView mSpecs;
		TextView tv_brand_name, tv_order_stauts, tv_total_amount;
		TextView tv_transport, tv_suredelivery;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 try {
			
			// A non-JSONObject element or any other exception below ends binding, and the view
			// passed in is returned unchanged.
			item = (JSONObject) mItems.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_waitpay_item, null);
			holder = new ViewHolder();
			holder.mHttpImage = (ImageView) convertView.findViewById(R.id.http_image);
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mPrice = (TextView) convertView.findViewById(R.id.price);
			holder.mCount = (TextView) convertView.findViewById(R.id.count);
			holder.mSpecs = (TextView) convertView.findViewById(R.id.specs);

			holder.tv_brand_name = (TextView) convertView.findViewById(R.id.tv_brand_name);
			holder.tv_order_stauts = (TextView) convertView
					.findViewById(R.id.tv_order_stauts);

			holder.tv_total_amount = (TextView) convertView
					.findViewById(R.id.tv_total_amount);
			holder.tv_transport = (TextView) convertView.findViewById(R.id.tv_transport);
			holder.tv_suredelivery = (TextView) convertView
					.findViewById(R.id.tv_suredelivery);

			// Both action buttons are made visible once at inflation and are never hidden again,
			// so every row shows them.
			holder.tv_transport.setVisibility(View.VISIBLE);
			holder.tv_suredelivery.setVisibility(View.VISIBLE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (item != null) {
			
			// fastjson's getString returns null for a missing key instead of throwing, so binding
			// carries on.
			final String url = item.getString("productImage_300_300");
			String title = item.getString("product");
			final String orderNo = item.getString("orderNo");
			holder.mTitle.setText(title);
			mImageLoader.displayImage(url, holder.mHttpImage);

			String unitprice = item.getString("productPrice");
			holder.mPrice.setText("￥" + unitprice);
			String count = item.getString("quantity");
			holder.mCount.setText("x" + count);

			holder.tv_brand_name.setText(item.getString("consignee"));
			holder.tv_order_stauts.setText(item.getString("orderStatusName"));
			// Price times quantity: "12.5" and "3" give 37.5, shown as ￥37.50. Quantity must be an
			// integer string. "3.0" or a missing key leaves the total blank; the rest of the row
			// is still bound.
			try {
				double total_amount = Double.parseDouble(unitprice)
						* Integer.parseInt(count);
				holder.tv_total_amount.setText("合计付款金额:"
						+ "￥"
						+ String.format("%.2f", total_amount));
			} catch (Exception e) {
				holder.tv_total_amount.setText("");
			}
			// A missing key gives null here, which TextUtils.isEmpty treats as empty, so the specs
			// view is hidden.
			String specs = item.getString("specs");
			
			if (TextUtils.isEmpty(specs)) {
				holder.mSpecs.setVisibility(View.GONE);
			} else {
				holder.mSpecs.setVisibility(View.VISIBLE);
				holder.mSpecs.setText(specs);
			}
			
			
			
			// 待发货点击
			item.put("position", position);

			// Both buttons get the same row object, with its position written into it, and the
			// same listener, so the fragment can only tell them apart by the clicked view.
			holder.tv_transport.setTag(item);
			holder.tv_transport.setOnClickListener(fragment);

			// 确认收货

			item.put("position", position);
			holder.tv_suredelivery.setTag(item);
			holder.tv_suredelivery.setOnClickListener(fragment);
			// The listener captures the local orderNo, not the shared item field, so a reused row
			// opens the order it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(mContext,
								ActOrderInfo2.class);
						intent.putExtra("orderNo", orderNo);
						intent.putExtra("status", "3");
						mContext.startActivity(intent);
					} catch (Exception e) {
					}
				}

			});
		}
		}catch (Exception e) {
		}
		// This view may be null if binding failed before inflation.
		return convertView;
	}

}
