/*
 * Loads one activity's product list from the server page by page and shows it in a pull-to-refresh
 * list. onCreate builds the title bar and list, then initValue shows a loading dialog and requests
 * page 1 through GainActivityByIdTask. Pulling at the end of the list increments pageIndex and
 * requests the next page. Replies reach handler, where what 169 goes to getActivitySuccess; that
 * method replaces or extends visibleJsonArray and hands it, with the cover image, to the adapter
 * through its static fields. Tapping a product opens GoodsDetailActivity.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.SalesBestSingleAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainActivityByIdTask;
import com.talletia.weidian.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesBestSingleActivity extends BaseActivity{
	private LinearLayout Top = null;
	private SalesBestSingleAdapter adapter = null;
	int viewStatus = 0;
	private JSONArray visibleJsonArray = new JSONArray();
	private PullToRefreshListView ll_pullview = null;
	private ListView actualListView = null;
	private int pop_index = 0;
	private boolean isRoam = false;
	private boolean HOT_TAG = false;// 爆款产品标识，默认为否
	private String addProID = null;
	private String TAG_RECOMMEND_EXIST = "1";
	
	/**
	 * One-based number of the last page requested; onRefresh increments it before each request,
	 * and empty, rejected or failed replies undo that step, but never below 1.
	 */
	int pageIndex = 1;
	/**
	 * These defaults are overwritten in initValue by intent extras, which are null when the extra
	 * is absent.
	 */
	private String ACTIVITY_ID = "";
	private String ORDERSTYLE_ID = "";
	private String ACTIVITY_TYPE = "2";
	private String coverImage = "coverImage";
	private GainActivityByIdTask gainActivityByIdTask = null;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_salesbest_single);
		mContext = SalesBestSingleActivity.this;
		initTitleBar();
		initView();
		initValue();
	}
	
	@Override
	protected void onDestroy() {
		stopAllTask();
		super.onDestroy();
	}
	
	/** 设置标题栏 */
	private void initTitleBar() {
		Top = (LinearLayout) findViewById(R.id.view_top);
		
		TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(R.string.FragmentRecommend_hot2);
		
		FontUtil.setFont(tvTopTitle,mContext, "fonts/zhunyuan.ttf");
		
		LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		llBack.setVisibility(View.VISIBLE);
	}
	
	private void initView() {
		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_ref_recommend_list);
		adapter = new SalesBestSingleAdapter(SalesBestSingleActivity.this);
		// The adapter reads its data from static fields, so they are cleared here; otherwise a
		// list set by an earlier instance of this screen would show before the first reply.
		SalesBestSingleAdapter.coverImage = null;
		SalesBestSingleAdapter.visibleJsonArray = null;
		adapter.notifyDataSetChanged();
		// Only pulling up at the bottom triggers a request, so page 1 is fetched once, by
		// initValue, and every pull loads the next page.
		ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		ll_pullview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pageIndex ++;
						gainActivityByIdTask = new GainActivityByIdTask(mContext,handler,pageIndex);
						// Reads the same two extras that initValue stores in ACTIVITY_ID and
						// ACTIVITY_TYPE, so every page request uses the same activity.
						String[] p = new String[]{getIntent().getStringExtra("hot_view"),
								getIntent().getStringExtra("isHotSale")};
						gainActivityByIdTask.execute(p);
					}
				});
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.fr_goods:
					// Product views carry their JSONObject as the tag; an exception here, such as
					// a missing productId, is swallowed by the empty catch below.
					onPreview((JSONObject) v.getTag());
				break;
			case R.id.ll_back:
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) { 
		}
	}

	private void initValue() {
		try {
		((TextView)findViewById(R.id.tv_top_title)).setText(getIntent().getStringExtra("activityName"));
		ACTIVITY_ID = getIntent().getStringExtra("hot_view");
		ORDERSTYLE_ID = getIntent().getStringExtra("ORDERSTYLE_ID");
		ACTIVITY_TYPE = getIntent().getStringExtra("isHotSale");
		coverImage = getIntent().getStringExtra("coverImage");//封面图片
		// The dialog is dismissed at the top of handleMessage, so any reply closes it.
		LoadingDialog.showProgressDialog(mContext,handler);
		gainActivityByIdTask = new GainActivityByIdTask(mContext,handler,pageIndex);
		String[] p = new String[]{ACTIVITY_ID,ACTIVITY_TYPE};
		gainActivityByIdTask.execute(p);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null) {
					// A reply body that is not valid JSON throws here and is handled by the catch
					// branch below.
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 0:
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(mContext,getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					ll_pullview.onRefreshComplete();
					break;
					
				case 169:
					LoadingDialog.dismissProgressDialog();
					getActivitySuccess(jsonObject);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LoadingDialog.dismissProgressDialog();
				Toast.makeText(mContext,getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
				ll_pullview.onRefreshComplete();
				// Undoes the increment made in onRefresh, so the next pull asks for the same page
				// again.
				if (pageIndex != 1) {
					pageIndex -= 1;
				}
			}
		}
	};
	
	/**
	 * 预览商品 
	 */
	private void onPreview(JSONObject jo) throws Exception{
		Intent intent = new Intent(mContext,GoodsDetailActivity.class);
		intent.putExtra("id", jo.getString("productId"));
		intent.putExtra("ACTIVITY_ID", ACTIVITY_ID);
		intent.putExtra("ORDERSTYLE_ID", ORDERSTYLE_ID);
		intent.putExtra("ACTIVITY_TYPE", ACTIVITY_TYPE);
		intent.putExtra("isHotSale", true);
		startActivity(intent);
	}
	
	/**
	 * 处理活动详情的请求结果
	 * @param value
	 * @throws Exception
	 */
	private void getActivitySuccess(JSONObject value) throws Exception {
		// The task has finished, so clearing the reference keeps stopAllTask from cancelling it.
		gainActivityByIdTask = null;
		// Accepts only ResultCode "1000" with a Data text of at least five characters that is not
		// "null"; for example "[]" has length 2 and takes the else branch. A Data value that is
		// not an array throws at getJSONArray and reaches the handler's catch.
		if (value.getString("ResultCode").equals("1000")&&value.getString("Data").length()>=5&&!value.getString("Data").equalsIgnoreCase("null")) {
			JSONArray temp = value.getJSONArray("Data");
			if (temp.length() == 0) {
				if (pageIndex != 1) {
					pageIndex -= 1;
				}
			} else {
				if (pageIndex == 1) {// 刷新第一页
					// Page 1 replaces the whole list.
					visibleJsonArray = value.getJSONArray("Data");
				} else {// 加载下一页
					int index = visibleJsonArray.length();
					for (int i = 0; i < temp.length(); i++) {
						// An item is skipped only when its exact JSON text already appears in the
						// serialized list, so a repeated item whose fields differ or are ordered
						// differently is still appended.
						if (!visibleJsonArray.toString().contains(
								temp.get(i).toString())) {
							// index starts at the current length and grows only when an item is
							// added, so each put appends.
							visibleJsonArray.put(index, temp.get(i));
							index += 1;
						}
					}
				}
			}
			// Reassigned on every accepted reply, including an empty page, so the adapter always
			// reads the current array.
			SalesBestSingleAdapter.coverImage = coverImage;
			SalesBestSingleAdapter.visibleJsonArray = visibleJsonArray;
			adapter.notifyDataSetChanged();
			ll_pullview.onRefreshComplete();
		} else {
			Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
			if (pageIndex != 1) {
				pageIndex -= 1;
			}
		}
	}

	/**
	 * 刷新列表 addproductid : 加入商品页面带过来的商品id，并点加入成功
	 * */
	private void refreshGoodsList(int addproductid) {
		// Rebuilds the list, marking the entry whose productId equals addproductid with flage set
		// to TAG_RECOMMEND_EXIST; ids of 0 or less leave the list unchanged.
		JSONArray freshJsonArray = new JSONArray();
		if (addproductid > 0) {
			try {
				for (int i = 0; i < visibleJsonArray.length(); i++) {
					JSONObject json = visibleJsonArray.getJSONObject(i);
					int id = json.getInt("productId");
					if (id == addproductid) {
						// The JSONObject is changed in place, so the adapter's static array, which
						// holds the same objects, sees the new flag.
						json.remove("flage");
						json.put("flage", TAG_RECOMMEND_EXIST);
					}
					freshJsonArray.put(json);
				}
				visibleJsonArray = freshJsonArray;
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				stopAllTask();
			}
		}
	}
	
	/** 停止所有线程 */
	private void stopAllTask() {
		// Called from onDestroy, on timeouts and on errors; cancel(true) on an AsyncTask keeps its
		// onPostExecute from running.
		LoadingDialog.dismissProgressDialog();
		if (gainActivityByIdTask != null) {
			gainActivityByIdTask.cancel(true);
			gainActivityByIdTask = null;
		}
	}
	
}
