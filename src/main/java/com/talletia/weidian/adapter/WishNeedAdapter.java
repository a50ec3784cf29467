/*
 * Fills a list with one order row per entry of a fastjson array. Each row shows the product image,
 * title, price and quantity, plus labelled texts. The array is handed in by addJsonArray and read
 * by index in getView, which reuses recycled rows through a ViewHolder kept in the view's tag.
 * Each row wires two buttons: one opens ActRefund with the row's whole JSON, and the other runs an
 * ExpediteTask with the row's order number. Images go through the loader shared as a static field
 * of BaseActivity.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.talletia.weidian.activity.ActRefund;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.task.ExpediteTask;
import com.talletia.weidian.typeface.TypefaceHelper;

@SuppressLint("InflateParams")
public class WishNeedAdapter extends BaseAdapter {
	/**
	 * Kept for starting ActRefund and for building the ExpediteTask in the row click listeners.
	 */
	private Context mContext;

	private LayoutInflater inflater;

	// 数据容器
	private JSONArray mItems;

	// 异步加载图片
	private ImageLoader mImageLoader;

	/**
	 * The image loader is read from BaseActivity once, here, so that static field must already be
	 * set when the adapter is constructed.
	 */
	public WishNeedAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		mImageLoader = BaseActivity.mImageLoader;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the list shows no rows until addJsonArray has been
		// called.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Deletes the entry from the held array itself and redraws; position must lie within
	 * 0..getCount()-1.
	 */
	public void remove(int position) {
		mItems.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the held array rather than appending to it, and does not call notifyDataSetChanged.
	 */
	public void addJsonArray(JSONArray jsonArray) {
		mItems = jsonArray;
	}

	/**
	 * Holds the entry of the row most recently bound in getView; it is overwritten on every call,
	 * which is why the click handlers capture their own copies.
	 */
	JSONObject item;

	/**
	 * Caches a row's child views so that a recycled row is bound without repeating the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		private TextView mTitle;
		private TextView mColors;
		private TextView mPrice;
		private TextView mSize;
		private TextView mCount;
		private TextView mExplain;
		private TextView mExplain2;
		private TextView mWaitPay;
		private TextView mSignFor;
		private ImageView mHttpImage;

		private TextView mOrders1Btn;
		private TextView mOrders2Btn;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		item = (JSONObject) mItems.get(position);
		ViewHolder viewHolder = null;
		// Only a fresh row is inflated, given the normal font and tagged with a new holder; a
		// recycled row brings its holder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_waitdelivery_item,
					null);

			TypefaceHelper.getInstance().setTypeface((ViewGroup) convertView,
					TypefaceHelper.FONT_NORMAL);

			viewHolder = new ViewHolder();
			viewHolder.mHttpImage = (ImageView) convertView
					.findViewById(R.id.http_image);
			viewHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
			viewHolder.mColors = (TextView) convertView
					.findViewById(R.id.colors);
			viewHolder.mPrice = (TextView) convertView.findViewById(R.id.price);
			viewHolder.mSize = (TextView) convertView.findViewById(R.id.size);
			viewHolder.mCount = (TextView) convertView.findViewById(R.id.count);
			viewHolder.mExplain = (TextView) convertView
					.findViewById(R.id.explain);
			viewHolder.mExplain2 = (TextView) convertView
					.findViewById(R.id.explain2);
			viewHolder.mWaitPay = (TextView) convertView
					.findViewById(R.id.wait_pay);
			viewHolder.mSignFor = (TextView) convertView
					.findViewById(R.id.sign_for);

			viewHolder.mOrders1Btn = (TextView) convertView
					.findViewById(R.id.orders1_btn);
			viewHolder.mOrders2Btn = (TextView) convertView
					.findViewById(R.id.orders2_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (item != null) {
			String mImageUrl = item.getString("productImage_300_300");

			final String orderNo = item.getString("orderNo");
			// 点击时使用本行的数据，而不是最后绘制的那一行
			final JSONObject rowItem = item;
			String mText= item.getString("product");
			viewHolder.mTitle.setText(mText);
			mImageLoader.displayImage(mImageUrl, viewHolder.mHttpImage);
			viewHolder.mColors.setText("颜色："+item.getString("paymentid"));
			viewHolder.mPrice.setText("价格："+item.getString("productPrice"));
			viewHolder.mSize.setText("尺码："+item.getString("paymentid"));
			viewHolder.mCount.setText("数量："+item.getString("quantity"));
			viewHolder.mExplain.setText(item.getString("product"));
			viewHolder.mExplain2.setText(item.getString("product"));
			viewHolder.mWaitPay.setText("待付："+item.getString("productPrice"));
			
			// Listeners are set again on each bind, so a recycled row's buttons act on the row now
			// shown, not on the row it showed before.
			viewHolder.mOrders1Btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(mContext, ActRefund.class);
					Bundle bundle=new Bundle();
					// The row's full JSON text goes to ActRefund under the key "weidain_xml".
					bundle.putString("weidain_xml", rowItem.toJSONString());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			
			viewHolder.mOrders2Btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A new task is built on every click and given the row's order number as its
					// single parameter.
					ExpediteTask mExpediteDialog=new ExpediteTask(mContext, null);
					String[] params={orderNo};
					mExpediteDialog.execute(params);
				}
			});
		}
		return convertView;
	}
}
