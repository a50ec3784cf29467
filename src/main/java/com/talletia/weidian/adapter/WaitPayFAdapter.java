/*
 * Fills a list with order rows from an org.json array, one JSON object per row, in rows inflated
 * from layout_waitpayf_item. addJsonArray replaces the array and redraws, and clear drops it so
 * the list is empty. getView reads the row object by position and binds it through a ViewHolder
 * cached on the reused view. The fragment passed to the constructor supplies the context and
 * receives clicks on each row's pay button, whose tag is the row object. Tapping the row itself
 * opens ActOrderInfo2 for that row's order number.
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

@SuppressLint({ "InflateParams", "NewApi" })
public class WaitPayFAdapter extends BaseAdapter {
	// Null until addJsonArray is called and again after clear; getCount reports 0 while it is
	// null. The array is stored as given, not copied.
	private JSONArray mItems;
	private Context mContext;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	private BaseFragment fragment;
	// Shared by every getView call and overwritten at the start of each one, so it only ever holds
	// the row bound last. Nothing that runs later, such as click handlers, may read it.
	JSONObject item;
	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.length();
	}

	// The activity and the static image loader are read only once, here, so the fragment must
	// already be attached and BaseActivity.mImageLoader already set.
	public WaitPayFAdapter(BaseFragment fra) {
		mContext = fra.getActivity();
		inflater = LayoutInflater.from(mContext);
		this.fragment = fra;
		this.mImageLoader = BaseActivity.mImageLoader;
	}

	@Override
	public Object getItem(int position) {
		// Any failure yields null: a null array throws a NullPointerException, and an index out of
		// range makes org.json throw a JSONException.
		Object obj = null;
		try {
			obj = mItems.get(position);
		} catch (Exception e) {
		}
		return obj;
	}

	private class ViewHolder {
		ImageView mHttpImage;
		TextView mTitle;
		TextView mPrice;
		TextView mCount;
		TextView mSpecs;
		TextView tv_orderno, tv_transport;
		TextView tv_pay_wait, tv_tip;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids move when the array is replaced.
		return position;
	}

	public void clear() {
		mItems = null;
		notifyDataSetChanged();
	}

	public void addJsonArray(JSONArray array) {
		mItems = array;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 try {
			
			// If the element is not a JSONObject, or anything below throws, the outer catch skips
			// the rest of binding and the view passed in is returned as it is.
			item = (JSONObject) mItems.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, which is why InflateParams is suppressed.
			convertView = inflater.inflate(R.layout.layout_waitpayf_item, null);
			holder = new ViewHolder();
			holder.mHttpImage = (ImageView) convertView
					.findViewById(R.id.http_image);
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mPrice = (TextView) convertView.findViewById(R.id.price);
			holder.mCount = (TextView) convertView.findViewById(R.id.count);
			holder.mSpecs = (TextView) convertView.findViewById(R.id.specs);

			holder.tv_orderno = (TextView) convertView
					.findViewById(R.id.tv_orderno);
			holder.tv_transport = (TextView) convertView
					.findViewById(R.id.tv_transport);
			holder.tv_pay_wait = (TextView) convertView
					.findViewById(R.id.tv_pay_wait);
			// Shown once at inflation; reused views come from this adapter, so the pay button
			// stays visible on every row.
			holder.tv_pay_wait.setVisibility(View.VISIBLE);
			holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);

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
			FontUtil.setFont(holder.tv_tip, mContext,
					"fonts/xiyuan.ttf");

			// The holder rides on the view, so a reused row skips the findViewById and font work
			// above.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (item != null) {
			// org.json optString yields an empty string for a missing key, so every field of the
			// row is still rebound.
			final String url = item.optString("productImage_300_300");
			String title = item.optString("product");
			final String orderNo = item.optString("orderNo");
			holder.tv_orderno.setText("订单号："
					+ item.optString("orderNo"));
			holder.mTitle.setText(title);
			mImageLoader.displayImage(url, holder.mHttpImage);

			String unitprice = item.optString("productPrice");
			holder.mPrice.setText("价格：" + unitprice);
			String count = item.optString("quantity");
			holder.mCount.setText("数量：" + count);

			String specs = item.optString("specs");
			// Visibility is set in both branches because a reused view may still be hidden from an
			// earlier row that had no specs.
			if (TextUtils.isEmpty(specs)) {
				holder.mSpecs.setVisibility(View.GONE);
			} else {
				holder.mSpecs.setVisibility(View.VISIBLE);
				holder.mSpecs.setText(specs);
			}
			
			
			// Writes the index into the shared row object itself, so the fragment's click handler
			// can read which row the tapped button's tag belongs to.
			item.putOpt("position", position);
			holder.tv_pay_wait.setTag(item);
			// The fragment serves as the View.OnClickListener; the handler gets the button, and
			// the row data comes from its tag.
			holder.tv_pay_wait.setOnClickListener(fragment);
			// A new listener is made on every bind, and it captures this row's orderNo in a local
			// variable rather than the shared item field. A reused view therefore opens the order
			// it currently shows.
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
