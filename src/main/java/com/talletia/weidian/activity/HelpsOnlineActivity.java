/*
 * Lists online help articles page by page in a pull-to-refresh list with a header image, and opens
 * a tapped article's preview URL in WebActivity. GainHelpsTask fetches the page named by pageIndex
 * and reports to mHandler, whose code 683 passes the body to refreshHelps. refreshHelps replaces
 * the list for page 1 or appends for later pages, then advances pageIndex only when the page had
 * entries. Pulling down resets to page 1 and pulling up asks for the next page. Only one fetch
 * runs at a time, because the handler clears the task field on every reply.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.GainHelpsTask;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.util.ZteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpsOnlineActivity extends BaseActivity {

	private JSONArray mJsonArrayHelps = new JSONArray();
	private GainHelpsTask gainHelpsTask = null;
	private PullToRefreshListView mPullView;
	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Next page to request, starting at 1; after pages 1 and 2 both return items it is 3, so a
	 * pull-up asks for page 3.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helps_online);
		mContext = this;
		initView();
		initValues();
	}

	private void initValues() {
		runGainHelpsTask();
	}

	private void initView() {
		initTopView();// 初始化topBar
		mPullView = (PullToRefreshListView) findViewById(R.id.mPullView);
		// BOTH enables pull-down and pull-up, routed to the two callbacks of OnRefreshListener2
		// below.
		mPullView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullView.getRefreshableView();
		mAdapter = new MyAdapter();
		mPullView.setAdapter(mAdapter);

		//添加头部图片
		ImageView headerView = new ImageView(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.height = ZteUtil.dip2px(this, 165);
		headerView.setLayoutParams(layoutParams);
		headerView.setScaleType(ImageView.ScaleType.FIT_XY);
		headerView.setImageResource(R.drawable.helps_bg);
		headerView.setBackgroundColor(0xFF0000FF);
		// The header shifts click positions by one, which the item listener subtracts.
		mListView.addHeaderView(headerView);

		mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to 1 makes refreshHelps replace the list rather than append.
				pageIndex = 1;
				runGainHelpsTask();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// pageIndex is left as is because it already points past the last non-empty page.
				runGainHelpsTask();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With one header, tapping position 3 reads array index 2. An invalid index, such as
				// the header's, opens nothing.
				int i = position - mListView.getHeaderViewsCount();
				if (i < 0 || i >= mJsonArrayHelps.length()) {
					return;
				}
				String previewurl = null;
				try {
					// If the item cannot be read, previewurl stays null and WebActivity is still
					// started with it.
					previewurl = mJsonArrayHelps.getJSONObject(i).optString("previewurl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent strategyIntent = new Intent(HelpsOnlineActivity.this, WebActivity.class);
				strategyIntent.putExtra("title", getString(R.string.helps_online));
				strategyIntent.putExtra("url", previewurl);
				startActivity(strategyIntent);
			}
		});
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog, the pull indicator and the task slot are reset for every code before
			// branching, so a failed or unknown reply still frees the next request.
			try {
				LoadingDialog.dismissProgressDialog();
				mPullView.onRefreshComplete();
				stopGainHelpsTask();
				switch (msg.what) {
				case 0:
					showToast(R.string.common_network_timeout);
					break;
				// Success path; codes 0 and 684, and any exception thrown while handling, show the
				// network timeout toast.
				case 683:
					refreshHelps(msg.obj);
					break;
				case 684:
					showToast(R.string.common_network_timeout);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				showToast(R.string.common_network_timeout);
			}
		}
	};

	private void runGainHelpsTask() {
		if (gainHelpsTask == null) {
			// pageIndex is sent as a string, and the value read at this moment is the page
			// requested.
			LoadingDialog.showProgressDialog(mContext);
			gainHelpsTask = new GainHelpsTask(mContext, mHandler);
			gainHelpsTask.execute(pageIndex + "");
		}
	}

	private void stopGainHelpsTask() {
		if (gainHelpsTask != null) {
			gainHelpsTask.cancel(true);
			gainHelpsTask = null;
		}
	}

	@Override
	protected void initTopView() {
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.helps_online);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:// 返回
			finish();
			break;
		}
	}

	protected void refreshHelps(Object obj) {
		// Parsing runs only when handleHttpResult2 accepts the body.
		boolean booleanValue = handleHttpResult2(obj, true, true);
		try {
			if (booleanValue) {
				JSONArray result_datas = new JSONObject(obj.toString()).getJSONArray("Data");
				// Page 1 replaces the array outright; later pages append item by item to the
				// existing one.
				if (pageIndex == 1) {
					mJsonArrayHelps = result_datas;
				} else {
					if (result_datas != null && result_datas.length() > 0) {
						for (int i = 0; i < result_datas.length(); i++) {
							mJsonArrayHelps.put(result_datas.get(i));
						}
					}
				}

				// An empty page leaves pageIndex unchanged, so the next pull-up asks for the same
				// page again.
				if (result_datas != null && result_datas.length() > 0) {
					pageIndex++;
				}
				mAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class HolderView {
		TextView tv_name;
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts the array that refreshHelps fills; positions here exclude the header, which
			// the ListView adds on its own.
			return mJsonArrayHelps != null ? mJsonArrayHelps.length() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			if (convertView == null) {
				convertView = View.inflate(HelpsOnlineActivity.this, R.layout.list_item_helps, null);
				holder = new HolderView();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			try {
				// Each row shows the item's "title"; when it is missing the error is printed and a
				// recycled row keeps its previous text.
				String title = mJsonArrayHelps.getJSONObject(position).getString("title");
				holder.tv_name.setText(title);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

}
