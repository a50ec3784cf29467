/*
 * Binds a list of JSON card records to ListView rows that show the card number, balance and a
 * status line. getView inflates the row layout only when it gets no recycled view, keeps the four
 * child views in a ViewHolder stored as the view's tag, and then restyles every field on each
 * call. That restyling stops a recycled row from keeping the colors of the card it showed before.
 * The list given to the constructor is held as is, so clear and add change the caller's list in
 * place.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.weidian.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ShopCardAdapter extends BaseAdapter{
	private List<JSONObject> mItems;
    private Context mContext;
    private static class ViewHolder { 
    	TextView mAmount;
    	TextView mCardNum;
    	TextView mValid;
    	RelativeLayout mCardView;
    }
	public ShopCardAdapter(Context context,List<JSONObject> items ){
		this.mContext = context;
		this.mItems = items;
	}
	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}
	
	public void clear(){
		mItems.clear();
		notifyDataSetChanged();
	}

	/**
	 * Unlike clear, add does not refresh the view, so callers adding several cards call
	 * notifyDataSetChanged once afterwards.
	 */
	public void add(JSONObject servicer){
		mItems.add(servicer);
	}
	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id names a slot in the list rather than a
		// particular card.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_shopcard_item,null);
			holder = new ViewHolder();
			holder.mCardNum = (TextView) convertView.findViewById(R.id.card_num);
			holder.mAmount = (TextView) convertView.findViewById(R.id.amount);
			holder.mValid = (TextView) convertView.findViewById(R.id.valid);
			holder.mCardView = (RelativeLayout) convertView.findViewById(R.id.card_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject json = mItems.get(position);
		if(json != null){
			// A missing key throws JSONException part way through. Fields set before that point
			// show the new card, and the rest keep whatever a recycled row last showed.
			try {
				holder.mCardNum.setText(mContext.getString(R.string.card_number) + json.getString("cardid"));
				holder.mAmount.setText(json.getString("balance") + mContext.getString(R.string.order_info_price_unit));
				String valid = json.getString("valid");
				// valid "2" is a frozen card, shown grey on white. valid "1" with a balance of at
				// least 0.01 is active and shows exptime on the card background. Anything else
				// falls to the invalid style; for example, "1" with balance "0.005" parses to
				// 0.005, which is below 0.01.
				if(valid.equals("2")){
				  holder.mValid.setText(R.string.card_freeze);
				  holder.mAmount.setTextColor(mContext.getResources().getColor(R.color.default_text_description));
				  holder.mCardNum.setTextColor(mContext.getResources().getColor(R.color.default_text_description));
				  holder.mCardView.setBackgroundResource(R.color.white);
			   }else if (valid.equals("1") && Double.parseDouble(json.getString("balance")) >= 0.01){
				  holder.mValid.setText(json.getString("exptime"));
				  holder.mAmount.setTextColor(mContext.getResources().getColor(R.color.yellow));
				  holder.mCardNum.setTextColor(mContext.getResources().getColor(R.color.white));
				  holder.mCardView.setBackgroundResource(R.drawable.bg_card);
			   }else{
				  holder.mValid.setText(R.string.card_invalid);
				  holder.mAmount.setTextColor(mContext.getResources().getColor(R.color.default_text_description));
				  holder.mCardNum.setTextColor(mContext.getResources().getColor(R.color.default_text_description));
				  holder.mCardView.setBackgroundResource(R.color.white);
			   }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

}
