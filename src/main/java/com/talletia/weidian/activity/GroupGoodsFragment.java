/*
 * Shows group-buy goods in a pull-to-refresh grid and opens a detail screen for the tapped item.
 * onCreateView applies the bold typeface to the whole layout, binds a GroupGoodsAdapter to the
 * grid with ll_null as its empty view, starts the first fetch and registers listeners.
 * GetGroupGoodsTask answers through GroupGoodsHandler, which replaces the goods array, hands it to
 * the adapter and ends the refresh. The task field acts as a busy flag, so a fetch starts only
 * when it is null. On destroy the task is cancelled and the images of the grid's attached cells
 * are released.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.GroupGoodsAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GetGroupGoodsTask;
import com.talletia.weidian.typeface.TypefaceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupGoodsFragment extends BaseFragment {

	/**
	 * Replaced wholesale on each successful fetch; item clicks index this same array, so it has to
	 * match what the adapter shows.
	 */
	private JSONArray jsonArrayGroupGoods = new JSONArray();

	private GroupGoodsAdapter mAdapter;
	private GroupGoodsHandler handler = new GroupGoodsHandler();
	private GetGroupGoodsTask getGroupGoodsTask = null;
	private PullToRefreshGridView ll_pullview;
	private LinearLayout ll_null;
	private GridView actualGridView;

	public static final String TAG = "GroupGoodsFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_group_goods, container, false);
		TypefaceHelper.getInstance().setTypeface((ViewGroup) v, TypefaceHelper.FONT_BOLD);

		mContext = getActivity();

		ll_pullview = (PullToRefreshGridView) v.findViewById(R.id.pull_refresh_gridview);
		ll_null = (LinearLayout) v.findViewById(R.id.ll_null);
		mAdapter = new GroupGoodsAdapter(jsonArrayGroupGoods, mContext);
		actualGridView = ll_pullview.getRefreshableView();
		actualGridView.setAdapter(mAdapter);
		// The empty view shows whenever the adapter reports no items, including before the first
		// response.
		actualGridView.setEmptyView(ll_null);

		initData();
		initEvent();

		return v;
	}

	private void initEvent() {
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				runGetGroupGoodsTask();
			}
		});
		actualGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The grid has no headers, so the click position is the array index. The
					// detail screen gets the whole item as JSON text plus its "Article_Id"; an
					// item without that key is logged and nothing opens.
					JSONObject json = (JSONObject) jsonArrayGroupGoods.get(position);
					Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
					intent.putExtra("groupbuy", json.toString());
					intent.putExtra("id", json.getString("Article_Id"));
					getActivity().startActivity(intent);
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
				}
			}
		});
	}

	private void initData() {
		runGetGroupGoodsTask();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after the view teardown and relies on actualGridView still being referenced here.
		destroyValue();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void destroyValue() {
		stopAllTask();
		// Only children currently attached to the grid are visited.
		for (int i = 0; i < actualGridView.getChildCount(); i++) {
			destroyView(actualGridView.getChildAt(i).findViewById(R.id.img_left));
		}
	}

	private void initValue() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	@SuppressLint("NewApi")
	protected void destroyView(View v) {
		if (v != null) {
			try {
				Drawable d = v.getBackground();
				if (d != null) {
					d.setCallback(null);
					// setBackground exists from API 16; older versions fall back to
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT < 16) {
						v.setBackgroundDrawable(null);
					} else {
						v.setBackground(null);
					}
					v.setBackgroundResource(0);
				}

				if (v instanceof ImageView) {
					Drawable dw = ((ImageView) v).getDrawable();
					if (dw != null) {
						dw.setCallback(null);
						((ImageView) v).setImageDrawable(null);
						((ImageView) v).setImageResource(0);
					}
				}
				v.destroyDrawingCache();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void runGetGroupGoodsTask() {
		// Ignored while a fetch is running, so a pull during a fetch starts nothing new.
		if (getGroupGoodsTask == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			getGroupGoodsTask = new GetGroupGoodsTask(mContext, handler);
			getGroupGoodsTask.execute();
		}
	}

	protected void stopAllTask() {
		if (getGroupGoodsTask != null) {
			getGroupGoodsTask.cancel(true);
			getGroupGoodsTask = null;
		}
	}

	@SuppressLint("HandlerLeak")
	class GroupGoodsHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Dismissed first for every code, pairing with the dialog shown in
			// runGetGroupGoodsTask.
			LoadingDialog.dismissProgressDialog();

			switch (msg.what) {

			case 0:
				stopAllTask();
				ll_pullview.onRefreshComplete();
				break;
			case 240:
				getGroupGoodsTask = null;
				// A parse failure keeps the previous array; the refresh indicator below is ended
				// either way.
				if (msg.obj != null) {
					try {
						jsonArrayGroupGoods = new JSONObject(msg.obj.toString()).getJSONArray("Data");
						mAdapter.seeData(jsonArrayGroupGoods);
						Log.e(TAG, "refresh jsonArrayGroupGoods = " + jsonArrayGroupGoods);
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						Log.e(TAG, e.toString());
					}
				}
				ll_pullview.onRefreshComplete();
				break;
			// 241 frees the task slot and completes the refresh indicator.
			case 241:
				getGroupGoodsTask = null;
				ll_pullview.onRefreshComplete();
				break;

			default:
				break;
			}
		}
	}
}
