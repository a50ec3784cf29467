/*
 * Shows coupons not yet received in a pull-to-refresh list filled by GainUnReceiveCouponsListTask,
 * which reports back through mHandler. At most one task runs: runGainUnReceiveCouponsListTask
 * starts one only while the field is null, and the handler's finally block cancels and clears it
 * after every message. Reply 410 replaces the adapter's data. Reply 413 flags the unused tab for
 * reload and reloads this list.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.talletia.weidian.task.GainUnReceiveCouponsListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponUnReceiveFragment extends BaseFragment {
	protected static final String TAG = "CouponUnReceiveFragment";
	/**
	 * TYPE tells the shared CounponAdapter which list it holds; CouponUnUseFragment passes 1.
	 */
	public static final int TYPE = 0; 
	/**
	 * Per fragment: a view created again for this fragment (a tab switch) keeps its list without a
	 * new load, while a fragment of a new coupon screen loads.
	 */
	public boolean needRefresh = true;

	private CouponUnReceiveFragment mFragment;
	private PullToRefreshListView lv_pull; 
	private ListView mListView;
	private CounponAdapter mAdapter;
	/**
	 * Starts empty so the adapter is built on a non-null array before the first reply arrives.
	 */
	private JSONArray mJsonArray = new JSONArray();
	private GainUnReceiveCouponsListTask gainUnReceiveCouponsListTask;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_coupon_unreceive, null);
		mFragment = this;
		mContext = getActivity();
		// Views and adapter are built before initData starts the load, since the reply writes into
		// mAdapter and lv_pull.
		initView(view);
		initData();
		initEvent();
		return view;
	}

	private void initData() {
		if (needRefresh) {
			runGainUnReceiveCouponsListTask();
		}
	}

	private void initView(View view) {
		lv_pull = (PullToRefreshListView) view.findViewById(R.id.lv_pull);
		lv_pull.setEmptyView(view.findViewById(R.id.tv_empty));
		lv_pull.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView = lv_pull.getRefreshableView();
		mAdapter = new CounponAdapter(mFragment, mJsonArray,TYPE);
		mListView.setAdapter(mAdapter);
	}

	private void initEvent() {
		lv_pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				runGainUnReceiveCouponsListTask();
			}
		});

	}

	protected void refreshGainUnReceiveCouponsList(Object msg) { 
		try { 
			// Only a reply accepted by handleHttpResult2 replaces the list; a rejected one still
			// clears needRefresh, while a JSONException skips that line and leaves it set.
			if (handleHttpResult2(msg.toString(), true, true)) {
				JSONObject jsonObj = new JSONObject(msg.toString());
				mJsonArray = jsonObj.getJSONArray("Data");
				mAdapter.setData(mJsonArray, TYPE);
				mAdapter.notifyDataSetChanged();
			}
			needRefresh = false;
		} catch (JSONException e) { 
			Log.e(TAG, e.toString());
		} finally {
			// Runs on every path, so the pull-to-refresh indicator stops even when the reply is
			// rejected or fails to parse.
			lv_pull.onRefreshComplete();
		}

	}

	private void runGainUnReceiveCouponsListTask() {
		// A pull while a load is still running starts nothing new.
		if (gainUnReceiveCouponsListTask == null) {
			LoadingDialog.showProgressDialog(getActivity(), mHandler);
			gainUnReceiveCouponsListTask = new GainUnReceiveCouponsListTask(
					getActivity(), mHandler);
			gainUnReceiveCouponsListTask.execute();
		}

	}

	/**
	 * Every message closes the loading dialog and clears the task, so the next refresh can run.
	 * 410 carries the list reply, 413 the reply to receiving the coupons, and 0 means timeout;
	 * other codes only close the dialog. Any exception, including one thrown while refreshing,
	 * shows the timeout toast.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {

				case 410:
					refreshGainUnReceiveCouponsList(msg.obj);
					break;
				case 413:
					// 领取后两个列表都重新加载：未使用列表在下次显示时，本列表在 stopAllTask 之后
					showToast(new JSONObject(msg.obj.toString()).getString("Message"));
					// The tag is the unused tab's title string as set by CouponActivity; the
					// lookup gives null while that tab has never been shown, and then it loads on
					// first show anyway because needRefresh starts true.
					Fragment unUse = getFragmentManager().findFragmentByTag(getString(R.string.coupon_tab_unuse));
					if (unUse != null) {
						((CouponUnUseFragment) unUse).needRefresh = true;
					}
					// Posted rather than called: the finally block below runs stopAllTask after
					// this case, so a task started here directly would be cancelled and cleared at
					// once, while the posted reload runs after that.
					post(new Runnable() {
						public void run() {
							runGainUnReceiveCouponsListTask();
						}
					});
					break;
				case 0:
					showToast(getString(R.string.common_network_timeout));
					break;
				} 
			} catch (Exception e) {
				showToast(getString(R.string.common_network_timeout));
				Log.e(TAG, e.toString());
			} finally { 
				stopAllTask();
			}
		}
	};

	protected void stopAllTask() {
		if (gainUnReceiveCouponsListTask != null) {
			gainUnReceiveCouponsListTask.cancel(true);
			gainUnReceiveCouponsListTask = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A load still running when the view is torn down is cancelled, and the cleared field lets
		// the next onCreateView start one.
		stopAllTask();
	}

}
