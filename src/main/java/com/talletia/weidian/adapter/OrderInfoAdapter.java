/*
 * Shows the products of one order inside ActOrderInfo2: each JSONArray element becomes a row with
 * a picture, name, price, specs and quantity. Tapping a row opens GoodsDetailActivity for that
 * product's "id". The activity hands over the full array with addJsonArray and may drop rows with
 * remove, and both refresh the list. Images load through the static loader held by BaseActivity,
 * and getView reuses rows through a ViewHolders tag.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.ActOrderInfo2;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.activity.GoodsDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class OrderInfoAdapter extends BaseAdapter {
	private JSONArray mItems;
	/**
	 * Holds the element of the most recent getView call and is overwritten on every bind.
	 */
	private JSONObject item;
	private ActOrderInfo2 mContext;
	private ImageLoader mImageLoader;

	public OrderInfoAdapter(ActOrderInfo2 context) {
		super();
		mContext = context;
		mImageLoader = BaseActivity.mImageLoader;
	}

	@Override
	public int getCount() {
		int count = 0;
		try {
			count = mItems == null ? 0 : mItems.length();
		} catch (Exception e) {
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		try {
			item = mItems.get(position);
		} catch (Exception e) {
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(int position) {
		mItems.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the whole array rather than appending to it.
	 */
	public void addJsonArray(JSONArray array) {
		mItems = array;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolders holder;
			// Any failure from here on, such as a missing key or a non-object element, lands in
			// the outer catch. The row is then returned with whatever was bound before the
			// failure.
			item = (JSONObject) mItems.get(position);
			if (convertView == null) {
				convertView = mContext.getLayoutInflater().inflate(
						R.layout.layout_order_info_item, parent, false);
				holder = new ViewHolders();
				holder.mHttpImages = (ImageView) convertView
						.findViewById(R.id.http_images);
				holder.mTitle = (TextView) convertView.findViewById(R.id.title);
				holder.mColors = (TextView) convertView
						.findViewById(R.id.colors);
				holder.mPrice = (TextView) convertView.findViewById(R.id.price);
				holder.mCount = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolders) convertView.getTag();
			}
			if (!TextUtils.isEmpty(item.toString())) {
				String url = item.getString("productImage_300_300");
				mImageLoader.displayImage(url, holder.mHttpImages);
				String title = item.getString("productName");
				holder.mTitle.setText(title);
				String price = item.getString("productPrice");
				// Price and quantity are shown as sent, with a yuan sign or a times sign in front.
				// For example, "12.50" becomes "￥12.50" and "2" becomes "×2".
				holder.mPrice.setText("￥" + price);
				String size = item.getString("specs");
				if (TextUtils.isEmpty(size)) {
					holder.mColors.setText("");
				} else {
					holder.mColors.setVisibility(View.VISIBLE);
					holder.mColors.setText(size);
				}
				String count = item.getString("quantity");
				holder.mCount.setText("×" + count);
			}
			// The id is copied into a final local so the listener opens this bind's product, not
			// whatever the item field points at later.
			final String id = item.getString("id");
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 查看商品详情界面
					Intent intent = new Intent(mContext,
							GoodsDetailActivity.class);
					intent.putExtra("id", id);
					mContext.startActivity(intent);
				}
			});
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
			}
		}
		return convertView;
	}

	private class ViewHolders {
		ImageView mHttpImages;
		TextView mTitle;
		TextView mColors;
		TextView mPrice;
		TextView mCount;
	}
}
