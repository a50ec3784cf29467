/*
 * Loads the consignment customer list with GetCustomerListTask and shows it through the inner
 * MyListAdapter, or shows ll_null when the reply body is empty. The task reports to handler, which
 * closes the loading dialog on every message. Code 14 carries the reply, while 0, 155 and any
 * exception cancel and clear the task. Tapping a row opens CustomerInfoActivity with that
 * customer's id.
 */
package com.talletia.weidian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.talletia.weidian.task.GetCustomerListTask;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.VpAux;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 代销客户
 */
public class CustomerActivity extends BaseActivity implements View.OnClickListener {

	private ListView listview;
	private LinearLayout ll_null;
	/**
	 * Last Data array from a successful reply; the adapter built from it reads straight from this
	 * array.
	 */
	private JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_customer);
		initTopView();
		initView();
		initValue();
	}

	@Override
	protected void initTopView() {
		TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(R.string.fragment_mysales_customer);
		FontUtil.setFont(tvTopTitle, this, "fonts/zhunyuan.ttf");

		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		ll_null = (LinearLayout) findViewById(R.id.ll_null);
	}

	private void initValue() {
		// The dialog opens here, before the task starts, and handler dismisses it at the top of
		// every message.
		LoadingDialog.showProgressDialog(this, handler);
		runGetCustomerListTask();
	}

	private void runGetCustomerListTask() {
		// Only one load at a time: a second call while the task field is set does nothing.
		if (getCustomerListTask == null) {

			getCustomerListTask = new GetCustomerListTask(
					this, handler);
			getCustomerListTask.execute("");
		}
	}

	private GetCustomerListTask getCustomerListTask = null;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 14:
					// Cleared first on this path, as stopAllTask is not called after a successful
					// reply; this lets a later load start.
					getCustomerListTask = null;
					try {
						// A null or empty body shows ll_null and hides the list; a body whose
						// ResultCode is not 1000 only toasts the server Message and leaves both
						// views as they were.
						if (msg.obj != null && !msg.obj.toString().equals("")) {
							JSONObject json = new JSONObject(msg.obj.toString());
							if (json.getInt("ResultCode") == 1000) {
								jsonArray = json.getJSONArray("Data");
								ll_null.setVisibility(View.GONE);
								listview.setVisibility(View.VISIBLE);
								// Each successful reply builds a new adapter over the new array
								// instead of updating the old one.
								listview.setAdapter(new MyListAdapter(
										CustomerActivity.this, jsonArray));
							} else {
								Toast.makeText(CustomerActivity.this,
										json.getString("Message"),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							ll_null.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(
								CustomerActivity.this,
								getString(R.string.common_network_timeout),
								Toast.LENGTH_SHORT).show();
						stopAllTask();
					}

					break;
				case 0:
					Toast.makeText(CustomerActivity.this,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				// 155 only stops the task, with no toast.
				case 155:
					stopAllTask();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(CustomerActivity.this,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	private void stopAllTask() {
		if (getCustomerListTask != null) {
			getCustomerListTask.cancel(true);
			getCustomerListTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	public class MyListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;
		JSONArray jsonArray;

		public MyListAdapter(Context context, JSONArray mjsonArray) {
			this.layoutInflater = LayoutInflater.from(context);
			jsonArray = mjsonArray;
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Gives null instead of throwing when the position holds no JSONObject.
			JSONObject jsonObject = null;
			try {
				jsonObject = jsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			// A new row is inflated, given its fonts and tagged with an ItemView once; recycled
			// rows take their ItemView from the tag and skip findViewById and font setup.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = layoutInflater.inflate(R.layout.item_customer,
						null);
				itemView.tv_consignee = (TextView) convertView
						.findViewById(R.id.tv_consignee);
				itemView.tv_phoneNumber = (TextView) convertView
						.findViewById(R.id.tv_phoneNumber);
				itemView.tv_deliveryAddress = (TextView) convertView
						.findViewById(R.id.tv_deliveryAddress);

				FontUtil.setFont(itemView.tv_consignee,
						CustomerActivity.this, "fonts/zhunyuan.ttf");
				FontUtil.setFont(itemView.tv_phoneNumber,
						CustomerActivity.this, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_deliveryAddress,
						CustomerActivity.this, "fonts/xiyuan.ttf");

				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			try {
				JSONObject json = jsonArray.getJSONObject(position);
				// final so the click listener below can capture it; each row, recycled or new,
				// gets a fresh listener bound to its own id.
				final int id = json.getInt("id");
				itemView.tv_consignee.setText(""
						+ json.getString("consignee"));
				itemView.tv_phoneNumber.setText(""
						+ json.getString("phoneNumber"));
				itemView.tv_deliveryAddress.setText(""
						+ json.getString("deliveryAddress"));
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CustomerActivity.this,
								CustomerInfoActivity.class);
						// The id goes as an int extra under key customerid.
						intent.putExtra("customerid", id);
						startActivity(intent);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ItemView {

			TextView tv_consignee;
			TextView tv_phoneNumber;
			TextView tv_deliveryAddress;

		}

	}

	@Override
	protected void onDestroy() {
		destoryImageBackGround();
		super.onDestroy();
		// Runs after super.onDestroy, cancelling a load still running when the screen closes.
		stopAllTask();
	}

	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

}
