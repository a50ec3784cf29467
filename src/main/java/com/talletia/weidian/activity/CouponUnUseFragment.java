/*
 * Shows the unused coupons in a pull-to-refresh list filled by GainUnUseCouponsListTask, whose
 * reply comes back through mHandler. The single task field is the run guard: a load starts only
 * while it is null, and the handler's finally block cancels and clears it after each message.
 * CouponUnReceiveFragment also sets needRefresh to true after coupons are received, so the next
 * view creation reloads.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.CounponAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainUnUseCouponsListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponUnUseFragment extends BaseFragment {
	protected static final String TAG = "CouponUnUseFragment";
	/**
	 * Passed to the shared CounponAdapter to select this list; CouponUnReceiveFragment uses 0.
	 */
	public static final int TYPE = 1; 
	/**
	 * Per fragment: a view created again for this fragment (a tab switch) keeps its list without a
	 * new load, while a fragment of a new coupon screen loads.
	 */
	public boolean needRefresh = true; 

	private CouponUnUseFragment mFragment;
	private PullToRefreshListView lv_pull; 
	private ListView mListView;
	private CounponAdapter mAdapter;
	private JSONArray mJsonArray = new JSONArray();
	private GainUnUseCouponsListTask gainUnUseCouponsListTask;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_list, null);
		mFragment = this;
		initView(view);
		// initData runs after initView because the reply fills mAdapter and stops lv_pull.
		initData();
		initEvent();
		return view;
	}

	private void initData() {
		if (needRefresh) {
			runGainUnUseCouponsListTask();
		}
	}

	private void initView(View view) {
		lv_pull = (PullToRefreshListView) view.findViewById(R.id.lv_pull);
		lv_pull.setEmptyView(view.findViewById(R.id.tv_empty));
		lv_pull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView = lv_pull.getRefreshableView();
		mAdapter = new CounponAdapter(mFragment, mJsonArray, TYPE);
		mListView.setAdapter(mAdapter);
	}

	private void initEvent() {
		lv_pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				runGainUnUseCouponsListTask();
			}
		});

	}

	protected void refreshGainUnUseCouponsList(Object msg) { 
		try { 
			// Here the raw message object goes to handleHttpResult2, not its string form; an
			// accepted reply swaps in its Data array.
			if (handleHttpResult2(msg, true, true)) {
				JSONObject jsonObj = new JSONObject(msg.toString());
				mJsonArray = jsonObj.getJSONArray("Data");
				mAdapter.setData(mJsonArray, TYPE);
				mAdapter.notifyDataSetChanged();
			}
			// Cleared even when the reply is rejected, so a rejected load is not retried on view
			// recreation; a JSONException leaves it true.
			needRefresh = false;
		} catch (JSONException e) { 
			Log.e(TAG, e.toString());
		} finally {
			// Stops the pull indicator on every path.
			lv_pull.onRefreshComplete();
		}

	}

	private void runGainUnUseCouponsListTask() {
		if (gainUnUseCouponsListTask == null) {
			LoadingDialog.showProgressDialog(getActivity(), mHandler);
			gainUnUseCouponsListTask = new GainUnUseCouponsListTask(
					getActivity(), mHandler);
			gainUnUseCouponsListTask.execute();
		}

	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {

				// 411 carries the list reply; 0 is shown as a network timeout, and other codes
				// only close the dialog.
				case 411:
					refreshGainUnUseCouponsList(msg.obj);
					break;
				case 0:
					showToast(getString(R.string.common_network_timeout));
					break;
				} 
			} catch (Exception e) {
				showToast(getString(R.string.common_network_timeout));
				Log.e(TAG, e.toString());
			} finally { 
				// Clearing the field after every message, the finished task's included, lets the
				// next pull start a load.
				stopAllTask();
			}
		}
	};

	protected void stopAllTask() {
		if (gainUnUseCouponsListTask != null) {
			gainUnUseCouponsListTask.cancel(true);
			gainUnUseCouponsListTask = null;
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels a load still running when the view goes away.
		stopAllTask();
	}

}
