/*
 * Binds a fastjson array of orders to layout_waitpay_item rows showing product, price, quantity,
 * specs, consignee, status and a computed total, with the delivery button made visible. The
 * delivery button carries the order, tagged with its row position, and routes its click to the
 * owning fragment, which acts as the listener. A row tap opens ActOrderInfo2 with the order number
 * and status "2". addJsonArray only swaps the array, so the caller must notify the list
 * afterwards.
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
public class WaitDeliveryAdapter extends BaseAdapter {

	private JSONArray mItems;
	private LayoutInflater inflater;
	private Context mContext;
	private ImageLoader mImageLoader;
	private BaseFragment fragment;

	public WaitDeliveryAdapter(BaseFragment fra) {
		super();
		// The context is the fragment's activity at construction time, so the fragment must
		// already be attached when the adapter is created.
		mContext = fra.getActivity();
		inflater = LayoutInflater.from(mContext);
		fragment = fra;
		mImageLoader = BaseActivity.mImageLoader;
	}

	@Override
	public int getCount() {
		return (mItems == null ? 0 : mItems.size());
	}

	@Override
	public Object getItem(int position) {
		// Always returns null; click handlers get the row's data through the delivery button's tag
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addJsonArray(JSONArray arr) {
		this.mItems = arr;
	}

	/**
	 * Holds only the order bound most recently; each getView overwrites it, so nothing outside the
	 * current bind should rely on it.
	 */
	JSONObject item;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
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
				holder.tv_order_stauts = (TextView) convertView.findViewById(R.id.tv_order_stauts);
			    holder.tv_total_amount = (TextView) convertView.findViewById(R.id.tv_total_amount);
				holder.tv_delivery = (TextView) convertView.findViewById(R.id.tv_delivery);
				// Made visible once at inflation and never hidden by a bind, so every row of this
				// adapter shows the delivery button.
				holder.tv_delivery.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (item != null) {
				final String url = item.getString("productImage_300_300");
				final String title = item.getString("product");
				final String orderNo = item.getString("orderNo");
				holder.mTitle.setText(title);
				mImageLoader.displayImage(url, holder.mHttpImage);
				final String unitprice = item.getString("productPrice");
				holder.mPrice.setText("￥" + unitprice);
				final String count = item.getString("quantity");
				holder.mCount.setText("x" + count);
				final String specs = item.getString("specs");
				if (TextUtils.isEmpty(specs)) {
					holder.mSpecs.setVisibility(View.GONE);
				} else {
					holder.mSpecs.setVisibility(View.VISIBLE);
					holder.mSpecs.setText(specs);
				}
				holder.tv_brand_name.setText(item.getString("consignee"));
				holder.tv_order_stauts.setText(item.getString("orderStatusName"));
				// For price "12.5" and quantity "3" the label reads 37.50. A parse failure leaves
				// the total blank; the rest of the row is still bound.
				try {
					double total_amount = Double.parseDouble(unitprice)*(Integer.parseInt(count));
					holder.tv_total_amount.setText("合计付款金额:￥"+String.format("%.2f", total_amount));
				} catch (Exception e) {
					holder.tv_total_amount.setText("");
				}
				// Writes the row position into the order object inside the array itself, so the
				// order in the tag also carries its row; each rebind refreshes the value.
				item.put("position",position);
				holder.tv_delivery.setTag(item);
				// The fragment is passed as the listener, so it must implement
				// View.OnClickListener; the order reaches it through the clicked view's tag.
				holder.tv_delivery.setOnClickListener(fragment);
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(mContext, ActOrderInfo2.class);
							intent.putExtra("orderNo", orderNo);
							intent.putExtra("status", "2");
							mContext.startActivity(intent);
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
		TextView tv_brand_name;
		TextView tv_order_stauts;
		TextView tv_total_amount;
		TextView tv_delivery;
	}

}
