/*
 * Shows the orders found for a phone and code taken from the launching intent, fetched page by
 * page with SearchOrderByPhoneTask. Pulling up from the end of the list increments page and
 * requests the next page. The handler appends that page's rows to the shared value array behind
 * the adapter. When a request fails, times out or returns an empty page, page is stepped back, so
 * the next pull asks for the same page again.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.VisitOrderAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.SearchOrderByPhoneTask;
import com.talletia.weidian.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitOrderActivity extends BaseActivity {

	LinearLayout ll_back;
	LinearLayout ll_menu;
	TextView tv_title;
	PullToRefreshListView lv_order;
	ListView lv_list;
	VisitOrderAdapter adapter;

	String phone = null;
	String code = null;

	SearchOrderByPhoneTask searchOrderByPhoneTask = null;
	JSONArray value = new JSONArray();
	/**
	 * Sent as strings with pageSize, phone and code; page never goes below 1.
	 */
	int page = 1;
	int pageSize = 20;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_order_visit);

		mContext = this;

		initView();

		initValue(true);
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

	private void initView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);

		tv_title = (TextView) findViewById(R.id.tv_top_title);
		tv_title.setText(R.string.visit_service_order);

		lv_order = (PullToRefreshListView) findViewById(R.id.lv_order);

		FontUtil.setFont(tv_title, mContext, "fonts/zhunyuan.ttf");
	}

	/**
	 * phone and code are read from the intent only once. Each call requests the current page; the
	 * adapter is bound once to the accumulated array, so rows from earlier pages stay.
	 */
	private void initValue(boolean show) {
		if (phone == null) {
			phone = getIntent().getStringExtra("phone");
		}
		if (code == null) {
			code = getIntent().getStringExtra("code");
		}
		if (show) {
			LoadingDialog.showProgressDialog(mContext,handler);
		}
		searchOrderByPhoneTask = new SearchOrderByPhoneTask(mContext, handler);
		String[] p = new String[] { String.valueOf(page),
				String.valueOf(pageSize), phone, code };
		searchOrderByPhoneTask.execute(p);

		// Mode and refresh listener are set again on every call, and each new listener replaces
		// the previous one.
		lv_order.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_list = lv_order.getRefreshableView();
		registerForContextMenu(lv_list);
		if (adapter == null) {
			adapter = new VisitOrderAdapter(VisitOrderActivity.this, value);
			lv_list.setAdapter(adapter);
		}

		lv_order.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// page is incremented before the request; the handler undoes this if the page
				// brings no rows.
				page++;
				initValue(false);
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// 隐藏等待框
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					// 异常提醒
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout), Toast.LENGTH_SHORT)
							.show();
					// Example: a pull from page 1 raises page to 2, and a timeout sets it back to
					// 1.
					if (page > 1) {
						page--;
					}
					lv_order.onRefreshComplete();
					break;
				case 234:
					reflashView(msg.obj);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 异常提醒
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				return;
			} finally {
				// Runs after every message, including the return in the catch, so the task field
				// is always cleared and the next pull builds a new task.
				if (searchOrderByPhoneTask != null) {
					searchOrderByPhoneTask.cancel(true);
					searchOrderByPhoneTask = null;
				}
			}
		}
	};

	/**
	 * Accepts a reply only when ResultCode is "1000" and Data is neither the text "null" nor
	 * empty. Rows are appended, never replaced. For example, if page 3 returns an empty array,
	 * page drops to 2, so the next pull requests page 3 again.
	 */
	private void reflashView(Object obj) {
		try {
			JSONObject jo = new JSONObject(obj.toString());
			if (jo.getString("ResultCode").equals("1000")
					&& !jo.getString("Data").equalsIgnoreCase("null")
					&& jo.getString("Data").length() > 0) {
				try {
					JSONArray temp = jo.getJSONArray("Data");
					if (temp.length() > 0) {
						for (int i = 0; i < temp.length(); i++) {
							value.put(temp.getJSONObject(i));
						}
					} else {
						if (page > 1) {
							page--;
						}
					}
				} catch (Exception e) {
					if (page > 1) {
						page--;
					}
					e.printStackTrace();
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout), Toast.LENGTH_SHORT)
							.show();
				}
				// Assigns the same array the adapter was built with, then redraws it with the
				// appended rows.
				adapter.value = value;
				adapter.notifyDataSetChanged();
				lv_order.onRefreshComplete();
			} else {
				Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
				if (page > 1) {
					page--;
				}
				lv_order.onRefreshComplete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (page > 1) {
				page--;
			}
			Toast.makeText(mContext,
					getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			lv_order.onRefreshComplete();
		}
	}
}
