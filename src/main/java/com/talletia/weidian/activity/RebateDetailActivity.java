/*
 * Lists the profit detail rows for the month passed as "cur_month", page by page. initValue
 * fetches page 1 through GetProfitDetailsAsyncTask. The handler passes results to handlerProfit,
 * which either replaces or appends raw JSON row strings in value and re-sorts them newest addTime
 * first. On the first non-null response, handlerProfit also wires up pull-to-refresh and the
 * adapter through initPullFreshView. Pulling down reloads page 1 and pulling up asks for the next
 * page. page moves back by one when a later page comes back empty or with an error. ListAdapter
 * reads value directly and parses each row's JSON as it is drawn.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GetProfitDetailsAsyncTask;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.VpAux;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class RebateDetailActivity extends FragmentActivity {

	LinearLayout ll_bg_profit = null;

	private PullToRefreshListView ll_pullview = null;

	
	private GetProfitDetailsAsyncTask task_detail = null;
	TextView tv_top_title;
	private String month = null;
	/**
	 * The 1-based page of the latest request. A pull-up increments it before fetching, and
	 * handlerProfit decrements it after an empty page or an error.
	 */
	private int page = 1;

	/**
	 * Each element is one row's JSON object kept as a string; the comparator, the adapter and the
	 * click handler each parse it again.
	 */
	private ArrayList<String> value = null;

	/**
	 * Ensures initPullFreshView runs once, after the first response, so listeners and the adapter
	 * are attached a single time.
	 */
	private boolean initFreshListView = false;

	/**
	 * Stays null until initPullFreshView runs; handlerProfit calls that first so this reference is
	 * set before notifyDataSetChanged.
	 */
	private ListAdapter listAdapter;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(android.view.View v) {
			try {
				switch (v.getId()) {
				case R.id.ll_back:
					onBackPressed();
					break;
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebate_detail);
		initTitleBar();
		initView();
		initValue();
	}

	private void initTitleBar() {
		tv_top_title = (TextView) (findViewById(R.id.tv_top_title));
		tv_top_title.setText(R.string.ProfitDetailActivity_title);
		tv_top_title.setVisibility(View.VISIBLE);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(clickListener);
		ll_back.setVisibility(View.VISIBLE);
	}

	private void initView() {
		ll_pullview = (PullToRefreshListView) findViewById(R.id.ll_pullview);
	}

	private void initValue() {
		month = getIntent().getStringExtra("cur_month");
		value = new ArrayList<String>();
		// Only the first load shows the loading dialog; pull refreshes rely on the list's own
		// indicator.
		LoadingDialog.showProgressDialog(this, handler);
		task_detail = new GetProfitDetailsAsyncTask(this, handler);
		String[] p = { String.valueOf(page), month };
		task_detail.execute(p);

	}

	private void initPullFreshView() {
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down restarts at page 1 without cancelling a running task, whereas
				// pulling up cancels it first.
				page = 1;
				task_detail = new GetProfitDetailsAsyncTask(RebateDetailActivity.this, handler);
				String[] p = { String.valueOf(page), month };
				task_detail.execute(p);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request; handlerProfit moves it back if the page is empty
				// or fails.
				page++;

				if (task_detail != null && !task_detail.isCancelled()) {
					task_detail.cancel(true);
					task_detail = null;
				}

				task_detail = new GetProfitDetailsAsyncTask(RebateDetailActivity.this, handler);
				String[] p = { String.valueOf(page), month };
				task_detail.execute(p);
			}
		});

		// BOTH enables pull-down refresh and pull-up loading on the same list.
		ll_pullview.setMode(PullToRefreshBase.Mode.BOTH);

		ListView actualListView = ll_pullview.getRefreshableView();

		registerForContextMenu(actualListView);

		// The adapter reads the value field on each call, so reassigning value in handlerProfit
		// needs no new adapter, only a notifyDataSetChanged.
		actualListView.setAdapter(listAdapter = new ListAdapter(this));
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(RebateDetailActivity.this, ActOrderInfo2.class);
				try {
					// position is offset by one for the pull-to-refresh header
					intent.putExtra("orderNo", JSON.parseObject(value.get(position - 1)).getString("order_no"));
					startActivity(intent);
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
		});

	}

	private void handlerProfit(Object obj) throws JSONException {
		// A null payload is ignored entirely: the refresh is not completed and the list is not set
		// up.
		if (obj != null) {

			JSONObject jo = JSON.parseObject(obj.toString());
			Log.i("RebateDetailActivity", "handlerProfit:" + jo.toString());
			try {
				// This uses the same success rule as RebateActivity: ResultCode "1000" and a
				// non-empty Data string.
				if ("1000".equals(jo.getString("ResultCode")) && jo.getString("Data").length() > 0) {

					// A page-1 response starts a new list, so a pull-down discards all rows loaded
					// from later pages.
					if (page == 1) {
						value = new ArrayList<String>();
						if (ll_pullview.getState() == PullToRefreshBase.State.REFRESHING) {
							ll_pullview.onRefreshComplete();
						}

					}
					JSONArray ja = JSON.parseArray(jo.getString("Data"));

					// Example: if a pull-up from page 2 asks for page 3 and it comes back empty,
					// page returns to 2 with a no-more-data toast. If the first load is empty,
					// page drops to 0 and the tip toast shows, so the next pull-up asks for page 1
					// again.
					if (ja.size() == 0) {
						page--;
						if (page == 0) {
							Toast.makeText(this, getString(R.string.ProfitDetailActivity_tip), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, getString(R.string.ProfitDetailActivity_no_moredata), Toast.LENGTH_SHORT).show();
						}
					}
					for (int i = 0; i < ja.size(); i++) {
						value.add(ja.getString(i));
					}
					// The whole list is re-sorted after each append, so rows from different pages
					// are merged by addTime rather than kept in arrival order.
					Collections.sort(value, comparator);
					// The count toast shows only when at least one row arrived.
					if (page >= 1 && ja.size() > 0) {
						Toast.makeText(this, getString(R.string.ProfitDetailActivity_start)+ja.size()+getString(R.string.ProfitDetailActivity_end), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, jo.getString("Message"), Toast.LENGTH_SHORT).show();
					// An error keeps page 1 unchanged and rolls any later page back by one. The
					// refresh still completes, and a first load still attaches the list below.
					if (page != 1) {
						page--;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while reading the response empties the list.
				value = new ArrayList<String>();

				Toast.makeText(this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
			if (!initFreshListView) {
				initPullFreshView();
				initFreshListView = true;
			}
			// This runs on success and on failure, so the list always redraws and the refresh
			// indicator is released.
			listAdapter.notifyDataSetChanged();
			ll_pullview.onRefreshComplete();

		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			LoadingDialog.dismissProgressDialog();
			try

			{
				switch (msg.what) {
				case 155:
					stopAllTask();

					break;
				case 0:

					// The pull indicator is released before the timeout toast, so the list does
					// not stay stuck in the refreshing state.
					if (ll_pullview.getState() == PullToRefreshBase.State.REFRESHING) {
						ll_pullview.onRefreshComplete();
					}
					task_detail = null;
					Toast.makeText(RebateDetailActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();

					break;
				case 101: // 获取我的收益明细

					// Codes 101 and 102 both go to handlerProfit once the finished task reference
					// is cleared.
					task_detail = null;
					handlerProfit(msg.obj);
					break;
				case 102: // 获取我的收益明细

					task_detail = null;
					handlerProfit(msg.obj);
					break;
				}
			} catch (Exception e) {

				e.printStackTrace();
				Toast.makeText(RebateDetailActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	// newest addTime first
	Comparator<String> comparator = new Comparator<String>() {
		@Override
		public int compare(String lhs, String rhs) {
			// If either row fails to parse or lacks addTime, the result stays 0 and the pair is
			// treated as equal.
			int i = 0;
			try {
				JSONObject j_lhs = JSON.parseObject(lhs);
				JSONObject j_rhs = JSON.parseObject(rhs);
				// Comparing rhs to lhs reverses the string order, so the larger addTime string
				// sorts first.
				i = j_rhs.getString("addTime").compareTo(j_lhs.getString("addTime"));
			} catch (Exception e) {

			}
			return i;
		}
	};

	@Override
	public void onDestroy() {
		stopAllTask();
		destoryImageBackGround();
		super.onDestroy();
	}

	/**
	 * 销毁各种view的图片资源
	 */
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

	public class ListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater = null;

		public ListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			// Reads the value field on each call, so replacing the list in handlerProfit is picked
			// up without a new adapter.
			return value.size();
		}

		@Override
		public Object getItem(int position) {
			try {
				return value.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			ItemView itemView;
			if (view == null) {
				itemView = new ItemView();
				view = layoutInflater.inflate(R.layout.item_sale_rebate_detail, null);
				itemView.tv_money = (TextView) view.findViewById(R.id.tv_money);
				itemView.tv_status = (TextView) view.findViewById(R.id.tv_status);
				itemView.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
				itemView.tv_date = (TextView) view.findViewById(R.id.tv_date);
				itemView.tv_order_num = (TextView) view.findViewById(R.id.tv_order_num);
				FontUtil.setFont(itemView.tv_money, RebateDetailActivity.this, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_status, RebateDetailActivity.this, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_desc, RebateDetailActivity.this, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_date, RebateDetailActivity.this, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_order_num, RebateDetailActivity.this, "fonts/xiyuan.ttf");
				view.setTag(itemView);
			} else {
				itemView = (ItemView) view.getTag();
			}
			JSONObject j = null;
			// status starts empty, so a row whose JSON fails to parse takes the plain colour
			// branch below.
			String status = "";
			try {
				
				j = JSON.parseObject(value.get(i));
				itemView.tv_money.setText(j.getString("profit"));
				String order_No = j.getString("order_no");
				itemView.tv_order_num.setText(getString(R.string.ProfitActivity_order) + order_No);
				itemView.tv_desc.setText(j.getString("description"));
				itemView.tv_date.setText(getStringDate(j.getString("addTime")));
				status = j.getString("status");
				itemView.tv_status.setText(getStatusByType(status));

			} catch (Exception e) {

				e.printStackTrace();

			}
			// Status "2" paints both money and status red; a recycled row gets the plain colour back.
			if(status.equals("2")){
				itemView.tv_money.setTextColor(Color.RED);
				itemView.tv_status.setTextColor(Color.RED);
			}else{
				itemView.tv_money.setTextColor(getResources().getColor(R.color.black));
				itemView.tv_status.setTextColor(getResources().getColor(R.color.black));
			}
			return view;
		}

		class ItemView {
			TextView tv_money, tv_status, tv_desc, tv_date, tv_order_num;
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static String getStringDate(String date) {
		// Formats as year/month/day in the device's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		// new Date(String) throws IllegalArgumentException on text it cannot parse; getView's
		// catch absorbs it.
		Date date1 = new Date(date);
		String dateString = dateFormat.format(date1);
		return dateString;
	}

	private CharSequence getStatusByType(String type) {
		CharSequence cs = "";
		// A non-numeric status throws NumberFormatException out to getView's catch; unknown
		// numbers fall back to the first status text.
		switch (Integer.parseInt(type)) {
		case 1:
			cs = getResources().getText(R.string.ProfitDetailActivity_profit1);
			break;
		case 2:
			cs = getResources().getText(R.string.ProfitDetailActivity_profit2);
			break;
		case 3:
			cs = getResources().getText(R.string.ProfitDetailActivity_profit3);
			break;
		default:
			cs = getResources().getText(R.string.ProfitDetailActivity_profit1);
			break;
		}

		return cs;
	}
	/**
	 * Cancels the running task and clears the reference; later calls do nothing.
	 */
	private void stopAllTask() {
		if (task_detail != null) {
			task_detail.cancel(true);
			task_detail = null;
		}
	}

}
