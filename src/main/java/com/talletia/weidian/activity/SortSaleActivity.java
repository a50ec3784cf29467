/*
 * Shows one category's products, chosen by the "id" and "title" intent extras, as a paged list
 * that can be sorted by default order, sales or price and shown as a grid or a list. Requests go
 * through GetProuctByListTask, whose replies come back to the handler, which merges each page into
 * allJsonArray. Both adapters read that one array, and only the visible pull view is refreshed.
 * Only one request runs at a time: getProuctByListTask stays non-null until a reply is handled,
 * and while it is set, page increments and sort clicks are skipped. onClick updates the sort
 * through setColorAndSequence, then resets to page 1 and reloads.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.SortSaleAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GetProuctByListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//排序销量
public class SortSaleActivity extends BaseActivity{
	
	/**
	 * Category id and name from the launching intent; the id is the first request parameter and
	 * the name becomes the title.
	 */
	private int mCategoryId = 0;
	private String mCategoryName = "";
	
	private PullToRefreshGridView pg_pullview = null;
	private GridView actualGridView;
	private SortSaleAdapter mGridAdapter;
	
	private PullToRefreshListView pl_pullview = null;
	private ListView actualListView;
	private SortSaleAdapter mListAdapter;
	
	private LinearLayout ll_back = null;
	
	private LinearLayout ll_sort_default = null;
	private TextView tv_sort_default = null;
	
	private LinearLayout ll_sort_sales = null;
	private ImageView iv_sort_sales = null;
	private TextView tv_sort_sales = null;
	
	private LinearLayout ll_sort_price = null;
	private ImageView iv_sort_price = null;
	private TextView tv_sort_price = null;
	
	private TextView tv_top_title = null;
	
	private LinearLayout ll_display_type = null;
	private ImageView iv_display_type = null;
	
	/**
	 * 1-based page of the next request; a pull adds one and a failed reply rolls it back.
	 */
	private int mPage = 1;
	private int mSort = SortType.SORT_DEFAULT;
	private int mSequence = Sequence.DESC;
	/**
	 * Id of the last sort header clicked, 0 until the first click; setColorAndSequence compares
	 * against it to choose between flipping and resetting the sequence.
	 */
	private int mOnClicked = 0;
	private int mDisplayType = DisplayType.GRID_VIEW;
	
	/**
	 * Non-null while a request is in flight, and it also acts as the lock that blocks new requests
	 * and sort clicks; handleGetProductByList clears it.
	 */
	private GetProuctByListTask getProuctByListTask = null;
	/**
	 * Items from all loaded pages; a page-1 reply replaces it with a new array, so adapters must
	 * be handed the current reference again before notifying.
	 */
	private JSONArray allJsonArray = new JSONArray();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_sale);
		// mContext must be set before initValue, which passes it to the loading dialog and the
		// request task.
		mContext = this;
		
		initView();
		initValue();
	}
	
	private void initView() {
		initTopView();
		
		ll_sort_default = (LinearLayout)findViewById(R.id.ll_sort_default);
		ll_sort_default.setOnClickListener(this);
		tv_sort_default = (TextView)findViewById(R.id.tv_sort_default);
		
		ll_sort_sales = (LinearLayout)findViewById(R.id.ll_sort_sales);
		ll_sort_sales.setOnClickListener(this);
		iv_sort_sales = (ImageView)findViewById(R.id.iv_sort_sales);
		tv_sort_sales = (TextView)findViewById(R.id.tv_sort_sales);
		
		ll_sort_price = (LinearLayout)findViewById(R.id.ll_sort_price);
		ll_sort_price.setOnClickListener(this);
		iv_sort_price = (ImageView)findViewById(R.id.iv_sort_price);
		tv_sort_price = (TextView)findViewById(R.id.tv_sort_price);
		
		initPullToRefreshGridView();
		initPullToRefreshListView();
	}
	
	private void initPullToRefreshListView() {
		pl_pullview = (PullToRefreshListView) findViewById(R.id.pl_pullview);

		// Both adapters start on the same allJsonArray instance; this one draws rows in list mode.
		mListAdapter = new SortSaleAdapter(this, allJsonArray);
		mListAdapter.setmType(DisplayType.LIST_VIEW);
		// Only pulling from the end is enabled, so a pull always means loading the next page,
		// never reloading the first.
		pl_pullview.setMode(Mode.PULL_FROM_END);
		actualListView = pl_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(mListAdapter);
		
		pl_pullview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page advances only if no request is pending; otherwise the call below sends
				// nothing and the page stays, so repeated pulls during a load cannot skip pages.
				if(getProuctByListTask == null) {
					mPage++;
				}
				runGetProductByListTask();
			}	
		});
	}
	
	private void initPullToRefreshGridView() {
		pg_pullview = (PullToRefreshGridView) findViewById(R.id.pg_pullview);

		mGridAdapter = new SortSaleAdapter(this, allJsonArray);
		mGridAdapter.setmType(DisplayType.GRID_VIEW);
		pg_pullview.setMode(Mode.PULL_FROM_END);
		actualGridView = pg_pullview.getRefreshableView();
		registerForContextMenu(actualGridView);
		actualGridView.setAdapter(mGridAdapter);
		
		pg_pullview.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				if(getProuctByListTask == null) {
					mPage++;
				}
				runGetProductByListTask();
			}	
		});
	}
	
	@Override
	protected void initTopView() {
		ll_back = (LinearLayout)findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		
		tv_top_title = (TextView)findViewById(R.id.tv_top_title);
		
		ll_display_type = (LinearLayout)findViewById(R.id.ll_display_type);
		ll_display_type.setVisibility(View.VISIBLE);
		ll_display_type.setOnClickListener(this);
		iv_display_type = (ImageView)findViewById(R.id.iv_display_type);
	}
	
	@SuppressLint("NewApi")
	private void initValue() {
		// getExtras() must be non-null, so the launching intent has to carry extras; missing keys
		// give category 0 and an empty title.
		mCategoryId = getIntent().getExtras().getInt("id", 0);
		mCategoryName = getIntent().getExtras().getString("title", "");
		
		tv_top_title.setText(mCategoryName);
		// The first load uses page 1, default sort and descending sequence.
		runGetProductByListTask();
	}
	
	/**
	 * The loading dialog shows only for a first-page load. If a request is still in flight, it is
	 * not replaced and no new one is sent, so a sort click during loading has no effect. Parameter
	 * order is category id, an empty field, sort, page, page size, sequence. For example, category
	 * 5, sales sort, page 2, ascending gives {"5","","3","2","20","1"}.
	 */
	private void runGetProductByListTask() {
		if(mPage <= 1) {
			LoadingDialog.showProgressDialog(mContext, handler);
		}
		if(getProuctByListTask == null){
			getProuctByListTask = new GetProuctByListTask(mContext, handler);
			String [] params = {mCategoryId + "", "", mSort + "", mPage + "", "20", mSequence + ""};
			getProuctByListTask.execute(params);
		}
	}
	
	private void stopAllTask() {
	}
	@Override
	public void onClick(View v) {
		// Sort clicks are dropped while a request is pending, because runGetProductByListTask
		// would send nothing and the header colours, sort and page would no longer match the data
		// shown.
		if(getProuctByListTask != null && (v.getId() == R.id.ll_sort_default
				|| v.getId() == R.id.ll_sort_sales || v.getId() == R.id.ll_sort_price)) {
			return;
		}
		switch (v.getId()) {
		case R.id.ll_sort_default:
			// Sequence and header state are updated first, from the clicked id alone; mSort is set
			// afterwards and is not read there.
			setColorAndSequence(v.getId());
			mSort = SortType.SORT_DEFAULT;
			mPage = 1;
			runGetProductByListTask();
			break;
		case R.id.ll_sort_sales:
			setColorAndSequence(v.getId());
			mSort = SortType.SORT_SALES;
			mPage = 1;
			runGetProductByListTask();
			break;
		case R.id.ll_sort_price:
			setColorAndSequence(v.getId());
			mSort = SortType.SORT_PRICE;
			mPage = 1;
			runGetProductByListTask();
			break;
		// Item views carry their product JSONObject as the tag; onPreview reads its "id".
		case R.id.ll_search_result:
			onPreview((JSONObject) v.getTag());
			break;
		case R.id.ll_back:
			finishWithAnim();
			break;
		case R.id.ll_display_type:
			changeDisplayType();
			break;
		default:
			break;
		}
	}
	
	private void changeDisplayType() {
		// The adapter being shown may still hold an older array, because a page-1 reply replaces
		// allJsonArray, so it is handed the current one before notifying.
		if(mDisplayType == DisplayType.GRID_VIEW) {
			mDisplayType = DisplayType.LIST_VIEW;
			pg_pullview.setVisibility(View.GONE);
			pl_pullview.setVisibility(View.VISIBLE);
			iv_display_type.setBackgroundResource(R.drawable.ic_search_sort2);
			mListAdapter.value = allJsonArray;
			mListAdapter.notifyDataSetChanged();
		} else {
			mDisplayType = DisplayType.GRID_VIEW;
			pg_pullview.setVisibility(View.VISIBLE);
			pl_pullview.setVisibility(View.GONE);
			iv_display_type.setBackgroundResource(R.drawable.ic_search_sort1);
			mGridAdapter.value = allJsonArray;
			mGridAdapter.notifyDataSetChanged();
		}
	}
	public void onPreview(JSONObject jo) {
		try {
			Intent intent = new Intent(mContext, GoodsDetailActivity.class);
			// The id is read as a string and passed as the "id" extra; a missing key throws, is
			// printed, and leaves the user on this screen.
			intent.putExtra("id", jo.getString("id"));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void setColorAndSequence(int id) {
		// Default always resets to descending, and so does switching to a different header; a
		// repeat click on the same header flips the sequence. Example: sales, sales, price gives
		// DESC, ASC, DESC, with arrows down, up, down.
		if((id == R.id.ll_sort_default) || (mOnClicked != id)) {//click sort_default or change type
			mOnClicked = id;
			mSequence = Sequence.DESC;
		} else {
			if(mSequence == Sequence.DESC) {
				mSequence = Sequence.ASC;
			} else {
				mSequence = Sequence.DESC;
			}
		}
		int arrowID = R.drawable.ic_arrow_down;
		if(mSequence == Sequence.ASC) {
			arrowID = R.drawable.ic_arrow_up;
		}
		switch (id) {
		case R.id.ll_sort_default:
			tv_sort_default.setTextColor(getResources().getColor(R.color.red));
			tv_sort_sales.setTextColor(getResources().getColor(R.color.black));
			iv_sort_sales.setVisibility(View.GONE);
			tv_sort_price.setTextColor(getResources().getColor(R.color.black));
			iv_sort_price.setVisibility(View.GONE);
			break;
		case R.id.ll_sort_sales:
			tv_sort_default.setTextColor(getResources().getColor(R.color.black));
			tv_sort_sales.setTextColor(getResources().getColor(R.color.red));
			iv_sort_sales.setVisibility(View.VISIBLE);
			iv_sort_sales.setImageResource(arrowID);
			tv_sort_price.setTextColor(getResources().getColor(R.color.black));
			iv_sort_price.setVisibility(View.GONE);
			break;
		case R.id.ll_sort_price:
			tv_sort_default.setTextColor(getResources().getColor(R.color.black));
			tv_sort_sales.setTextColor(getResources().getColor(R.color.black));
			iv_sort_sales.setVisibility(View.GONE);
			tv_sort_price.setTextColor(getResources().getColor(R.color.red));
			iv_sort_price.setVisibility(View.VISIBLE);
			iv_sort_price.setImageResource(arrowID);
			break;
		default:
			break;
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// A JSONException from the reply is caught below and printed; the task reference
				// and pull state are reset before parsing, so a bad reply does not block later
				// requests.
				case 139:// product list received
					LoadingDialog.dismissProgressDialog();
					handleGetProductByList(msg.obj.toString());
					break;
				case 155:// network timeout
					LoadingDialog.dismissProgressDialog();
					stopAllTask();
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void handleGetProductByList(String result) throws JSONException {
		if(mDisplayType == DisplayType.GRID_VIEW) {
			// Only the visible pull view is completed, since the hidden one cannot have started a
			// pull.
			pg_pullview.onRefreshComplete();
		} else {
			pl_pullview.onRefreshComplete();
		}		
		// Cleared before parsing so the next pull or sort click can send a request even if parsing
		// fails.
		getProuctByListTask = null;
		JSONObject jo = new JSONObject(result);
		if (!handleHttpResult(jo, true, true)) {
			// A failed reply rolls the page back so the next pull asks for it again: page 3 fails,
			// mPage drops to 2, and the next pull raises it to 3. Page 1 is never lowered.
			if(mPage > 1) {
				mPage--;
			}
		} else {
			// A missing "Data" array throws JSONException, which the handler catches, leaving the
			// list unchanged.
			JSONArray tmpja = jo.getJSONArray("Data");
			// Later pages append each item in order; an empty page adds nothing while mPage stays
			// advanced.
			if(mPage > 1) {
				if(tmpja.length() > 0) {
					for (int i = 0; i < tmpja.length(); i++) {
						allJsonArray.put(tmpja.getJSONObject(i));
					}
				}
			} else {
				// Page 1, from the first load or a sort change, replaces the array and drops
				// earlier pages.
				allJsonArray = tmpja;
			}
			if (mDisplayType == DisplayType.GRID_VIEW) {
				mGridAdapter.value = allJsonArray;
				mGridAdapter.notifyDataSetChanged();
			} else {
				mListAdapter.value = allJsonArray;
				mListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Sent as the third request parameter.
	 */
	private class SortType {
		public static final int SORT_DEFAULT = 0;
		public static final int SORT_PRICE = 2;
		public static final int SORT_SALES = 3;
	}
	
	/**
	 * Sent as the sixth request parameter; setColorAndSequence switches between the two.
	 */
	private class Sequence {
		public static final int DESC = 0;
		public static final int ASC = 1;
	}
	/**
	 * Selects which pull view is visible and which adapter mode is in use; the screen starts as a
	 * grid.
	 */
	private class DisplayType {
		public static final int GRID_VIEW = 0;
		public static final int LIST_VIEW = 1;
	}
}
