/*
 * Shows two JSON-backed lists in one pull-to-refresh list: gift products from WishingProductTask
 * and a paged wish list from WishListTask, both fed into a single WishListAdapter. Each task
 * starts only while its field is null, reports back through mHandler, and is cleared there, so the
 * field also marks a request in flight. The page counter moves up before a load-more request and
 * is rolled back when the reply fails, times out or comes back empty. Other screens can set the
 * static refresh flag so the next onResume reloads from page 1.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.WishListAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.dialog.WishTipDialog;
import com.talletia.weidian.task.WishListTask;
import com.talletia.weidian.task.WishingProductTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class WishNeedFragment extends BaseFragment {
	private PullToRefreshListView lv_wish;
	ListView actualListView;
	private WishListAdapter mWishListAdapter;
	private static final String TAG = "WishNeedFragment";
	// Static, so it is shared by every instance and outlives a recreated fragment; onResume reads
	// it and then clears it.
	private static boolean mNeedRefresh = false;
	WishingProductTask wishingProductTask;
	// Both arrays start empty so the adapter has non-null data before any reply arrives; replies
	// later hand it new arrays.
	JSONArray mGiftValue = new JSONArray();
	JSONArray mWishValue = new JSONArray();
	WishListTask wishListTask;
	private View rootView;
	// One-based page sent to WishListTask; pull-up raises it, while pull-down and a forced refresh
	// reset it to 1.
	int page = 1;

	private void stopWishingProductTask() {
		if (wishingProductTask != null) {
			wishingProductTask.cancel(true);
			wishingProductTask = null;
		}
	}

	private void stopWishListTask() {
		if (wishListTask != null) {
			wishListTask.cancel(true);
			wishListTask = null;
		}
	}

	private void stopAllTask() {
		if (wishingProductTask != null) {
			wishingProductTask.cancel(true);
			wishingProductTask = null;
		}
		if (wishListTask != null) {
			wishListTask.cancel(true);
			wishListTask = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_mywish, container, false);

		TypefaceHelper.getInstance().setTypeface((ViewGroup) rootView, TypefaceHelper.FONT_BOLD);
		mContext = getActivity();

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, because initEvent attaches listeners to lv_wish and the replies
		// started by initValue update the adapter it creates.
		initView(rootView);
		initEvent();
		initValue();
	}

	public static void setNeedRefresh(boolean needRefresh) {
		mNeedRefresh = needRefresh;
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume===mNeedRefresh:" + mNeedRefresh);

		// If a list request is already running, runWishListTask does nothing, but the flag is
		// still cleared.
		if (mNeedRefresh) {
				page = 1;
				runWishListTask();
			mNeedRefresh = false;
		}

		super.onResume();
	}

	private void initView(View v) {

		lv_wish = (PullToRefreshListView) v.findViewById(R.id.lv_wish);

		lv_wish.setMode(PullToRefreshBase.Mode.BOTH);

		actualListView = lv_wish.getRefreshableView();

		mWishListAdapter = new WishListAdapter(mContext, mGiftValue, mWishValue);

		actualListView.setAdapter(mWishListAdapter);

		
	}

	private void initEvent() {

		lv_wish.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				runWishingProductTask();
				// The page is reset before runWishListTask because that method reads it when
				// building the request.
				page = 1;
				runWishListTask();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page only advances while no list request is running, so a pull during a load
				// does not skip a page.
				if (wishListTask == null) {
					page++;
					runWishListTask();
				}
			}

		});

	}

	// Shows the tip dialog until the "wishRemind" preference reads true, and after that opens
	// AddWishActivity directly.
	protected void onShowWishTips() {
		if (!SharedPreferencesUtil.getInstance(mContext).getBooleanValue(
				"wishRemind")) {
			WishTipDialog mDialog = new WishTipDialog(mContext);
			mDialog.show();
		} else {
			Intent intent = new Intent(mContext, AddWishActivity.class);
			mContext.startActivity(intent);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {

				// Dismissed first for every message, because each run method shows the dialog when
				// it starts a task.
				LoadingDialog.dismissProgressDialog();

				/* 消息类型 */
				switch (msg.what) {
				// 连接超时
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT)
							.show();
					// Undoes a pull-up increment only while a list request is pending; for
					// example, page 3 timing out leaves page 2, so the next pull-up asks for 3
					// again.
					if (wishListTask != null && page > 1) {
						page--;
					}
					stopAllTask();
					lv_wish.onRefreshComplete();
					break;
				case 264:
					// The task is cancelled and nulled before parsing, so a later pull can start a
					// new request even if parsing throws.
					stopWishingProductTask();
					refreshWishProduct(msg.obj);
					break;
				case 265:
					stopWishListTask();

					refreshWishList(msg.obj, false);
					break;
				case 276:
					stopWishListTask();
					refreshWishList(msg.obj, true);
					break;
				}

			} catch (Exception e) {
				// Parse errors and missing keys thrown by the refresh methods end up here, and the
				// refresh indicator is still closed.
				Log.e(TAG, e.toString());
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				lv_wish.onRefreshComplete();
			}
		}

	};

	private void initValue() {
		runWishingProductTask();
		runWishListTask();
	}


	private void runWishingProductTask() {
		if (wishingProductTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			wishingProductTask = new WishingProductTask(mContext, mHandler);
			wishingProductTask.execute();
		}
	}

	private void runWishListTask() {
		if (wishListTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			wishListTask = new WishListTask(mContext, mHandler);
			wishListTask.execute(String.valueOf(page), "");
		}
	}

	private void refreshWishProduct(Object obj) throws Exception {
		if (obj != null) {
			JSONObject jo = new JSONObject(obj.toString());

			// Data must exist, must not be the literal text "null" and must not be empty;
			// otherwise the server Message is toasted and the adapter keeps its old gifts.
			if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 0) {
				mGiftValue = jo.getJSONArray("Data");
				Log.i(TAG, "mGiftValue:" + mGiftValue.toString());
				mWishListAdapter.setGiftData(mGiftValue);
				mWishListAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void refreshWishList(Object obj, boolean loadMore) throws Exception {

		if (obj == null) {
			// A null reply rolls back the page and closes the indicator without touching the list.
			page--;
			lv_wish.onRefreshComplete();
		} else {
			JSONObject jo = new JSONObject(obj.toString());
			if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 0) {
				JSONArray jsonArray = jo.getJSONArray("Data");
				if (loadMore == false) {
					mWishListAdapter.setWishData(jsonArray);
					mWishListAdapter.notifyDataSetChanged();
				} else {
					// Load-more merges the new page into the adapter's current array in place.
					JSONArray wishArray = mWishListAdapter.getWishData();
					int index = wishArray.length();
					for (int i = 0; i < jsonArray.length(); i++) {
						// An item is skipped when its JSON text already appears in the whole
						// array's text, so overlapping pages add no duplicates; with 10 rows shown
						// and a page of 10 where 2 already appear, index ends at 18.
						if (!wishArray.toString().contains(
								jsonArray.get(i).toString())) {
							wishArray.put(index, jsonArray.get(i));
							index++;
						}
					}
					mWishListAdapter.setWishData(wishArray);
					mWishListAdapter.notifyDataSetChanged();
				}
				lv_wish.onRefreshComplete();
			} else {
				Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
				page--;
				lv_wish.onRefreshComplete();
			}
		}

	}

	@Override
	public void onDestroyView() {
		// Cancels and clears both tasks when the view is torn down, so a recreated view starts
		// fresh requests.
		stopAllTask();
		super.onDestroyView();
	}
}
