/*
 * List adapter over Orders for picking a bought item, with one row per order showing its title,
 * size, colors, price and count. Each inflated row keeps an ItemView holder in its tag, so later
 * binds reuse the looked-up TextViews.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.bean.Orders;

import java.util.List;

/**
 * 选择要晒单的已购商品
 */
public class OrdersBuyAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Orders> mOrders;

	public OrdersBuyAdapter(Context context, List<Orders> orders) {
		mInflater = LayoutInflater.from(context);
		mOrders = orders;
	}

	@Override
	public int getCount() {
		return mOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		// A new row is inflated and its views are found once; recycled rows take the holder back
		// from their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_orders_item, null);
			itemView = new ItemView();
			itemView.title = (TextView) convertView.findViewById(R.id.title);
			itemView.size = (TextView) convertView.findViewById(R.id.size);
			itemView.colors = (TextView) convertView.findViewById(R.id.colors);
			itemView.price = (TextView) convertView.findViewById(R.id.price);
			itemView.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// Every field is rewritten on each bind, so a recycled row keeps nothing from the order it
		// showed before.
		Orders order = mOrders.get(position);
		itemView.title.setText(order.getTitle());
		itemView.size.setText(order.getSize());
		itemView.colors.setText(order.getColors());
		itemView.price.setText(order.getPrice());
		itemView.count.setText(order.getCount());
		return convertView;
	}

	private static class ItemView {
		TextView title;
		TextView size;
		TextView colors;
		TextView price;
		TextView count;
	}
}
