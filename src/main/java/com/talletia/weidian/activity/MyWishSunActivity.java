/*
 * Shows the current store's shared posts in a two-column grid that is paged by pull-down (reload
 * page 1) and pull-up (next page). Requests go through WishSunTask with the page index, a page
 * size of 10 and the store id read from shared preferences under "storeid"; replies come back to
 * the handler and are parsed with fastjson. mWishSunTask stays non-null while a request runs,
 * which blocks new ones, and pageindex is changed before a request and rolled back when it fails.
 * Other screens can call the static setNeedRefresh so that the next onResume reloads page 1.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.MyWishSunAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.WishSunTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.ui.widget.GridViewWithHeaderAndFooter;
import com.talletia.weidian.ui.widget.PullToRefreshGridViewHeaderAndFooter;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UiUtils;

/**
 * 我的晒一晒
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class MyWishSunActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>, AdapterView.OnItemClickListener {

	private TextView mTopTitle;
	private LinearLayout mBackBtn;
	private PullToRefreshGridViewHeaderAndFooter mPullGridViewHeaderAndFooter;
	// 1-based; raised by pull-up before the request and lowered again by the failure message.
	private int pageindex = 1;
	private int pagesize = 10;
	private WishSunTask mWishSunTask;
	private JSONArray mSunJsonArray = new JSONArray();
	private MyWishSunAdapter mAdapter;
	private SharedPreferencesUtil helper;
	// Static, so it is shared by every instance and keeps its value after this activity closes.
	private static boolean needRefresh = false;

	private String mStoreID;

	public static void setNeedRefresh(boolean needFresh) {
		needRefresh = needFresh;
	}

	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();

			JSONObject jsonObject = null;
			if (msg.obj != null) {
				jsonObject = JSON.parseObject(msg.obj.toString());
			}
			switch (msg.what) {

			case 266:// 获取数据成功
				onJsonProcessing(jsonObject);
				mPullGridViewHeaderAndFooter.onRefreshComplete();
				break;
			case 267:// 获取数据失败
				// Undoes the pull-up increment so the next pull-up asks for the same page again;
				// if page 3 fails, pageindex goes back to 2 and the next pull-up requests 3 again.
				// Page 1 is never lowered.
				if (pageindex > 1) {
					pageindex -= 1;
				}
				UiUtils.toastMessage(MyWishSunActivity.this, getString(R.string.get_sell));
				// Cancelling and clearing the task here lets the next pull start a new request.
				stopAllTask();
				mPullGridViewHeaderAndFooter.onRefreshComplete();
				break;
			default:
				break;
			}
		}

		// Clears the task field first so new pulls can run, then appends the page when pageindex
		// is above 1 and otherwise replaces the whole array, and passes the full array to the
		// adapter; a first page of 10 items followed by a second page of 4 gives the adapter 14
		// items.
		private void onJsonProcessing(JSONObject jsonObject) {
			mWishSunTask = null;
			JSONArray jsonData = jsonObject.getJSONArray("Data");
			Log.e("WishSunFragment", "size====" + jsonData.size() + "");
			if (pageindex > 1) {
				mSunJsonArray.addAll(jsonData);
			} else {
				mSunJsonArray = jsonData;
			}
			mAdapter.addJsonArray(mSunJsonArray);
		}

		// The handler's own canceller, used only by the failure case.
		private void stopAllTask() {
			if (mWishSunTask != null) {
				mWishSunTask.cancel(true);
				mWishSunTask = null;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.fragment_wishsun, TypefaceHelper.FONT_NORMAL));
		initTitleBar();
		initView();
		initValue();
	}

	private void initValue() {
		helper = SharedPreferencesUtil.getInstance(mContext);
		getStoreID();
		runWishDataTask(mStoreID);
	}

	private void getStoreID() {
		mStoreID = helper.getStringValue("storeid");
	}

	private void initTitleBar() {
		findViewById(R.id.top_view).setVisibility(View.VISIBLE);
		mTopTitle = (TextView) findViewById(R.id.tv_top_title);
		mBackBtn = (LinearLayout) findViewById(R.id.ll_back);
		mBackBtn.setVisibility(View.VISIBLE);
		mTopTitle.setVisibility(View.VISIBLE);
		mTopTitle.setText(getString(R.string.wish_see_my_share_order));
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
	}

	/**
	 * 执行我的晒一晒任务
	 * 
	 * @param ownerID
	 */
	private void runWishDataTask(String ownerID) {
		// Calls made while a task is running start nothing and show no dialog.
		if (mWishSunTask == null) {
			LoadingDialog.showProgressDialog(MyWishSunActivity.this, handler);

			mWishSunTask = new WishSunTask(MyWishSunActivity.this, handler);
			String[] params = { String.valueOf(pageindex),
					String.valueOf(pagesize), ownerID };
			mWishSunTask.execute(params);
		}
	}

	private void initView() {
		mPullGridViewHeaderAndFooter = (PullToRefreshGridViewHeaderAndFooter) findViewById(R.id.pull_gridview);
		mPullGridViewHeaderAndFooter.setMode(PullToRefreshBase.Mode.BOTH);
		mPullGridViewHeaderAndFooter.getRefreshableView().setNumColumns(2);
		mAdapter = new MyWishSunAdapter(MyWishSunActivity.this);
		mPullGridViewHeaderAndFooter.getRefreshableView().setAdapter(mAdapter);
		mPullGridViewHeaderAndFooter.setOnRefreshListener(this);
		mPullGridViewHeaderAndFooter.getRefreshableView().setOnItemClickListener(
				this);
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
		pageindex = 1;
		runWishDataTask(mStoreID);
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
		pageindex += 1;
		runWishDataTask(mStoreID);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Adapter items are fastjson objects; the post's shareOrderID goes to WishSunInfoActivity
		// under the extra key "weidain_xml".
		JSONObject item = (JSONObject) mAdapter.getItem(position);
		Intent intent = new Intent(MyWishSunActivity.this,
				WishSunInfoActivity.class);
		intent.putExtra("weidain_xml", item.getString("shareOrderID"));
		startActivity(intent);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared first so one request for a refresh reloads only once. The reload starts again
		// from page 1.
		if (needRefresh) {
			needRefresh = false;
			pageindex = 1;
			runWishDataTask(mStoreID);

		}

	}
}
