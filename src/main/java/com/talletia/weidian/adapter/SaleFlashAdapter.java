/*
 * Shows products with a timed sale window from an org.json JSONArray. getView recycles rows
 * through an ItemView holder and binds the prices, title and image. It then picks one of three
 * countdown states from the item's CountDownSeconds and TotalSeconds, which sets up the TimeView,
 * the tip text and the buy button. The buy button calls onPreview, which needs the host activity
 * to be a SaleFlashActivity for the activity id.
 */
package com.talletia.weidian.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.activity.GoodsDetailActivity;
import com.talletia.weidian.activity.SaleFlashActivity;
import com.talletia.weidian.ui.widget.TimeView;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleFlashAdapter extends BaseAdapter {

	private static final String TAG = "SaleFlashAdapter";
	/**
	 * getCount calls length() on this field, so it has to hold an array before the list asks for a
	 * count.
	 */
	public JSONArray value = null;

	BaseActivity activity;

	public SaleFlashAdapter(BaseActivity act, JSONArray val) {
		activity = act;
		value = val;
	}

	public int getCount() {
		return value.length();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ItemView itemView = null;
			if (convertView == null) {
				itemView = new ItemView();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_sale_flash, null);
				itemView.ll_sale_flash = (LinearLayout) convertView.findViewById(R.id.ll_sale_flash);
				itemView.iv_sale = (ImageView) convertView.findViewById(R.id.iv_sale);
				itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				itemView.tv_price_ori = (TextView) convertView.findViewById(R.id.tv_price_ori);
				itemView.tv_time = (TimeView) convertView.findViewById(R.id.tv_time);
				itemView.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
				itemView.tv_sale = (Button) convertView.findViewById(R.id.tv_sale);
				itemView.tv_time_tip = (TextView) convertView.findViewById(R.id.tv_time_tip);
				// Saves the tip's layout text as its tag before any binding overwrites it. The
				// running branch restores the text from there, since a recycled row may still show
				// the not-started or stopped text.
				itemView.tv_time_tip.setTag(itemView.tv_time_tip.getText());

				FontUtil.setFont(itemView.tv_price, activity, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_price_ori, activity, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_des, activity, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_time, activity, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_sale, activity, "fonts/zhunyuan.ttf");

				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			// A missing key makes getString or getLong throw JSONException. That skips the rest of
			// this row's binding, and the catch below prints it.
			final JSONObject jo = value.getJSONObject(position);
			itemView.tv_price.setText(activity.getString(R.string.common_money_unit) + jo.getString("sell_price"));
			itemView.tv_price_ori.setText(activity.getString(R.string.GoodsDetailActivity_oldprice)
					+ jo.getString("market_price"));
			itemView.tv_des.setText(jo.getString("title"));
			// The listener captures this row's jo and is replaced on each bind, so a tap previews
			// the product shown.
			itemView.tv_sale.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onPreview(jo);
				}
			});

			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(jo.getString("img_url"), itemView.iv_sale, options);

			// Both counts are whole seconds compared with 1e-4 after widening to double. In effect
			// each test asks whether the count is 1 or more, or 0 or less.
			Long remindSecondsLong = jo.getLong("TotalSeconds");
			itemView.tv_time.setTimeBuyFlag(true);
			itemView.tv_time.setActivity(activity);
			Long CountDownSeconds = jo.getLong("CountDownSeconds");
			// Not started: for example, a CountDownSeconds of 120 shows the start countdown with
			// an end time of 120000 ms and a disabled button, whatever TotalSeconds holds.
			if (CountDownSeconds > 1e-4) {
				itemView.tv_time.setVisibility(View.VISIBLE);
				itemView.tv_sale.setEnabled(false);
				itemView.tv_time_tip.setText(activity.getString(R.string.sale_flash_start_distance));
				itemView.ll_sale_flash.setClickable(false);
				itemView.tv_time.setTimeBuyFlag(true);
				itemView.tv_time.setServerTime(0);
				itemView.tv_time.setEndTime(CountDownSeconds * 1000);
			} else {
				// Started with no seconds left (0 or negative): the timer is hidden and the button
				// disabled, so tv_sale's listener cannot fire.
				if (remindSecondsLong < 1e-4) {
					itemView.tv_time.setVisibility(View.GONE);
					itemView.tv_time_tip.setText(activity.getString(R.string.sale_flash_stop));
					itemView.tv_sale.setEnabled(false);
					itemView.ll_sale_flash.setClickable(false);
				} else {
					// Running: a CountDownSeconds of 0 and a TotalSeconds of 3600 give an end time
					// of 3600000 ms, the saved tip text and an enabled button.
					itemView.tv_time.setVisibility(View.VISIBLE);
					itemView.tv_time_tip.setText((CharSequence) itemView.tv_time_tip.getTag());
					itemView.tv_sale.setEnabled(true);
					Log.i("dev_user", "itemView.tv_sale.setClickable(true)");
					itemView.ll_sale_flash.setClickable(true);
					itemView.tv_time.setTimeBuyFlag(true);
					itemView.tv_time.setServerTime(0);
					itemView.tv_time.setEndTime(remindSecondsLong * 1000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Reads productId from the row's object; if the key is missing, the JSONException is logged
	 * and nothing opens. ACTIVITY_ID comes from casting the host to SaleFlashActivity, and the
	 * ORDERSTYLE_ID and ACTIVITY_TYPE extras are fixed at "4".
	 */
	private void onPreview(JSONObject jo) {
		try {
			Intent intent = new Intent(activity, GoodsDetailActivity.class);
			intent.putExtra("id", jo.getString("productId"));
			intent.putExtra("isFromTimeBuy", true);
			intent.putExtra("ACTIVITY_ID", ((SaleFlashActivity) activity).getActivityId());
			intent.putExtra("ORDERSTYLE_ID", "4");
			intent.putExtra("ACTIVITY_TYPE", "4");
			activity.startActivity(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Caches a row's views so findViewById runs only when the row is first inflated.
	 */
	private class ItemView {
		LinearLayout ll_sale_flash;
		ImageView iv_sale;
		TextView tv_price;
		TextView tv_price_ori;
		TextView tv_des;
		TimeView tv_time;
		Button tv_sale;
		TextView tv_time_tip;
	}

}
