/*
 * Shows a wish wall as one list. A first request fills it with the user's own wishes, and a second
 * request then appends other people's wishes page by page. Both tasks report through mHandler,
 * which parses the Data array into Wish objects and clears the task field that blocks double
 * requests. It also closes the progress dialog and ends the pull state. Pulling down restarts both
 * steps from offset 0; pulling up fetches the next page of other wishes from mOtherStart.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.WishsAdapter;
import com.talletia.weidian.bean.Wish;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GetOtherWishesTask;
import com.talletia.weidian.task.GetWishingWallInfoTask;
import com.talletia.weidian.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 心愿墙：先列出自己的心愿，再分页列出其他人的心愿。下拉重新加载，上拉加载更多
 */
public class AllWishActivity extends BaseActivity {
	private static final String TAG = "AllWishActivity";
	private static final int PAGE_SIZE = 20;

	private PullToRefreshListView mPullView;
	private List<Wish> mWishs = new ArrayList<Wish>();
	private WishsAdapter mAdapter;
	private String mStoreId;
	/**
	 * Offset of the next page of other people's wishes. It grows by the count each page actually
	 * returns, so a short page of 7 rows from 0 makes the next request start at 7.
	 */
	private int mOtherStart = 0;
	private GetWishingWallInfoTask getWishingWallInfoTask = null;
	private GetOtherWishesTask getOtherWishesTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_myallwish);
		initTopView();
		setTopViewTitleBack(getString(R.string.MyAllWishesActivity_other_wish));
		mStoreId = SharedPreferencesUtil.getInstance(mContext).getStringValue("storeid");
		mPullView = getView(R.id.pull_ref_add_list_other_wish);
		mPullView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new WishsAdapter(mContext, mWishs);
		mPullView.setAdapter(mAdapter);
		mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadAll();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				runGetOtherWishesTask();
			}
		});
		loadAll();
	}

	private void loadAll() {
		// Does nothing while either task runs, so a full reload cannot interleave with a page
		// load. The range sent is "0" to "19", with PAGE_SIZE - 1 as the end.
		if (getWishingWallInfoTask == null && getOtherWishesTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mOtherStart = 0;
			getWishingWallInfoTask = new GetWishingWallInfoTask(mContext, mHandler);
			getWishingWallInfoTask.execute(mStoreId, "0", String.valueOf(PAGE_SIZE - 1));
		}
	}

	private void runGetOtherWishesTask() {
		// Only one page request runs at a time; with mOtherStart at 20, the range sent is 20 to
		// 39.
		if (getOtherWishesTask == null) {
			getOtherWishesTask = new GetOtherWishesTask(mContext, mHandler);
			getOtherWishesTask.execute(mStoreId, String.valueOf(mOtherStart),
					String.valueOf(mOtherStart + PAGE_SIZE - 1));
		}
	}

	// 返回的Data[]{WishTime, LikeCount, WishContent}
	private List<Wish> parseWishs(Object obj) throws Exception {
		List<Wish> list = new ArrayList<Wish>();
		// When handleHttpResult2 returns false, an empty list comes back, which case 145 then
		// counts as no new wishes.
		if (handleHttpResult2(obj, true, false)) {
			JSONArray array = new JSONObject(obj.toString()).getJSONArray("Data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.getJSONObject(i);
				// Missing fields fall back to the optString/optInt defaults instead of throwing.
				list.add(new Wish(jo.optString("WishTime"), jo.optInt("LikeCount"), jo.optString("WishContent")));
			}
		}
		return list;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Replaces the list with this reply and chains the request for other people's
				// wishes. The return skips closing the dialog and ending the pull, which stay up
				// until that second reply arrives.
				case 143:
					// 自己的心愿，加载完再加载其他人的
					getWishingWallInfoTask = null;
					mWishs.clear();
					mWishs.addAll(parseWishs(msg.obj));
					mAdapter.notifyDataSetChanged();
					runGetOtherWishesTask();
					return;
				case 145:
					getOtherWishesTask = null;
					List<Wish> others = parseWishs(msg.obj);
					// Advances by what was returned, not by PAGE_SIZE, so a partial page is not
					// skipped past.
					mOtherStart += others.size();
					mWishs.addAll(others);
					mAdapter.notifyDataSetChanged();
					// An empty list overall means there are no wishes at all; otherwise an empty
					// page means the end has been reached.
					if (mWishs.size() == 0) {
						showToast(R.string.MyAllWishesActivity_no_wish_now);
					} else if (others.size() == 0) {
						showToast(R.string.MyAllWishesActivity_no_more_wishes);
					}
					break;
				case 144:
				case 146:
					// Both task fields are cleared because either request may have failed, which
					// lets a later pull start again.
					getWishingWallInfoTask = null;
					getOtherWishesTask = null;
					showToast(R.string.common_network_timeout);
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			// Reached after each message, including parse errors caught above, but not after the
			// return in case 143.
			LoadingDialog.dismissProgressDialog();
			mPullView.onRefreshComplete();
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels whichever request is still running before the screen goes away.
		if (getWishingWallInfoTask != null) {
			getWishingWallInfoTask.cancel(true);
		}
		if (getOtherWishesTask != null) {
			getOtherWishesTask.cancel(true);
		}
		super.onDestroy();
	}
}
