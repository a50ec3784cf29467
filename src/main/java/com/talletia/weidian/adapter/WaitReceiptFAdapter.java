/*
 * Fills a list with order rows from an org.json array, reusing layout_waitpayf_item, and shows
 * only the shipping button on each row. The button's tag is the row object, and the fragment given
 * to the constructor handles its clicks. Tapping the row itself opens ActOrderInfo2 with the order
 * number. addJsonArray only stores the array without redrawing, while clear empties it and
 * redraws.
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

@SuppressLint("InflateParams")
public class WaitReceiptFAdapter extends BaseAdapter {
	/**
	 * Null until addJsonArray is called and after clear; getCount reports 0 then.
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
		return mItems == null ? 0 : mItems.length();
	}

	public WaitReceiptFAdapter(BaseFragment fra) {
		mContext = fra.getActivity();
		inflater = LayoutInflater.from(mContext);
		this.fragment = fra;
		this.mImageLoader = BaseActivity.mImageLoader;
	}

	@Override
	public Object getItem(int position) {
		Object obj;
		try {
			// A null array or a position out of range ends in the catch, which returns the Integer
			// 0 rather than a row object.
			obj = mItems.get(position);
		} catch (Exception e) {
			obj = 0;
		}
		return obj;
	}

	class ViewHolder {
		ImageView mHttpImage;
		TextView mTitle;
		TextView mPrice;
		TextView mCount;
		TextView mSpecs;
		TextView tv_orderno, tv_transport;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		mItems = null;
		notifyDataSetChanged();
	}

	public void addJsonArray(JSONArray array) {
		// No redraw happens here, so the caller must call notifyDataSetChanged after adding.
		mItems = array;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 try {
			
			// Any exception below stops binding for this row, and the view passed in is returned
			// as it is.
			item = (JSONObject) mItems.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_waitpayf_item, null);
			holder = new ViewHolder();
			holder.mHttpImage = (ImageView) convertView
					.findViewById(R.id.http_image);
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mPrice = (TextView) convertView.findViewById(R.id.price);
			holder.mCount = (TextView) convertView.findViewById(R.id.count);
			holder.mSpecs = (TextView) convertView.findViewById(R.id.specs);

			holder.tv_transport = (TextView) convertView
					.findViewById(R.id.tv_transport);
			// Made visible once at inflation. The tv_pay_wait view in the same layout is never
			// touched by this adapter.
			holder.tv_transport.setVisibility(View.VISIBLE);
			holder.tv_orderno = (TextView) convertView
					.findViewById(R.id.tv_orderno);

			// 字体
			FontUtil.setFont(holder.tv_orderno, mContext,
					"fonts/xiyuan.ttf");
			FontUtil.setFont(holder.mTitle, mContext,
					"fonts/xiyuan.ttf");
			FontUtil.setFont(holder.mPrice, mContext,
					"fonts/xiyuan.ttf");
			FontUtil.setFont(holder.mCount, mContext,
					"fonts/xiyuan.ttf");
			FontUtil.setFont(holder.mSpecs, mContext,
					"fonts/xiyuan.ttf");
			FontUtil.setFont(holder.tv_transport, mContext,
					"fonts/zhunyuan.ttf");

			// Caching the holder lets a reused row skip the findViewById and font setup above.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (item != null) {
			// org.json's getString throws JSONException for a missing key, so binding stops at the
			// first absent field and later fields keep what the reused view showed before.
			final String url = item.getString("productImage_300_300");
			String title = item.getString("product");
			final String orderNo = item.getString("orderNo");
			holder.tv_orderno.setText("订单号："
					+ item.getString("orderNo"));
			holder.mTitle.setText(title);
			mImageLoader.displayImage(url, holder.mHttpImage);

			holder.mPrice.setText("价格：" + item.getString("productPrice"));
			holder.mCount.setText("数量：" + item.getString("quantity"));

			// optString gives an empty string for a missing key, so a row without specs simply
			// hides that view instead of ending the bind.
			String specs = item.optString("specs");
			if (TextUtils.isEmpty(specs)) {
				holder.mSpecs.setVisibility(View.GONE);
			} else {
				holder.mSpecs.setVisibility(View.VISIBLE);
				holder.mSpecs.setText(specs);
			}

			// The tag is the row object without any position key added, so the fragment receives
			// only the order data.
			holder.tv_transport.setTag(item);
			holder.tv_transport.setOnClickListener(fragment);
			// The new listener captures the local orderNo, so a reused view opens the order it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(mContext,
								ActOrderInfo2.class);
						intent.putExtra("orderNo", orderNo);
						mContext.startActivity(intent);
					} catch (Exception e) {
					}
				}

			});
		}
		}catch (Exception e) {
		}
		return convertView;
	}

}
