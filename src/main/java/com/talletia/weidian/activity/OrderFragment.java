/*
 * Shows one tab of seller orders whose type comes from the sort argument, loading through
 * GetOrderListAsyncTask and handing each reply's Data array to an OrderItemAdapter. The first load
 * waits for resumeView; later loads come from a pull-down or a union pay result. The handler
 * clears the running task and ends the pull state for every message.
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

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.OrderItemAdapter;
import com.talletia.weidian.task.GetOrderListAsyncTask;
import com.talletia.weidian.util.Contents;

/**
 * 旧版订单页（OrderActivity）的一个tab。参数sort：1未付款 2已付款 3已发货 4已关闭 5退货
 */
public class OrderFragment extends BaseFragment {
	private static final String TAG = "OrderFragment";
	/**
	 * Indexed by sort - 1, so sort 1 maps to SELL_NOT_PAY and sort 5 to SELL_REFUND; a sort
	 * outside 1 to 5 throws in onCreateView.
	 */
	private static final Contents.OrderType[] TYPES = { Contents.OrderType.SELL_NOT_PAY,
			Contents.OrderType.SELL_WAIT_DELIVER, Contents.OrderType.SELL_ALREADY_DELIVER,
			Contents.OrderType.SELL_ALREADY_FINISHED, Contents.OrderType.SELL_REFUND };

	private int mSort;
	private PullToRefreshListView mPullRefreshList;
	private OrderItemAdapter mAdapter;
	private GetOrderListAsyncTask mTask = null;
	/**
	 * Set only after a reply passes handleHttpResult2, so a failed first load is tried again on
	 * the next resumeView.
	 */
	private boolean mLoaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mybuy, container, false);
		mContext = getActivity();
		// The arguments must carry sort; the adapter's order type is fixed from it a few lines
		// below.
		mSort = getArguments().getInt("sort");
		mPullRefreshList = getView(v, R.id.pull_refresh_scrollview);
		mPullRefreshList.getRefreshableView().setEmptyView(v.findViewById(R.id.empty_view));
		mPullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<android.widget.ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<android.widget.ListView> refreshView) {
				runTask(GetOrderListAsyncTask.TYPE_REFRESH);
			}
		});
		mAdapter = new OrderItemAdapter(this, TYPES[mSort - 1]);
		mPullRefreshList.getRefreshableView().setAdapter(mAdapter);
		return v;
	}

	/**
	 * 切换到本tab时调用，未加载过才请求
	 */
	public void resumeView(int sort) {
		// Later requests use the new sort, but the adapter keeps the type it was given in
		// onCreateView.
		mSort = sort;
		// mAdapter is null until the view exists, so a call before onCreateView does nothing.
		if (!mLoaded && mAdapter != null) {
			runTask(GetOrderListAsyncTask.TYPE_INIT);
		}
	}

	/**
	 * 银联支付结果：提示后刷新未付款列表
	 */
	public void runUnionPayCallBack(String data) {
		// Calling equalsIgnoreCase on the literal handles a null result, which falls through to
		// the failure message.
		if ("success".equalsIgnoreCase(data)) {
			showToast(R.string.Pay_Success);
		} else if ("cancel".equalsIgnoreCase(data)) {
			showToast(R.string.Pay_Cancel);
		} else {
			showToast(R.string.Pay_Fail);
		}
		// The refresh is dropped if a request is already running, because runTask only starts one
		// when mTask is null.
		runTask(GetOrderListAsyncTask.TYPE_REFRESH);
	}

	private void runTask(int type) {
		if (mTask == null) {
			// Each call builds a new task with the current mSort and the given load type.
			mTask = new GetOrderListAsyncTask(mContext, mHandler, 1, mSort, type);
			mTask.execute();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mTask = null;
			mPullRefreshList.onRefreshComplete();
			try {
				switch (msg.what) {
				case 12:
				case 66:
					// Codes 12 and 66 are handled alike: the Data array is passed to addJsonArray
					// only after handleHttpResult2 accepts the reply.
					if (handleHttpResult2(msg.obj, false, true)) {
						mLoaded = true;
						mAdapter.addJsonArray(JSONObject.parseObject(msg.obj.toString()).getJSONArray("Data"));
					}
					break;
				// Any other message code shows the network-timeout message.
				default:
					showToast(R.string.common_network_timeout);
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	};
}
