/*
 * Shows the store's wish list in a two-way pull-to-refresh grid paged by mPage. WishListTask is
 * sent the page number and the store id read from shared preferences under "storeid". The handler
 * sends message 265 to refreshWishList as a replacement and 276 as an append. Its finally block
 * cancels and clears the task after every message, so the next request can start. Any code can set
 * the public static needRefresh to force a reload from page 1 on the next onResume.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.MyWishsAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.WishListTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWishsActivity extends BaseActivity {
	protected static final String TAG = "MyWishsActivity";
	private PullToRefreshGridView mGridView;
	private LinearLayout ll_back;
	private TextView tv_top_title;
	private GridView acturalGridView;
	private WishListTask mWishListTask = null;
	private JSONArray mJsonArray = new JSONArray();
	private MyWishsAdapter mAdapter;
	private int mPage = 1;
	/**
	 * Public and static, so it is shared by every instance and can be set from outside before this
	 * screen resumes.
	 */
	public static boolean needRefresh = false;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Exceptions thrown by refreshWishList, such as bad JSON or a missing key, show the
			// same timeout toast as message 0 and are logged.
			try {
				LoadingDialog.dismissProgressDialog();
				Object o = msg.obj;
				switch (msg.what) {
				case 265:
					refreshWishList(o, false);
					break;
				case 276:
					refreshWishList(o, true);
					break;
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			} catch (Exception e) {
				Toast.makeText(mContext, getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				Log.e(TAG, e.toString());
			} finally {
				// Runs for every message, including unmatched codes, so the task field is always
				// reset once a reply arrives.
				stopAllTask();
			}
		};
	};

	/**
	 * While a task is non-null, calls are ignored, so overlapping pulls do not start parallel
	 * requests.
	 */
	private void runWishListTask() {
		if (mWishListTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mWishListTask = new WishListTask(mContext, mHandler);
			String ownerID = SharedPreferencesUtil.getInstance(mContext)
					.getStringValue("storeid");
			mWishListTask.execute(new String[] { mPage + "", ownerID });
		}
	}

	protected void stopAllTask() {
		if (mWishListTask != null) {
			mWishListTask.cancel(true);
			mWishListTask = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = TypefaceHelper.getInstance().setTypeface(this,
				R.layout.activity_my_wishs, TypefaceHelper.FONT_BOLD);
		setContentView(view);
		mContext = this;
		initTopView();
		initView();
		initEvent();
		initData();
	}

	@Override
	protected void onResume() {
		// The flag is cleared right after the call, so if a request is already running the reload
		// is skipped and not retried.
		if (needRefresh) {
			mPage = 1;
			runWishListTask();
			needRefresh = false;
		}
		super.onResume();
	}

	private void initData() {
		mPage = 1;
		runWishListTask();
	}

	private void initEvent() {
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				mPage = 1;
				runWishListTask();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Raised before the request; refreshWishList lowers it again when the reply is
				// empty or rejected.
				mPage++;
				runWishListTask();
			}
		});
	}

	@Override
	protected void initTopView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_top_title.setText(R.string.MyWish);
	}

	private void initView() {
		mGridView = (PullToRefreshGridView) findViewById(R.id.gv_wish_mywishs);
		mGridView.setMode(PullToRefreshBase.Mode.BOTH);
		acturalGridView = mGridView.getRefreshableView();
		// The adapter starts with the empty mJsonArray; later replies are handed over through
		// setData.
		mAdapter = new MyWishsAdapter(this.mContext, mJsonArray);
		acturalGridView.setAdapter(mAdapter);
	}

	private void refreshWishList(Object obj, boolean isAdd) throws Exception {
		if (obj == null) {
			// A null reply rolls back the page only for an append, since a reload always stays on
			// page 1.
			if (isAdd) mPage--;
			mGridView.onRefreshComplete();
		} else {
			JSONObject jo = new JSONObject(obj.toString());
			// ResultCode is compared as text, and Data must be non-empty and not the literal text
			// "null" before it is read as an array.
			if (jo.getString("ResultCode").equals("1000")
					&& !jo.getString("Data").equalsIgnoreCase("null")
					&& jo.getString("Data").length() > 0) {
				JSONArray jsonArray = jo.getJSONArray("Data");
				if (!isAdd) {
					mAdapter.setData(jsonArray);
					mAdapter.notifyDataSetChanged();
				} else {
					// 加载更多时只追加尚未存在的条目
					JSONArray wishArray = mAdapter.getData();
					int index = wishArray.length();
					for (int i = 0; i < jsonArray.length(); i++) {
						// An item counts as present if its JSON text appears anywhere inside the
						// current array's text. New items are written at the next free index, so
						// with 10 shown and 3 received, one of them already shown, indexes 10 and
						// 11 are filled.
						if (wishArray.toString().contains(jsonArray.get(i).toString())) {

						} else {
							wishArray.put(index, jsonArray.get(i));
							index++;
						}
					}
					mAdapter.setData(wishArray);
					mAdapter.notifyDataSetChanged();
				}
				mGridView.onRefreshComplete();
			} else {
				// Any other result shows the server's Message text and undoes the page increment
				// for an append.
				Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT)
						.show();
				if (isAdd) mPage--;
				mGridView.onRefreshComplete();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the running task before the activity is torn down, so no reply reaches a
		// destroyed screen through this task.
		stopAllTask();
		super.onDestroy();
	}

}
