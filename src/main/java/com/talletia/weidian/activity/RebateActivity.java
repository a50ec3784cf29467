/*
 * Shows one summary row per month from a JSON payload passed in the intent as "sales_json", and
 * opens RebateDetailActivity for the tapped month. initData parses the payload into SALES_JSON,
 * and getSalesRebateInfos turns its "monthSummary" array, sorted by "month", into the groups list
 * that backs SalesRebateAdapter. initView must run before initData, because filling the list calls
 * notifyDataSetChanged on the adapter. The handler receives GetProfitDetailsAsyncTask results and
 * passes codes 101 and 102 to handlerProfit. handlerProfit files the detail rows in childs under
 * the month field that the last row tap set.
 */
package com.talletia.weidian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.adapter.SalesRebateAdapter;
import com.talletia.weidian.bean.SalesRebateChildInfo;
import com.talletia.weidian.bean.SalesRebateGroupInfo;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GetProfitDetailsAsyncTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.FontUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售返点
 */
public class RebateActivity extends BaseActivity {

	protected static final String TAG = "MoneyActivity";
	private LinearLayout ll_back;
	private TextView tv_top_title;
	/**
	 * The adapter gets this same list instance in initView, so getSalesRebateInfos refills it in
	 * place.
	 */
	private List<SalesRebateGroupInfo> groups = new ArrayList<SalesRebateGroupInfo>();
	/**
	 * Maps a month string to its detail rows; getSalesRebateInfos seeds every month with null and
	 * handlerProfit fills one month's list.
	 */
	private Map<String, List<SalesRebateChildInfo>> childs = new HashMap<String, List<SalesRebateChildInfo>>();
	private ListView lv_incoming;
	private SalesRebateAdapter adapter;
	private Context mContext;
	/**
	 * Parsed intent payload; it stays null when the extra is missing and is set back to null when
	 * parsing fails.
	 */
	private JSONObject SALES_JSON;
	private boolean isCurMonth;
	private TextView tv_empty;
	private GetProfitDetailsAsyncTask task_detail = null;
	/**
	 * Set by a row tap and used by handlerProfit as the key in childs.
	 */
	String month;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_sales_rebate, TypefaceHelper.FONT_NORMAL));
		mContext = this;
		initTopBar();
		initView();
		initData();
	}

	private void initTopBar() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		tv_top_title.setText(R.string.sales_branch_rebate);
		FontUtil.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");

		ImageView iv_search = (ImageView) findViewById(R.id.iv_help);
		iv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null SALES_JSON or a missing "rebate_IntroUrl" key lands in the catch, which
				// shows the timeout toast instead of opening WebActivity.
				try {
					String url = SALES_JSON.getString("rebate_IntroUrl");
					Intent strateyIntent = new Intent(mContext, WebActivity.class);
					strateyIntent.putExtra("title", mContext.getString(R.string.app_name));
					strateyIntent.putExtra("url", url);
					mContext.startActivity(strateyIntent);
				} catch (Exception e) {
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});
	}

	private void initView() {
		lv_incoming = (ListView) findViewById(R.id.elv_incoming);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		// tv_empty is shown whenever groups is empty, for example when the payload could not be
		// read.
		lv_incoming.setEmptyView(tv_empty);
		adapter = new SalesRebateAdapter(mContext, groups);
		lv_incoming.setAdapter(adapter);
		lv_incoming.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// position indexes groups directly because this list has no header row.
				month = groups.get(position).getMonth();
				Log.d("fish", "onItemClick month = "+month);
				Intent intent = new Intent(mContext, RebateDetailActivity.class);
				intent.putExtra("cur_month", month);
				startActivity(intent);
			}
		});
	}
	/**
	 * 获取月收益详情
	 * 
	 * @param month
	 * @param page
	 */
	protected void getProfitDetail(String month, int page) {
		// The loading dialog is dismissed by the handler on every message, whatever its code.
		LoadingDialog.showProgressDialog(this, handler);
		task_detail = new GetProfitDetailsAsyncTask(this, handler);
		// Task parameters are page first and month second, the same order RebateDetailActivity
		// uses.
		String[] p = { String.valueOf(page), month };
		task_detail.execute(p);
		
	}
	private void initData() {
		String salesJson = getIntent().getStringExtra("sales_json");
		// A missing or empty extra only shows a tip, and the list stays empty.
		if (TextUtils.isEmpty(salesJson)) {
			Toast.makeText(mContext, R.string.ProfitDetailActivity_tip, Toast.LENGTH_SHORT).show();
		} else {
			try {
				SALES_JSON = new JSONObject(salesJson);
				getSalesRebateInfos();

			} catch (Exception e) {
				// groups is only replaced after the whole array has been read, so a JSON failure
				// part-way leaves the shown list unchanged.
				Toast.makeText(mContext, R.string.ProfitDetailActivity_tip, Toast.LENGTH_SHORT).show();
				SALES_JSON = null;
			}
		}

	}

	/**
	 * 显示销售返点数据
	 * 
	 * @throws JSONException
	 */
	private void getSalesRebateInfos() throws JSONException {

		// "monthSummary" is read as a string and parsed again into an array.
		JSONArray jaTemp = new JSONArray(SALES_JSON.getString("monthSummary"));
		JSONArray ja = sortJsonArray(jaTemp, "month");

		// With isCurMonth set, only the first entry of the sorted array is kept; an empty array
		// throws JSONException here.
		if (isCurMonth) {
			JSONObject jsonObject = ja.getJSONObject(0);
			ja = new JSONArray();
			ja.put(jsonObject);
		}
		List<SalesRebateGroupInfo> serverGroups = new ArrayList<SalesRebateGroupInfo>();
		Map<String, List<SalesRebateChildInfo>> serverChilds = new HashMap<String, List<SalesRebateChildInfo>>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject j = ja.getJSONObject(i);
			String month = j.getString("month");
			String profit = j.getString("monthProfit");
			serverGroups.add(new SalesRebateGroupInfo(month, profit));
			// A null value marks a month whose details have not been fetched yet.
			serverChilds.put(month, null);
		}
		// The new data is built in local collections first and then swapped in, so the adapter
		// never sees a half-filled list.
		groups.clear();
		childs.clear();
		groups.addAll(serverGroups);
		childs.putAll(serverChilds);
		adapter.notifyDataSetChanged();

	}

	// 获取月收益详情
		private void handlerProfit(JSONObject json ) {
			try {
			
				// A response counts as usable only when ResultCode is "1000" and Data is
				// non-empty; anything else shows the server's Message.
				if ("1000".equals(json.getString("ResultCode")) && json.getString("Data").length() > 0) {
					JSONArray ja = json.getJSONArray("Data");
					// An empty array still shows a notice and then stores an empty list for the
					// month.
					if (ja.length() == 0) {
						Toast.makeText(this, getString(R.string.ProfitDetailActivity_month), Toast.LENGTH_SHORT).show();
					} 
					List<SalesRebateChildInfo> serverChildList = new ArrayList<SalesRebateChildInfo>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jObject = ja.getJSONObject(i);
						SalesRebateChildInfo item = new SalesRebateChildInfo();
						item.setDesc(jObject.getString("description"));
						item.setMoney(jObject.getString("profit"));
						item.setOrderNum(jObject.getString("order_no"));
						item.setType(jObject.getString("status"));
						serverChildList.add(item);

					}
					
					// The key comes from the month field, not from the response, so it is always
					// the month of the most recent row tap.
					childs.put(month, serverChildList);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, json.getString("Message"), Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
			
		}

		/**
		 * The payload is parsed before the switch, so malformed JSON goes to the catch for every
		 * code.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LoadingDialog.dismissProgressDialog();
				JSONObject j = null;
				try

				{
					if (msg.obj != null) {
						j = new JSONObject(msg.obj.toString());
					}

					switch (msg.what) {
					// Code 155 only cancels the running task.
					case 155:
						stopAllTask();

						break;
					case 0:

						// Code 0 clears the task reference, shows the timeout toast and cancels.
						task_detail = null;
						Toast.makeText(RebateActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
						stopAllTask();

						break;
					// Codes 101 and 102 are handled identically; task_detail is cleared first, so
					// a later stopAllTask has nothing to cancel.
					case 101: // 获取我的收益明细

						task_detail = null;
						handlerProfit(j);
						break;
					case 102: // 获取我的收益明细

						task_detail = null;
						handlerProfit(j);
						break;
					}
				} catch (JSONException e) {

					e.printStackTrace();
					Toast.makeText(RebateActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
				}

			}
		};
		/**
		 * Can be called repeatedly; after the first call the reference is null and nothing else
		 * happens.
		 */
		private void stopAllTask() {
			if (task_detail != null) {
				task_detail.cancel(true);
				task_detail = null;
			}
		}
	
	@Override
	protected void onDestroy() {
		stopAllTask();
		try {
			// Only rows currently attached to the list are walked; any failure is logged so that
			// super.onDestroy still runs.
			for (int i = 0; i < lv_incoming.getChildCount(); i++) {
				destroyView(lv_incoming.getChildAt(i).findViewById(R.id.tv_month));
				destroyView(lv_incoming.getChildAt(i).findViewById(R.id.iv_seprate_point));
				destroyView(lv_incoming.getChildAt(i).findViewById(R.id.tv_rebate));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
