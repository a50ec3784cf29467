/*
 * Shows a ranked list of stores by sales for the day before today. initValue computes that day and
 * starts GetSalesOrderAsyncTask; the handler receives the reply, and what 36 passes it to
 * reflashOrder. reflashOrder stores Data.countOrderList in jsonArray and attaches a new
 * ListAdapter that reads that field directly. Rows are coloured in bands of five by rank, and
 * tapping one opens ShopShowActivity for that store. Replies 0, 155 and 1036 only stop the task,
 * and 0 also shows a timeout message.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GetSalesOrderAsyncTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.HttpUtil;
import com.talletia.weidian.util.MUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesOrderActivity extends BaseActivity {
	private ListView listview;
	
	private GetSalesOrderAsyncTask salesOrderAsyncTask = null;

	/**
	 * Set only by reflashOrder, just before a ListAdapter is created; the adapter reads it for
	 * every row.
	 */
	private JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,R.layout.activity_sales_order, TypefaceHelper.FONT_NORMAL));
		initTopBar();
		initView();
		initValue();
	}

	private void initTopBar() {
		TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(R.string.n_sales_order);
		FontUtil.setFont(tvTopTitle, this,"fonts/zhunyuan.ttf");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
	}

	private void initValue() {
		// 1 * 24 * 3600 * 1000 is 86,400,000 ms, within int range, so this gives the same time one
		// day earlier.
		String day = MUtil.getStringTime(new Date().getTime()
				- 1 * 24 * 3600 * 1000);
		LoadingDialog.showProgressDialog(this, handler);
		salesOrderAsyncTask = new GetSalesOrderAsyncTask(this, handler);
		salesOrderAsyncTask.execute(day);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingDialog.dismissProgressDialog();
			// Shown on every reply when no network is connected, whatever the result.
			if(!HttpUtil.isNetworkActive(SalesOrderActivity.this)){
				Toast.makeText(SalesOrderActivity.this, getString(R.string.Default_check_net_conact), Toast.LENGTH_SHORT).show();	
			}
			
			// With no body the string stays empty, and parsing it in reflashOrder throws and shows
			// the timeout message.
			String result = "";
			if (msg.obj != null) {
				result = msg.obj.toString();
			}

			switch (msg.what) {
			case 0:
				LoadingDialog.dismissProgressDialog();
				Toast.makeText(SalesOrderActivity.this,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
				break;

			case 36:
				// A reply code of 36 carries the sales order JSON from GetSalesOrderAsyncTask.
				reflashOrder(result);
				break;

			case 155:
				stopAllTask();
				break;

			case 1036:
				stopAllTask();
				break;
			}
		}
	};

	private void reflashOrder(String result) {
		try {
			JSONObject jsonObject=new JSONObject(result);
			// Any ResultCode other than "1000" shows the server's Message and keeps the current
			// list.
			if (!jsonObject.getString("ResultCode").equals("1000")) {
				Toast.makeText(this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();		
				return;
			}
			// Data must be an object holding a countOrderList array; any other shape throws and
			// reaches the catch.
			jsonArray=jsonObject.getJSONObject("Data").getJSONArray("countOrderList");
			// Each successful reply gets a new adapter over the freshly stored jsonArray.
			listview.setAdapter(new ListAdapter(this));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this,getString(R.string.common_network_timeout),Toast.LENGTH_SHORT).show();
			stopAllTask();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopAllTask();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			onBackPressed();
			break;
		}
	}
	
	private void stopAllTask() {
		if (salesOrderAsyncTask != null) {
			salesOrderAsyncTask.cancel(true);
			salesOrderAsyncTask = null;
		}
	}
	public class ListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;

		public ListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// One row for each entry in countOrderList.
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			// Holder pattern: views are looked up and fonts set only when a row is inflated;
			// recycled rows reuse the holder stored in the tag.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = layoutInflater.inflate(R.layout.item_sales_order,
						null);
				itemView.tv_order = (TextView) convertView
						.findViewById(R.id.tv_order);
				FontUtil.setFont(itemView.tv_order, SalesOrderActivity.this, "fonts/zhunyuan.ttf");
				
				itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				itemView.tv_sale_money = (TextView) convertView.findViewById(R.id.tv_sale_money);
				FontUtil.setFont(itemView.tv_sale_money, SalesOrderActivity.this, "fonts/zhunyuan.ttf");
				itemView.tv_sales_num = (TextView) convertView.findViewById(R.id.tv_sales_num);
				FontUtil.setFont(itemView.tv_sales_num, SalesOrderActivity.this, "fonts/zhunyuan.ttf");
				
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			try {
				final JSONObject json = jsonArray.getJSONObject(position);
				// getColorByPosition returns a colour resource id, which is turned into a colour
				// value here.
				itemView.tv_order.setBackgroundColor(SalesOrderActivity.this.getResources().getColor(getColorByPosition(position)));
				itemView.tv_order.setText(" " + json.getString("salesorder"));
				itemView.tv_name.setText(" " + json.getString("storeName"));
				itemView.tv_name.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
				itemView.tv_name.setGravity(Gravity.LEFT);
				itemView.tv_sale_money.setText(" "+ json.getString("sales"));
				String sales_num = json.getString("moneyCount");
				// Drops a zero fraction for display, so "120.00" becomes "120" while "120.50" is
				// kept.
				if (sales_num.contains(".00")) {
					sales_num = sales_num.replace(".00", "");
				}
				itemView.tv_sales_num.setText(" " + sales_num);
				
				// The listener is set again on every bind, so a recycled row opens the store of
				// its current entry.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SalesOrderActivity.this,ShopShowActivity.class);
						try {
							// If storeId is missing, the activity still starts, without the
							// storeid extra.
							intent.putExtra("storeid", json.getString("storeId"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						startActivity(intent);
					}
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		/**
		 * Colours rows by rank band: position / 5 maps 0–4 to red, 5–9 to yellow, 10–14 to green,
		 * 15–19 to blue and 20 onward to dark blue. For example, position 7 gives 1 and bg_yellow.
		 */
		private int getColorByPosition(int position) {
			int resColor = 0;
			switch (position / 5) {
			case 0:
				resColor = R.color.bg_red;
				break;
			case 1:
				resColor = R.color.bg_yellow;
				break;
			case 2:
				resColor = R.color.bg_green;
				break;
			case 3:
				resColor = R.color.bg_blue;
				break;
			default:
				resColor = R.color.bg_dkblue;
				break;
			}
			return resColor;
		}

		class ItemView {
			TextView tv_order, tv_name, tv_sale_money, tv_sales_num;
		}
	}
}
