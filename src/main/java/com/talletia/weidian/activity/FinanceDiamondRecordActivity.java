/*
 * Lists diamond records page by page, 10 per request, in a pull-to-refresh list. Pulling from
 * either end loads the next page. Replies reach mHandler with what 404 and are merged into the
 * adapter's array by refreshListView. An empty reply, a failed reply or a timeout (what 0) rolls
 * the page counter back, so the next pull asks for the same page again. Each message closes the
 * progress dialog and clears the task reference, which lets the next pull start a new request.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.DiamondRecord2Adapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainDiamondRecordsTask;
import com.talletia.weidian.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanceDiamondRecordActivity extends BaseActivity {

	private PullToRefreshListView lv_diamond_record;
	private DiamondRecord2Adapter diamondRecordAdapter;
	private GainDiamondRecordsTask gainDiamondRecordsTask;
	private LinearLayout ll_back;
	private ListView actualListView;
	private JSONArray value = new JSONArray();
	/**
	 * Zero-based index of the last page requested; the request asks for mPage+1.
	 */
	private int mPage;
	private String TAG = "FinanceDiamondRecordActivity";

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 404: // 查询领小豆及小豆兑换记录
					refreshListView(msg.obj);
					break;
				case 0:
					showToast(getString(R.string.common_network_timeout));
					// Unlike the summary screen, a timeout here also rolls back the page counter
					// and stops the refresh indicator.
					refreshProductNull();
					break;
				}
			} catch (Exception e) {
				showToast(getString(R.string.common_network_timeout));
				e.printStackTrace();
			} finally {
				stopAllTask();
			}
		}
	};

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
					JSONArray moreArray = diamondRecordAdapter.getData();
					// Items whose JSON text already appears in the stored array are skipped. New
					// ones are appended at the end, so pages add up and are never replaced.
					if (moreArray != null && moreArray.length() != 0) {
						int index = moreArray.length();
						for (int i = 0; i < jsonArray.length(); i++) {
							if (!moreArray.toString().contains(
									jsonArray.get(i).toString())) {
								moreArray.put(index, jsonArray.get(i));
								index++;
							}
						}
						diamondRecordAdapter.setData(moreArray);
					} else {
						diamondRecordAdapter.setData(jsonArray);
					}
					diamondRecordAdapter.notifyDataSetChanged();
					lv_diamond_record.onRefreshComplete();

				} else {
					showToast(jo.getString("Message"));
					refreshProductNull();

				}

			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Undoes the advance made in onRefresh. For example, mPage 2 sends a request for page 3; if
	 * that fails, mPage drops to 1, and the next pull raises it to 2 and asks for page 3 again.
	 */
	private void refreshProductNull() {
		mPage--;
		lv_diamond_record.onRefreshComplete();
	}

	protected void stopAllTask() {
		if (gainDiamondRecordsTask != null) {
			gainDiamondRecordsTask.cancel(true);
			gainDiamondRecordsTask = null;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diamond_detail2);
		mContext = this;
		initTopBar();
		initView();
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
		tv_top_title.setText(R.string.diamond_detail);
	
        FontUtil.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");
	}

	private void initView() {
		lv_diamond_record = (PullToRefreshListView) findViewById(R.id.lv_diamond_record);
		lv_diamond_record.setEmptyView(findViewById(R.id.tv_empty));
		diamondRecordAdapter = new DiamondRecord2Adapter(mContext, value);
		// Both pull directions fire the same listener, so each one loads the next page; neither of
		// them clears the list.
		lv_diamond_record.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = lv_diamond_record.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(diamondRecordAdapter);
		mPage = 0;
		runGainDiamondRecordsTask();

		// 刷新时加载下一页记录
		lv_diamond_record
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The counter moves only when no request is running. A pull made during a
						// load therefore skips no page, and the call below does nothing while a
						// task exists.
						if (gainDiamondRecordsTask == null) {
							mPage++;
						}
						runGainDiamondRecordsTask();

					}
				});
}

	private void runGainDiamondRecordsTask() {
		if (gainDiamondRecordsTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			int sort = 0;
			int sequence = 1;
			// For example, on the first load mPage is 0, so page "1" is requested with 10 records.
			String[] par = { String.valueOf(sequence), String.valueOf(mPage+1),
					"10", String.valueOf(sort) };
			gainDiamondRecordsTask = new GainDiamondRecordsTask(mContext, mHandler);
			gainDiamondRecordsTask.execute(par);

		}
	}

}
