/*
 * Lists order entries held in an org.json JSONArray, which addJsonArray sets. getView inflates a
 * layout_waitpayf_item row only when there is no view to recycle, and sets the fonts and tip
 * visibility at that point. It then rebinds order number, title, image, price, quantity and specs
 * on every call. Tapping a row opens ActOrderInfo2 with only the order number as an extra. getItem
 * returns null, so row data has to be read from the array itself.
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
import com.talletia.weidian.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class RefundFAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private JSONArray mItems;
	private ImageLoader mImageLoader;

	// The given context inflates rows, loads the fonts and starts ActOrderInfo2.
	public RefundFAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mImageLoader = BaseActivity.mImageLoader;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the list can be shown before data arrives.
		return mItems == null ? 0 : mItems.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Stores the caller's array without notifying; the list shows it after the next
	// notifyDataSetChanged or redraw.
	public void addJsonArray(JSONArray arrays) {
		mItems = arrays;
	}

	// Overwritten by each getView call with the entry being bound. Only the listener's final
	// orderNo ties a click to its own row.
	JSONObject item;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception stops binding for this row without a trace, and convertView is returned as
		// it stands.
		try {
			// org.json throws JSONException for an out-of-range position. Missing keys bind as
			// empty text through optString, so every field of a recycled row is rebound.
			item = (JSONObject) mItems.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_waitpayf_item, null);

				holder = new ViewHolder();
				holder.mHttpImage = (ImageView) convertView.findViewById(R.id.http_image);
				holder.mTitle = (TextView) convertView.findViewById(R.id.title);
				holder.mPrice = (TextView) convertView.findViewById(R.id.price);
				holder.mCount = (TextView) convertView.findViewById(R.id.count);
				holder.mSpecs = (TextView) convertView.findViewById(R.id.specs);
				holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
				holder.tv_orderno = (TextView) convertView.findViewById(R.id.tv_orderno);

				// The tip visibility and the fonts are applied only at inflation. Recycled rows
				// keep them, and nothing below changes them.
				holder.tv_tip.setVisibility(View.VISIBLE);

				FontUtil.setFont(holder.tv_orderno, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mTitle, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mPrice, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mCount, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.mSpecs, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(holder.tv_tip, mContext, "fonts/xiyuan.ttf");

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (item != null) {
				String imgUrl = item.optString("productImage_300_300");
				String title = item.optString("product");

				final String orderNo = item.optString("orderNo");
				holder.tv_orderno.setText("订单号：" + item.optString("orderNo"));
				holder.mTitle.setText(title);
				mImageLoader.displayImage(imgUrl, holder.mHttpImage);
				holder.mPrice.setText("价格：" + item.optString("productPrice"));
				holder.mCount.setText("数量：" + item.optString("quantity"));

				String specs = item.optString("specs");
				// Both branches are needed because a recycled row may still show the specs of an
				// earlier entry.
				if (TextUtils.isEmpty(specs)) {
					holder.mSpecs.setVisibility(View.GONE);
				} else {
					holder.mSpecs.setVisibility(View.VISIBLE);
					holder.mSpecs.setText(specs);
				}

				// Each bind replaces the listener, so a recycled row opens the order it now shows.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent pay = new Intent(mContext, ActOrderInfo2.class);
							pay.putExtra("orderNo", orderNo);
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
		TextView tv_tip;
		TextView tv_orderno;
	}
}
