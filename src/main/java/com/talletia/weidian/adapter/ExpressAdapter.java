/*
 * Feeds a ListView with rows built from a caller-owned list of Express records. Each row shows a
 * time, a two-line text made of the entry's context and time, and a toggle that is checked when
 * the context contains a given marker. Row views are recycled through a ViewHolder stored as the
 * view's tag, so the findViewById lookups run only when a row is first inflated.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talletia.weidian.R;
import com.talletia.weidian.bean.Express;

import java.util.List;

/**
 * 实现列表（ListView）的BaseAdapter
 * 
 */
@SuppressLint("InflateParams")
public class ExpressAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up on the next
	 * redraw.
	 */
	private List<com.talletia.weidian.bean.Express> mItems;

	public ExpressAdapter(Context context, List<com.talletia.weidian.bean.Express> listItems) {
		this.context = context;
		mItems = listItems;
	}

	@Override
	public int getCount() {
		return null == mItems ? 0 : mItems.size();
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	/**
	 * Unlike clear, this does not call notifyDataSetChanged, so callers adding a batch must notify
	 * once afterwards.
	 */
	public void add(com.talletia.weidian.bean.Express news) {
		mItems.add(news);
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_express_item, null);
			holder = new ViewHolder();
			holder.mFTime = (TextView) convertView.findViewById(R.id.ftime);
			holder.mExpState = (ToggleButton) convertView.findViewById(R.id.exp_state);
			holder.mContextTime = (TextView) convertView.findViewById(R.id.context_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The toggle is set in both branches because a recycled row may still be checked from an
		// earlier item.
		com.talletia.weidian.bean.Express item = mItems.get(position);
		if (item != null) {
			String context = item.getContext();
			String ftime = item.getFtime();
			String time = item.getTime();
			// 判断是否签收
			if (context.contains("已签收")) {
				holder.mExpState.setChecked(true);
			} else {
				holder.mExpState.setChecked(false);
			}
			holder.mFTime.setText(ftime);
			holder.mContextTime.setText(context + "\n" + time);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView mFTime;
		ToggleButton mExpState;
		TextView mContextTime;
	}
}
