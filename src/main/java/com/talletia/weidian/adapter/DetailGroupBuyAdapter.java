/*
 * Shows the names of people who joined a group buy, one text row per list entry. updateData only
 * swaps the list reference, so callers must call notifyDataSetChanged afterwards. getCount and
 * getView read the list directly, so it must not be null.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.typeface.TypefaceHelper;

import java.util.List;

public class DetailGroupBuyAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mJoinerNameList;
	private static final String TAG = "DetailGroupBuyAdapter";

	public DetailGroupBuyAdapter(Context context, List<String> joiner_name_list) {
		mContext = context;
		mJoinerNameList = joiner_name_list;
	}

	public void updateData(List<String> joiner_name_list) {
		mJoinerNameList = joiner_name_list;
	}

	@Override
	public int getCount() {
		return mJoinerNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the list cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupBuyMemeber gbm = null;
		if (convertView == null) {
			gbm = new GroupBuyMemeber();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_join_persons, null);
			gbm.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			// The bold typeface is applied to the newly inflated row.
			TypefaceHelper.getInstance().setTypeface((ViewGroup) convertView,
					TypefaceHelper.FONT_BOLD);
			convertView.setTag(gbm);
		} else {
			gbm = (GroupBuyMemeber) convertView.getTag();
		}

		// The position must be below the list's size, which holds as long as the list is not
		// changed between getCount and getView.
		gbm.tv_name.setText(mJoinerNameList.get(position));

		return convertView;
	}

	private static class GroupBuyMemeber {
		TextView tv_name;
	}
}
