/*
 * Lists products for selection with a single-choice indicator, reading entries from an org.json
 * array that starts empty. The caller sets the array and the selected index through the setters
 * and owns click handling. Each indicator carries its row position as a tag for the shared
 * listener. getView reuses recycled rows and marks only the row whose position equals mSelected as
 * selected.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishSunChooseProductAdapter extends BaseAdapter {
	private ImageLoader mImageLoader;

	/**
	 * -1 means no row is selected, since no position can match it.
	 */
	private int mSelected = -1;
	private Context mContext;
	private JSONArray mProductList = new JSONArray();// 默认是没有东西的

	private View.OnClickListener mListener;// 勾选产品监听器

	public WishSunChooseProductAdapter(Context context,
			View.OnClickListener listener) {
		mContext = context;
		mListener = listener;
		// Uses the loader's singleton instance, unlike the other adapters, which read
		// BaseActivity's field.
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * @return the mSelected
	 */
	public int getmSelected() {
		return mSelected;
	}

	/**
	 * @param mSelected
	 *            the mSelected to set
	 */
	public void setmSelected(int mSelected) {
		this.mSelected = mSelected;
	}

	/**
	 * @return the mProductList
	 */
	public JSONArray getmProductList() {
		// Returns the held array itself, so changes made through it affect the list's data.
		return mProductList;
	}

	/**
	 * @param mProductList
	 *            the mProductList to set
	 */
	public void setmProductList(JSONArray mProductList) {
		// Replaces the array without redrawing; the list shows the new data only after
		// notifyDataSetChanged is called.
		this.mProductList = mProductList;
	}

	@Override
	public int getCount() {
		return mProductList.length();
	}

	@Override
	public Object getItem(int position) {
		// 返回该位置的商品数据
        return mProductList.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_wishsun_choose_product, null);
			ItemView itemView = new ItemView();
			itemView.btn_select = (RadioButton) convertView
					.findViewById(R.id.btn_select);
			itemView.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			itemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			itemView.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			itemView.tv_color = (TextView) convertView.findViewById(R.id.tv_color);
			itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			itemView.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(itemView);
		}

		ItemView itemView = (ItemView) convertView.getTag();
		// The listener and tag are reset on every bind, so a recycled indicator reports the
		// position of the row now shown.
		itemView.btn_select.setOnClickListener(mListener);
		itemView.btn_select.setTag(Integer.valueOf(position));
		// Sets the view's selected state rather than calling setChecked on the RadioButton.
		if (position == mSelected) { // 勾选选定的
			itemView.btn_select.setSelected(true);
		} else {
			itemView.btn_select.setSelected(false);
		}
		// All keys are read before any view is updated. A missing key is read as an
		// empty string, so the row does not keep showing another product's values.
		try {
			JSONObject mItem = mProductList.getJSONObject(position);
			String image = mItem.optString("goodpic");
			String title = mItem.optString("title");
			String price = mItem.optString("price");
			mItem.optString("description");
			String num = mItem.optString("quantity");
			// 加载图片
			mImageLoader.displayImage(image, itemView.iv_img);

			itemView.tv_title.setText(title);
			// The price text is the price label, then the money unit, then the raw value; for
			// example, a price of "59" gives label + unit + "59".
			itemView.tv_price.setText(mContext.getResources().getString(R.string.ShoppingCart_good_price)+mContext.getResources().getString(R.string.common_money_unit) + price);
			// Size and color are always blanked, clearing whatever a recycled row showed before.
			itemView.tv_size.setText("");
			itemView.tv_color.setText("");
			itemView.tv_num.setText(mContext.getResources().getString(R.string.ShoppingCart_good_amount)
					+ num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ItemView {
		RadioButton btn_select;
		ImageView iv_img; // 商品图
		TextView tv_title; // 标题
		TextView tv_size; // 尺码
		TextView tv_color; // 颜色
		TextView tv_price; // 单价
		TextView tv_num; // 数量
	}

}
