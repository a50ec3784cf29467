/*
 * Fills investment list rows from a JSONArray, one object per investment, showing its title,
 * profit, amount, invest time and repay time. Rows are inflated once and reused through an
 * InvestItemView holder kept in the view's tag, and setJsonData swaps the array for later binds.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用：投资信息列表adapter
 */

public class MyInvestAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray investJsonArray;

	/**
	 * data must not be null, because getCount reads its length directly.
	 */
	public MyInvestAdapter(JSONArray data, Context context) {
		investJsonArray = data;
		mContext = context;
	}

	@Override
	public int getCount() {
		return investJsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InvestItemView itemView;
		// Fonts are set only when a row is inflated, so recycled rows keep them: the five data
		// fields use one font and the item title uses another.
		if (convertView == null) {
			itemView = new InvestItemView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_myinvest, null);
			itemView.tv_invest_total = (TextView) convertView.findViewById(R.id.tv_invest_total);
			itemView.tv_fund_income = (TextView) convertView.findViewById(R.id.tv_fund_income);
			itemView.tv_fund_name = (TextView) convertView.findViewById(R.id.tv_fund_name);
			itemView.tv_invest_time = (TextView) convertView.findViewById(R.id.tv_invest_time);
			itemView.tv_return_time = (TextView) convertView.findViewById(R.id.tv_return_time);
			FontUtil.setFont(itemView.tv_fund_name, mContext, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_invest_time, mContext, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_return_time, mContext, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_invest_total, mContext, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_fund_income, mContext, "fonts/xiyuan.ttf");
			FontUtil.setFont(convertView.findViewById(R.id.tv_invest_item_title), mContext, "fonts/zhunyuan.ttf");
			convertView.setTag(itemView);
		} else {
			itemView = (InvestItemView) convertView.getTag();
		}
		try {
			// A missing key throws JSONException, which is printed; the row then keeps the text of
			// whatever entry the recycled view showed before.
			JSONObject jo = investJsonArray.getJSONObject(position);
			String fundName = jo.getString("borrowTitle");
			String income = jo.getString("profitAmount");
			String investTotal = jo.getString("investAmount");
			String investTime = jo.getString("investTime");
			String returnTime = jo.getString("realRepayTime");
			itemView.tv_fund_name.setText(fundName);
			// The profit line joins the my_profit label, the raw amount and the unit_yuan label.
			// For a profitAmount of 12.5 it reads the label, then 12.5, then the unit.
			String fundincome = mContext.getString(R.string.my_profit) + income + mContext.getString(R.string.unit_yuan);
			itemView.tv_fund_income.setText(fundincome);
			itemView.tv_invest_total.setText(investTotal);
			// Both dates are shown as received, after their label, without parsing.
			String returndate = mContext.getString(R.string.str_return_time) + returnTime;
			String investdate = mContext.getString(R.string.str_invest_time) + investTime;
			itemView.tv_invest_time.setText(investdate);
			itemView.tv_return_time.setText(returndate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public void setJsonData(JSONArray jsonArray) {
		// The list redraws with the new data only after notifyDataSetChanged.
		investJsonArray = jsonArray;
	}

	class InvestItemView {
		TextView tv_fund_name;
		TextView tv_fund_income;
		TextView tv_invest_total;
		TextView tv_invest_time;
		TextView tv_return_time;

	}

}
