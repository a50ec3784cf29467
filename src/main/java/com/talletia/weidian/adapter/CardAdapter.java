/*
 * Lists card coupons from a JSONArray, each row showing the card id, the balance after the
 * currency unit, and the expiry. The "use" view is shown only when BUY is true and the card id is
 * not among the ids in mCardUsed. That view carries the row's JSON as its tag and sends clicks to
 * mContext, which must implement View.OnClickListener.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletia.weidian.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的卡券列表。购买时（BUY）每张未选过的卡显示“使用”，点击交给CardActivity
 */
public class CardAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	public JSONArray value;
	/**
	 * Public and read at bind time, so a change shows only after the list is refreshed.
	 */
	public Boolean BUY = true;
	/**
	 * 已选的卡号，以“_”结尾相连，如“1001_1002_”
	 */
	private String mCardUsed;

	public CardAdapter(Context context, JSONArray value, String cardUsed) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.value = value;
		// A null argument is treated as no cards used.
		mCardUsed = cardUsed == null ? "" : cardUsed;
	}

	@Override
	public int getCount() {
		return value == null ? 0 : value.length();
	}

	@Override
	public Object getItem(int position) {
		return value.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_card, null);
			itemView = new ItemView();
			itemView.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			itemView.tv_balance = (TextView) convertView.findViewById(R.id.tv_balance);
			itemView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			itemView.tv_use = (TextView) convertView.findViewById(R.id.tv_use);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		try {
			JSONObject jo = value.getJSONObject(position);
			String cardid = jo.getString("cardid");
			itemView.tv_number.setText(cardid);
			itemView.tv_balance.setText(mContext.getString(R.string.common_money_unit) + jo.getString("balance"));
			itemView.tv_time.setText(jo.getString("exptime"));
			// Prefixing "_" makes every id match whole. For example, "1001_1002_" becomes
			// "_1001_1002_", which contains "_1002_" but not "_100_", so card 100 still shows
			// "use".
			boolean used = ("_" + mCardUsed).contains("_" + cardid + "_");
			itemView.tv_use.setVisibility(BUY && !used ? View.VISIBLE : View.GONE);
			itemView.tv_use.setTag(jo);
			// The cast throws at bind time if the context does not implement View.OnClickListener.
			itemView.tv_use.setOnClickListener((View.OnClickListener) mContext);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private static class ItemView {
		TextView tv_number;
		TextView tv_balance;
		TextView tv_time;
		TextView tv_use;
	}
}
