/*
 * Shows the user's invest records in a pull-to-refresh list, loaded by a MyInvestTask whose
 * replies come back to this activity's Handler. onCreate builds the title bar and list and then
 * starts the first request, and each pull-down starts another. The myInvestTask field keeps only
 * one request running at a time: runGetMyInvestTask creates a task only while it is null, and the
 * handler or stopAllTask clears it when a reply arrives or the activity is destroyed. Each
 * accepted reply replaces the array shown by the adapter.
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
import com.talletia.weidian.adapter.MyInvestAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.MyInvestTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.WeiApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInvestActivity extends BaseActivity{
	/**
	 * Passed to the adapter in initView, then replaced as a whole, never appended to, by
	 * handleMyInvest.
	 */
	private JSONArray mJsonArray = new JSONArray();
	private PullToRefreshListView ptr_listview;
	private MyInvestAdapter investAdapter;
	/**
	 * Non-null only while a request is running, and checked by runGetMyInvestTask to ignore pulls
	 * made during a request.
	 */
	private MyInvestTask myInvestTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_myinvest, TypefaceHelper.FONT_NORMAL);
		setContentView(view);
		initTopView();
		initView();
		initValue();
	}
	
	/**
	 * 处理我的跟投的结果数据
	 * @param jsonObj
	 * @throws JSONException 
	 */
	protected void handleMyInvest(JSONObject jsonObj) throws JSONException {
		// getString throws when "Data" is absent, and new JSONArray throws when its text is not an
		// array; either exception ends up in the handler's catch, so the list keeps its old rows.
		String data = jsonObj.getString("Data");
		if (data != null&&!data.equals("")) {
			JSONArray jsonArray = new JSONArray(data);
				mJsonArray = jsonArray;				
				investAdapter.setJsonData(mJsonArray);
				investAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Every message dismisses the loading dialog first; parse errors and missing keys are
	 * swallowed by the outer catch, so a bad reply just leaves the list as it was.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			try {
				JSONObject jsonObj = null;
				if (msg.obj != null) {
					jsonObj = new JSONObject(msg.obj.toString());
					
					// 没有Message字段的结果不处理
					try {
						jsonObj.getString("Message");
					} catch (Exception e) {
						// Clearing the task and ending the refresh animation lets the next pull
						// start a new request.
						myInvestTask = null;
						ptr_listview.onRefreshComplete();
						return;
					}	
				}

				switch (msg.what) {
				
				// Cancels any running task and clears the field without ending the refresh
				// animation.
				case 155:
					stopAllTask();
					break;
				case 2271:
						myInvestTask = null;
						ptr_listview.onRefreshComplete();
						// Only a ResultCode of 1000 reaches handleMyInvest; any other code ends
						// the refresh and leaves the list unchanged.
						int result_code = jsonObj.getInt("ResultCode");
						
						if (result_code == 1000) {
							handleMyInvest(jsonObj);
						} 
					break;
				case 2272:
					ptr_listview.onRefreshComplete();
					myInvestTask = null;				
					break;
				// Ends the refresh, shows the timeout toast and cancels the running task so a
				// later pull can retry.
				case 0:
					ptr_listview.onRefreshComplete();
					Toast.makeText(MyInvestActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT)
							.show();
					stopAllTask();
					break;
				default:
					break;
				}
			} catch (Exception e) {

			}
		};
	};

	@Override
	protected void initTopView() {
		super.initTopView();
		TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(getString(R.string.invest_record));
		FontUtil.setFont(tvTopTitle, this, "fonts/zhunyuan.ttf");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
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
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 停止网络任务
	 */
	private void stopAllTask() {
		if (myInvestTask != null) {
			myInvestTask.cancel(true);
			myInvestTask = null;
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initValue() {
		runGetMyInvestTask();
	}

	/**
	 * 执行获取我的跟投任务
	 */
	private void runGetMyInvestTask() {
		// The dialog is shown even if a task is already running, but never shown twice; the
		// handler is passed to it as well.
		if (!LoadingDialog.isShowing()) {
			LoadingDialog.showProgressDialog(mContext, handler);
		}
		if (myInvestTask == null) {
			myInvestTask = new MyInvestTask(this, handler);
			int version = WeiApplication.getInstance().getVersionCode(this);
			// Sends the app's version code and a fixed second value of "1".
			String[] params =  {String.valueOf(version),1+""};
			myInvestTask.execute(params);
		}
	}
	
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		ptr_listview = (PullToRefreshListView) findViewById(R.id.pull_myinvest_list);
		// Only pull-down is enabled, which is why onPullUpToRefresh is left empty.
		ptr_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		TextView tv_emppty = (TextView) findViewById(R.id.empty_view);
		ptr_listview.setEmptyView(tv_emppty);
		ptr_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {						
						 runGetMyInvestTask();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						
					}

				});
		ListView actualListView = ptr_listview.getRefreshableView();
		registerForContextMenu(actualListView);
		// mJsonArray is still empty here, so the empty view stays visible until the first accepted
		// reply.
		investAdapter = new MyInvestAdapter(mJsonArray, this);		
		actualListView.setAdapter(investAdapter);
		actualListView.setFocusable(false);	
		investAdapter.notifyDataSetChanged();
	}
}
