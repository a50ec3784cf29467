/*
 * Loads and shows online help details for the id passed in the launching Intent, showing a loading
 * dialog while GainHelpsDetailTask runs. The task reports back through mHandler, which dismisses
 * the dialog, clears the task and shows a timeout toast for codes 0 and 684. onDestroy cancels the
 * task and drops pending handler messages before the screen goes away.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.adapter.GainHelpsDetailTask;
import com.talletia.weidian.dialog.LoadingDialog;

public class HelpsOnlineDetailActivity extends BaseActivity {

	public static final String ID = "id";
	
	private GainHelpsDetailTask gainHelpsTask = null;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helps_online_detail);
		// The id is passed to the task as it is, and is null if the caller left out the extra.
		id = getIntent().getStringExtra(ID);
		initView();
		initValues();
	}

	private void initView() {
		initTopView();
	}

	private void initValues() {
		runGainHelpsTask();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void initTopView() {
		LinearLayout ll_back = ((LinearLayout) findViewById(R.id.ll_back));
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.helps_online);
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

	@Override
	protected void onDestroy() {
		stopGainHelpsTask();
		LoadingDialog.dismissProgressDialog();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	private void runGainHelpsTask() {
		// The null check keeps a second request from starting while one is pending;
		// stopGainHelpsTask clears the field again.
		if (gainHelpsTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			gainHelpsTask = new GainHelpsDetailTask(mContext, mHandler);
			gainHelpsTask.execute(id);
		}

	}

	private void stopGainHelpsTask() {
		if (gainHelpsTask != null) {
			gainHelpsTask.cancel(true);
			gainHelpsTask = null;
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				// Clearing the task reference here lets runGainHelpsTask start a new request
				// later.
				stopGainHelpsTask();
				switch (msg.what) {
				case 0:
					showToast(R.string.common_network_timeout);
					break;
				case 684:
					showToast(R.string.common_network_timeout);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				showToast(R.string.common_network_timeout);
			}
		};
	};
}
