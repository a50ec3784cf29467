/*
 * Adapter for the contact suggestions under the recharge number field, showing each SortModel's
 * name and number. The caller filters the list and passes it to update; getFilter hands back the
 * current list unchanged. Clicks on either text go to mContext, and a chosen suggestion converts
 * to its number.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.contact.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值号码输入框的联系人下拉列表。筛选由调用者用ContactsUtils完成后通过update传入；
 * 点击姓名或号码交给context（ActRecharge）处理
 */
public class ContactsAdapter extends BaseAdapter implements Filterable {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<SortModel> mList = new ArrayList<SortModel>();

	public ContactsAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void update(List<SortModel> list) {
		// A null list becomes an empty one so getCount never fails; a non-null list is kept as the
		// given reference.
		mList = list == null ? new ArrayList<SortModel>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_contact_item, parent, false);
		}
		SortModel model = mList.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView phone = (TextView) convertView.findViewById(R.id.phone);
		title.setText(model.name);
		phone.setText(model.number);
		title.setTag(model);
		phone.setTag(model);
		// Both views carry the model as their tag so the click handler can read it; the cast
		// requires the context to implement View.OnClickListener.
		title.setOnClickListener((View.OnClickListener) mContext);
		phone.setOnClickListener((View.OnClickListener) mContext);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// 列表已由update筛好，这里原样返回
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// The constraint is ignored; the results are whatever update last set.
				results.values = mList;
				results.count = mList.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				// A selected suggestion converts to its number rather than the name.
				return ((SortModel) resultValue).number;
			}
		};
	}
}
