/*
 * Shows a pull-to-refresh list of group-buy goods whose mode comes from the "sort" argument.
 * onCreateView builds the adapter over a shared JSON array and starts two background tasks. Both
 * tasks report through one GroupBuyHandler, which dismisses the loading dialog and, for goods
 * results, replaces the array and refreshes the adapter. Each task is held in a field that also
 * acts as a busy flag: a new run starts only while the field is null, and the handler or
 * stopAllTask clears it. resumeView lets the host switch the type later, and onDestroyView cancels
 * whatever is still running.
 */
package com.talletia.weidian.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.GroupBuyAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GetGroupGoodsTask;
import com.talletia.weidian.task.GetMyGroupInfoTask;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyFragment extends BaseFragment {

	private GroupBuyAdapter mAdapter;
	/**
	 * Starts empty so the adapter has a non-null array before the first response; codes 240 and
	 * 242 replace the reference rather than filling it.
	 */
	private JSONArray jsonArrayGroupBuy = new JSONArray();
	/**
	 * One handler instance serves both tasks and the loading dialog, so every task result passes
	 * through handleMessage.
	 */
	private GroupBuyHandler handler = new GroupBuyHandler();
	private GetGroupGoodsTask getGroupGoodsTask = null;
	private GetMyGroupInfoTask getMyGroupInfoTask = null;
	private PullToRefreshListView ll_pullview;
	private LinearLayout ll_null;
	private static final String ARG_KEY_SORT = "sort";
	public static final String TAG = "GroupBuyFragment";
	/**
	 * Type handed to the adapter on each data update; it is set from the argument at creation and
	 * from resumeView.
	 */
	private int mOrderType ;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_group_goods, container, false);
		mContext = getActivity();
		mContext = getActivity();

		ll_pullview = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
		ll_null = (LinearLayout) v.findViewById(R.id.ll_null);
		// The fragment must be created with arguments; without them getArguments() returns null
		// and this line throws.
		int sort = getArguments().getInt(ARG_KEY_SORT);
		WeakReference<Context> wrContext = new WeakReference<Context>(mContext);
		mAdapter = new GroupBuyAdapter(sort, jsonArrayGroupBuy, wrContext);
		Log.i("zy", "zy onCreateView sort=" + sort);

		ListView actualListView = ll_pullview.getRefreshableView();
		actualListView.setAdapter(mAdapter);
		mOrderType = sort;
		initData();
		initEvent();

		return v;
	}

	private void initEvent() {
		// A pull re-requests only the goods list; the my-group info is fetched once, at creation.
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				runGetGroupGoodsTask();
			}
		});
	}

	private void initData() {
		runGetGroupGoodsTask();
		runGetMyGroupInfoTask();
	}

	private void runGetMyGroupInfoTask() {
		// Skipped while a previous request is in flight, so repeated calls do not stack tasks or
		// dialogs.
		if (getMyGroupInfoTask == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			getMyGroupInfoTask = new GetMyGroupInfoTask(mContext, handler);
			getMyGroupInfoTask.execute();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Cancelling here keeps late results from reaching a torn-down list, and clearing the
		// fields lets a recreated view start fresh requests.
		stopAllTask();
		super.onDestroyView();
	}

	/**
	 * A fetch starts only when nothing has been loaded yet, but the adapter is fed getData(type)
	 * at once rather than the fetched array.
	 */
	public void resumeView(int type) {
		mOrderType = type;
		Log.i("zy", "zy,resumeView myAdapter=" + mAdapter);
		if (jsonArrayGroupBuy == null || jsonArrayGroupBuy.length() == 0) {
			runGetGroupGoodsTask();
		}
		mAdapter.updateData(type, getData(type));
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Type 0 yields an empty array; any other type yields one object with fixed price, group
	 * price, name and state 1.
	 */
	private JSONArray getData(int type) {
		JSONArray jsonarray = new JSONArray();
		if (type != 0) {
			try {
				JSONObject mygrjson = new JSONObject();
				mygrjson.put("currprice", 800);
				mygrjson.put("grbuy", 600);
				mygrjson.put("goodsname", "语音手机");
				mygrjson.put("groupbuystate", 1);
				jsonarray.put(mygrjson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonarray;
	}

	private void runGetGroupGoodsTask() {
		if (getGroupGoodsTask == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			getGroupGoodsTask = new GetGroupGoodsTask(mContext, handler);
			getGroupGoodsTask.execute();
		}
	}

	@Override
	public void onClick(View v) {



	}

	protected void stopAllTask() {
		if (getGroupGoodsTask != null) {
			getGroupGoodsTask.cancel(true);
			getGroupGoodsTask = null;
		}

		if (getMyGroupInfoTask != null) {
			getMyGroupInfoTask.cancel(true);
			getMyGroupInfoTask = null;
		}
	}

	class GroupBuyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every code, so one dismissal covers whichever task answered.
			LoadingDialog.dismissProgressDialog();

			switch (msg.what) {

			// Code 0 cancels both tasks and clears both slots, then ends the pull indicator.
			case 0:
				stopAllTask();
				ll_pullview.onRefreshComplete();
				break;
			case 240:
				// The slot is cleared before parsing, so the next pull can start a new fetch even
				// if this body fails.
				getGroupGoodsTask = null;
				// A body that is not JSON or lacks "Data" is logged and the refresh indicator is
				// reset. The list stays as it was.
				if (msg.obj != null) {
					try {
						jsonArrayGroupBuy = new JSONObject(msg.obj.toString()).getJSONArray("Data");
						ll_pullview.onRefreshComplete();
						mAdapter.updateData(mOrderType, jsonArrayGroupBuy);
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						Log.e(TAG, e.toString());
						ll_pullview.onRefreshComplete();
					}
				}
				break;
			// 241 also ends the refresh; 243 only clears the task slot so the next request can start.
			case 241:
				getGroupGoodsTask = null;
				ll_pullview.onRefreshComplete();
				break;
			// Handled the same way as 240: the "Data" array of the body replaces the list
			// contents.
			case 242:
				getGroupGoodsTask = null;
				if (msg.obj != null) {
					try {
						jsonArrayGroupBuy = new JSONObject(msg.obj.toString()).getJSONArray("Data");
						ll_pullview.onRefreshComplete();
						mAdapter.updateData(mOrderType, jsonArrayGroupBuy);
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						Log.e(TAG, e.toString());
						ll_pullview.onRefreshComplete();
					}
				}
				break;
			case 243:
				getGroupGoodsTask = null;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.i("zy", "current fragment sort=" + mOrderType);
	}
}
