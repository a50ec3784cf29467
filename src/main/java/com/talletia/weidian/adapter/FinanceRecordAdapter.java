/*
 * Renders a JSONArray of finance records in a ListView. Each element supplies a title, a balance
 * shown after a localized label, a transaction time, and an amount whose colour marks its sign.
 * The array is replaced wholesale through setData and read back through getData, and row views are
 * recycled through an ItemView holder kept in the view's tag.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.util.ZteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanceRecordAdapter extends BaseAdapter {
	private static final String TAG = "GoodsAdapter";

	/**
	 * Public and reassigned by setData without notifyDataSetChanged, so the caller triggers the
	 * redraw after swapping arrays.
	 */
	public JSONArray valueArray = null;
	private LayoutInflater mInflater;
	Context mContext;

	public FinanceRecordAdapter(Context context, JSONArray value) {
		mContext = context;
		valueArray = value;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(JSONArray value) {
		valueArray = value;
	}

	public JSONArray getData() {
		return valueArray;
	}

	@Override
	public int getCount() {
		return valueArray.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = mInflater.inflate(R.layout.item_finance_record, null);
			itemView = new ItemView();
			itemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			itemView.tv_balance = (TextView) convertView.findViewById(R.id.tv_balance);
			itemView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			itemView.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		try {
			// Any missing key throws JSONException, which is only logged, so the row keeps
			// whatever text the earlier fields set or the recycled view already held.
			JSONObject json = valueArray.getJSONObject(position);
			itemView.tv_title.setText(json.getString("item_title"));
			itemView.tv_balance.setText(mContext.getResources().getString(R.string.money_balance)
					+ json.getString("finance_balance"));
			itemView.tv_time.setText(json.getString("trans_time"));
			String money = json.getString("item_amount");
			// The sign is read from the raw string: "-12.5" turns red, while "12.5" or "+12.5"
			// stays black. Both colours are set because the view may be recycled.
			if (money.startsWith("-")) {
				itemView.tv_money.setTextColor(mContext.getResources().getColor(R.color.red));
			} else {
				itemView.tv_money.setTextColor(mContext.getResources().getColor(R.color.black));
			}
			itemView.tv_money.setText(ZteUtil.getUnitMoney(money));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return convertView;
	}

	private static class ItemView {
		TextView tv_title;
		TextView tv_balance;
		TextView tv_time;
		TextView tv_money;
	}
}
