/*
 * Lists the groups the user has joined, loaded by GetMyGroupInfoTask into a MyGroupAdapter, with
 * an empty view shown when there are none. Loads happen when the view is created, on pull-down,
 * and when the tab becomes visible after setFreshMyGroupBuy was called. The handler closes the
 * dialog, ends the pull, clears the task field and puts the reply's Data array into the adapter.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.MyGroupAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GetMyGroupInfoTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 团购页第二页：我加入的团
 */
public class MyGroupInfoFragment extends BaseFragment {
	public static final String TAG = "MyGroupInfoFragment";
	/**
	 * 发起新团购后置为true，下次显示时重新加载
	 */
	private static boolean freshMyGroupBuy = false;

	private PullToRefreshListView ll_pullview;
	private MyGroupAdapter mAdapter;
	private GetMyGroupInfoTask getMyGroupInfoTask = null;

	/**
	 * The flag is static, so it can be set while this fragment has no view and is shared by every
	 * instance.
	 */
	public static void setFreshMyGroupBuy() {
		freshMyGroupBuy = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mygroup_info, container, false);
		mContext = getActivity();
		ll_pullview = getView(v, R.id.pull_refresh_list);
		ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ListView listView = ll_pullview.getRefreshableView();
		listView.setEmptyView(v.findViewById(R.id.ll_null));
		mAdapter = new MyGroupAdapter(new JSONArray(), mContext);
		listView.setAdapter(mAdapter);
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				runGetMyGroupInfoTask();
			}
		});
		runGetMyGroupInfoTask();
		// The load just started covers any pending request, so the flag is cleared.
		freshMyGroupBuy = false;
		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// mAdapter is null before onCreateView, so an early hint does nothing here and the load in
		// onCreateView covers it.
		if (isVisibleToUser && freshMyGroupBuy && mAdapter != null) {
			freshMyGroupBuy = false;
			runGetMyGroupInfoTask();
		}
	}

	private void runGetMyGroupInfoTask() {
		// A null task field is the guard against overlapping requests; the handler resets it for
		// each message.
		if (getMyGroupInfoTask == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			getMyGroupInfoTask = new GetMyGroupInfoTask(mContext, handler);
			getMyGroupInfoTask.execute();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleanup comes first, so it happens even when parsing below throws.
			LoadingDialog.dismissProgressDialog();
			getMyGroupInfoTask = null;
			ll_pullview.onRefreshComplete();
			try {
				switch (msg.what) {
				case 242:
					// Replaces the adapter's rows with the reply's Data array.
					mAdapter.setData(new JSONObject(msg.obj.toString()).getJSONArray("Data"));
					mAdapter.notifyDataSetChanged();
					break;
				case 243:
					// Other replies go to handleHttpResult2, and the list keeps its earlier rows.
					handleHttpResult2(msg.obj, false, true);
					break;
				case 0:
					showToast(R.string.common_network_timeout);
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	};

	@Override
	public void onDestroyView() {
		// Cancels an unfinished request and clears the field, so a new view can start loading
		// again.
		cancelTask(getMyGroupInfoTask);
		getMyGroupInfoTask = null;
		super.onDestroyView();
	}
}
