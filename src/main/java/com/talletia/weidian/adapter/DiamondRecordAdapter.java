/*
 * Lists gem transaction records from a JSONArray, one row per record showing title, remaining
 * balance, time and signed amount. Titles come from the item_title key. setData replaces the array
 * without notifying, so the caller must refresh the list afterwards. An amount starting with a
 * minus sign is shown in red and any other in black, with ZteUtil.getUnitMoney formatting the
 * text.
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

/**
 * 钻石明细
 */
public class DiamondRecordAdapter extends BaseAdapter {

	private final static String TAG = "DiamondRecordAdapter";
	/** 钻石明细数据集。 */
	public JSONArray valueArray = null;
	/**
	 * The inflater is built once from the constructor's context and reused for every new row.
	 */
	private LayoutInflater mInflater;
	Context mContext;

	public DiamondRecordAdapter(Context mContext, JSONArray datas) {
		this.mContext = mContext;
		valueArray = datas;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setData(JSONArray valueArray) {
		this.valueArray = valueArray;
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
		// The row position serves as the id, so ids change whenever setData reorders the records.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView view = null;
		if (convertView == null) {

			ItemView itemView = new ItemView();
			convertView = mInflater.inflate(R.layout.item_finance_record, null);
			view = new ItemView();
			view.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			view.tv_balance = (TextView) convertView
					.findViewById(R.id.tv_balance);
			view.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			view.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(view);
		} else {
			view = (ItemView) convertView.getTag();
		}

		try {
			JSONObject json = valueArray.getJSONObject(position);
			view.tv_title.setText(json.getString("item_title"));
			// The sign is judged from the text, not a number. For example, "-5" turns red, while
			// "5" or "+5" turns black.
			String money=json.getString("item_gem");
			// The remaining count is shown after a fixed balance label.
			view.tv_balance.setText("余额："+json.getString("remain_gem_num"));
			view.tv_time.setText(json.getString("trans_time"));
			// The colour is set in both branches so a recycled row does not keep the previous
			// record's colour.
			if(money.startsWith("-")){
				view.tv_money.setTextColor(mContext.getResources().getColor(R.color.red));
			}else {
				view.tv_money.setTextColor(mContext.getResources().getColor(R.color.black));
			}
			view.tv_money.setText(ZteUtil.getUnitMoney(money));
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

		public ItemView() {
			super();
		}

	}

}
