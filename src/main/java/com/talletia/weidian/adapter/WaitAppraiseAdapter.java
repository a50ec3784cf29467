/*
 * Binds a fastjson array of orders to list rows, one order per row, showing product image, title,
 * unit price, quantity, consignee, status label, optional specs and a computed total. The caller
 * hands over the array through addJsonArray and must then have the list redraw. getView reads the
 * order at its position on each call and rewrites every field, because rows are recycled. Tapping
 * a row opens ActOrderInfo2 with the order number and status "4". A refund button, shown only when
 * isCanDrawback is "1", opens ActRefund with the full order as JSON text.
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
import com.talletia.weidian.activity.ActRefund;
import com.talletia.weidian.activity.BaseActivity;

@SuppressLint("InflateParams")
public class WaitAppraiseAdapter extends BaseAdapter {

	private JSONArray mItems;
	private LayoutInflater inflater;
	private Context mContext;
	private ImageLoader mImageLoader;

	public WaitAppraiseAdapter(Context context) {
		super();
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		// The loader is read from BaseActivity's static field at construction, so that field must
		// already be set when the adapter is built.
		mImageLoader = BaseActivity.mImageLoader;
	}

	@Override
	public int getCount() {
		// A null array, as before addJsonArray is first called, reads as an empty list.
		return (mItems == null ? 0 : mItems.size());
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		// Returns null instead of throwing when the array is unset or the position is out of
		// range.
		try {
			o = mItems.get(position);
		} catch (Exception e) {
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the whole array rather than appending, and does not notify the list; the caller
	 * must call notifyDataSetChanged for the rows to change.
	 */
	public void addJsonArray(JSONArray arr) {
		this.mItems = arr;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final JSONObject item = (JSONObject) mItems.get(position);
			ViewHolder holder;
			// Only a fresh inflation looks up the child views; the holder stored as the tag lets a
			// recycled row skip findViewById.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.layout_waitpay_item, null);
				holder = new ViewHolder();
				holder.mHttpImage = (ImageView) convertView
						.findViewById(R.id.http_image);
				holder.mTitle = (TextView) convertView.findViewById(R.id.title);
				holder.mPrice = (TextView) convertView.findViewById(R.id.price);
				holder.mCount = (TextView) convertView.findViewById(R.id.count);
				holder.mSpecs = (TextView) convertView.findViewById(R.id.specs);
				holder.tv_brand_name = (TextView) convertView.findViewById(R.id.tv_brand_name);
				holder.tv_order_stauts = (TextView) convertView.findViewById(R.id.tv_order_stauts);
			    holder.tv_total_amount = (TextView) convertView.findViewById(R.id.tv_total_amount);
				holder.tv_refund = (TextView) convertView.findViewById(R.id.tv_refund);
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
				holder.tv_brand_name.setText(item.getString("consignee"));
				holder.tv_order_stauts.setText(item.getString("orderStatusName"));
				// Both strings must parse. For price "12.5" and quantity "3" the label reads
				// 37.50. A parse failure leaves the total blank; the rest of the row is still bound.
				try {
					double total_amount = Double.parseDouble(unitprice)*(Integer.parseInt(count));
					holder.tv_total_amount.setText("合计付款金额:￥"+String.format("%.2f", total_amount));
				} catch (Exception e) {
					holder.tv_total_amount.setText("");
				}
		
				final String specs = item.getString("specs");
				if (TextUtils.isEmpty(specs)) {
					holder.mSpecs.setVisibility(View.GONE);
				} else {
					holder.mSpecs.setVisibility(View.VISIBLE);
					holder.mSpecs.setText(specs);
				}
                // The listener is replaced on every bind and captures this row's orderNo, so a
                // recycled view opens the order it now shows.
                convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(mContext, ActOrderInfo2.class);
							intent.putExtra("orderNo", orderNo);
							intent.putExtra("status", "4");
							mContext.startActivity(intent);
						} catch (Exception e) {
						}
					}
				});
                // On every bind the refund button is either shown with a listener or hidden with
                // its listener cleared, so a recycled row never keeps the button of the order it
                // showed before.
                if(item.getString("isCanDrawback").equals("1")){
                	holder.tv_refund.setVisibility(View.VISIBLE);
                	holder.tv_refund.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent();
								intent.setClass(mContext, ActRefund.class);
								// The refund screen receives the complete order object serialized
								// to JSON text, not only its number.
								intent.putExtra("weidain_xml", item.toString());
								mContext.startActivity(intent);
							} catch (Exception e) {
							}
						}
					});
                }else{	
                	holder.tv_refund.setVisibility(View.GONE);
                	holder.tv_refund.setOnClickListener(null);
                }
			}
		} catch (Exception e) {
			// Any failure during binding is logged here, and the view is returned with whatever
			// was filled in before the failure.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches one row's child views, so each bind only sets text, images and visibility.
	 */
	class ViewHolder {
		ImageView mHttpImage;
		TextView mTitle;
		TextView mPrice;
		TextView mCount;
		TextView mSpecs;
		TextView tv_brand_name;
		TextView tv_order_stauts;
		TextView tv_total_amount;
		TextView tv_refund;
	}

}
