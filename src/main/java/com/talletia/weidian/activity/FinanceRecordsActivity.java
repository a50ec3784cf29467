/*
 * Pages through finance records in a pull-to-refresh list and opens the detail screen for a tapped
 * row. Every fetch goes through runGainFinanceRecordsTask, which requests page mPage+1 with ten
 * items per page. The reply arrives on mHandler as what 305 or 0. refreshListView appends records
 * not already shown to the adapter's array. refreshProductNull undoes the page step when a fetch
 * fails or brings nothing. The task field works as a lock, so only one fetch runs at a time.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.FinanceRecordAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainFinanceRecordsTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanceRecordsActivity extends BaseActivity {
	private LinearLayout ll_back;
	private TextView tv_top_title;
	private PullToRefreshListView lv_finance_records;
	/**
	 * This starts as an empty array handed to the adapter. Later pages are merged into the
	 * adapter's data.
	 */
	private JSONArray value = new JSONArray();
	private FinanceRecordAdapter financeRecordAdapter;
	private GainFinanceRecordsTask gainFinanceRecordsTask;
	/**
	 * Starts at 0, so the first load asks for page 1.
	 */
	private int mPage;
	private ListView actualListView;
	private String TAG=FinanceRecordsActivity.class.getSimpleName();
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 305:
					refreshListView(msg.obj);
					break;
				case 0:
					showToast(getString(R.string.common_network_timeout));
					refreshProductNull();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				showToast(getString(R.string.common_network_timeout));
				e.printStackTrace();
			} finally {
				// Clearing the task here lets the next pull start a fetch.
				stopAllTask();
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_records);
		mContext = this;
		initTopBar();
		initView();
		initData();
	}
	
	
	protected void refreshListView(Object obj) {
		try {
			if (obj == null) {
				refreshProductNull();
			} else {
				JSONObject jo = new JSONObject(obj.toString());
				if (jo.getString("ResultCode").equals("1000")
						&& !jo.getString("Data").equalsIgnoreCase("null")
						&& jo.getString("Data").length() > 6) {

					JSONArray jsonArray = jo.getJSONArray("Data");
					//刷新原有的list项目。
					JSONArray moreArray = financeRecordAdapter.getData();
					// New items are written from index length onward. An item is skipped when its
					// JSON text appears anywhere in the current array's text, and the array is
					// serialised again for each check. Example: 10 shown and 10 fetched, 2 of them
					// already present, so 8 go to indices 10 to 17.
					if (moreArray != null && moreArray.length() != 0) {
						int index = moreArray.length();
						for (int i = 0; i < jsonArray.length(); i++) {
							if (!moreArray.toString().contains(jsonArray.get(i).toString())) {
								moreArray.put(index, jsonArray.get(i));
								index++;
							}
						}
						financeRecordAdapter.setData(moreArray);
					} else {
						// When nothing is shown yet, the fetched array is used as is, with no
						// duplicate check inside it.
						financeRecordAdapter.setData(jsonArray);
					}
 
					financeRecordAdapter.notifyDataSetChanged();
					// Ends the pull indicator's refreshing state after a successful merge.
					lv_finance_records.onRefreshComplete();
				} else {
					showToast(jo.getString("Message"));
					// A non-success reply counts as no data, so the page step is undone.
					refreshProductNull();
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is logged; the page counter is rolled back and the refresh is ended.
			Log.e(TAG, e.toString());
			showToast(getString(R.string.common_network_timeout));
			refreshProductNull();
		}
	}

	private void refreshProductNull() {
		// Undoing the step makes the next pull ask for the same page again. Example: the first
		// load fails, so mPage goes from 0 to -1. The next pull raises it to 0 and requests page
		// 1.
		mPage--;
		lv_finance_records.onRefreshComplete();
	}

	protected void stopAllTask() {
		if (gainFinanceRecordsTask != null) {
			gainFinanceRecordsTask.cancel(true);
			gainFinanceRecordsTask = null;
		}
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
		tv_top_title.setText(R.string.money_detail);
	}

	private void initView() {
		lv_finance_records = (PullToRefreshListView) findViewById(R.id.lv_finance_records);
		lv_finance_records.setEmptyView(findViewById(R.id.tv_empty));
		financeRecordAdapter=new FinanceRecordAdapter(mContext, value);
		// 设置更新模式
		lv_finance_records.setMode(PullToRefreshBase.Mode.BOTH);
		 actualListView=lv_finance_records.getRefreshableView();
		 registerForContextMenu(actualListView);
		 actualListView.setAdapter(financeRecordAdapter);
		
		
		 lv_finance_records.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// The step is taken only when no fetch is running. A pull in either direction
					// therefore asks for the next page rather than reloading page 1.
					if (gainFinanceRecordsTask == null) {
						mPage++;
					}
					initData();
				}
			});
		 
		 lv_finance_records.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject jo;
				try {
					// The tapped position is shifted down by one to index the adapter's array, so
					// position 1 reads element 0.
					jo = (JSONObject) financeRecordAdapter.getData().get(
							position - 1);
					Intent intent = new Intent(mContext,
							FinanceRecordDetailActivity_.class);
					// The whole record goes over as JSON text, which the detail screen parses from
					// its "data" extra.
					intent.putExtra("data", jo.toString());
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});	
	}

	private void initData() {
		runGainFinanceRecordsTask();
	}

	private void runGainFinanceRecordsTask() {
		if (gainFinanceRecordsTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			int sort=0;
			int sequence=1;
			// Parameters are page, size, sort and sequence as strings. Example: with mPage 2 they
			// are {"3","10","0","1"}.
			String[] par = { String.valueOf(mPage + 1), "10",String.valueOf(sort),String.valueOf(sequence) };
			gainFinanceRecordsTask = new GainFinanceRecordsTask(mContext,mHandler);
			gainFinanceRecordsTask.execute(par);
		}
	}
}
