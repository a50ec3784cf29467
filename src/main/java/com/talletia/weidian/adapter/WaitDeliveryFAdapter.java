/*
 * Binds an org.json array of orders to layout_waitpayf_item rows, showing order number, product
 * image, title, price, quantity and specs as labelled text, plus a delivery button that is always
 * visible. Custom fonts are applied once, when a row is inflated. The delivery button's tag holds
 * the order, and its clicks go to the owning fragment. A row tap opens ActOrderInfo2 with only the
 * order number. addJsonArray swaps the array without notifying, so the caller must refresh the
 * list.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.ActOrderInfo2;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.activity.BaseFragment;
import com.talletia.weidian.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class WaitDeliveryFAdapter extends BaseAdapter  {

	// This adapter uses org.json, not fastjson. The count comes from length(), and getString
	// throws when a key is missing, so the bind reads item fields with optString and a missing
	// key does not leave the row partly bound.
	private JSONArray mItems;
	private LayoutInflater inflater;
	private Context mContext;
	private BaseFragment fragment;


	
	public WaitDeliveryFAdapter(BaseFragment fra) {
		super();
		mContext = fra.getActivity();
		inflater = LayoutInflater.from(mContext);
		fragment = fra;
		// Read from BaseActivity's static loader at construction, so that field must be set before
		// this adapter is built.
		mImageLoader = BaseActivity.mImageLoader;
	}
	
	private ImageLoader mImageLoader;
	@Override
	public int getCount() {
		// A null array, before addJsonArray, reads as zero rows.
		return (mItems == null?0:mItems.length());
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addJsonArray(JSONArray arr){
		this.mItems = arr;
	}

	// Holds only the order from the latest bind; each getView replaces it.
	JSONObject item;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// org.json's get throws JSONException for an index past the end; the outer catch
			// absorbs it, and whatever view exists is returned.
			item = (JSONObject) mItems.get(position);
			ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.layout_waitpayf_item, null);
				holder = new ViewHolder();
				holder.mHttpImage = (ImageView) convertView.findViewById(R.id.http_image);
				holder.mTitle = (TextView) convertView.findViewById(R.id.title);
				holder.mPrice = (TextView) convertView.findViewById(R.id.price);
				holder.mCount = (TextView) convertView.findViewById(R.id.count);
				holder.mSpecs = (TextView) convertView.findViewById(R.id.specs);
				holder.tv_delivery = (TextView) convertView.findViewById(R.id.tv_delivery);
				holder.tv_orderno=(TextView)convertView.findViewById(R.id.tv_orderno);
				holder.tv_delivery.setVisibility(View.VISIBLE);
				// FontUtil runs only for a freshly inflated row; a recycled row is reused without
				// calling it again.
				FontUtil.setFont(holder.tv_orderno, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mTitle, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mPrice, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mCount, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mSpecs, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.tv_delivery, mContext, "fonts/zhunyuan.ttf");
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(item != null){
				final String url = item.optString("productImage_300_300");
				final String title = item.optString("product");
				// optString gives an empty string for a missing key, so a row without orderNo
				// shows only the label, and its tap opens the details screen with an empty order
				// number.
				final String orderNo = item.optString("orderNo");
				holder.tv_orderno.setText("订单号："+item.optString("orderNo"));
				holder.mTitle.setText(title);
				mImageLoader.displayImage(url, holder.mHttpImage);
				holder.mPrice.setText("价格："+item.optString("productPrice"));
				holder.mCount.setText("数量："+item.optString("quantity"));
				final String specs = item.optString("specs");
				if(TextUtils.isEmpty(specs)){
					holder.mSpecs.setVisibility(View.GONE);
				}
				else{
					holder.mSpecs.setVisibility(View.VISIBLE);
					holder.mSpecs.setText(specs);
				}
				// Unlike the fastjson delivery adapter, no position is stored in the order, so the
				// tag carries the order exactly as it came from the array.
				holder.tv_delivery.setTag(item);
				holder.tv_delivery.setOnClickListener(fragment);
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(mContext, ActOrderInfo2.class);
							intent.putExtra("orderNo", orderNo);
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
	

	
	class ViewHolder{
		ImageView mHttpImage;
		TextView mTitle;
		TextView mPrice;
		TextView mCount;
		TextView mSpecs;
		TextView tv_delivery;
		TextView tv_orderno;
	}
	

}
