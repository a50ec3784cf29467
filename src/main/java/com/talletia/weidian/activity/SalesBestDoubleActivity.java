/*
 * Shows the products of one activity in a list that loads further pages when pulled from the end.
 * initValue reads the activity id, type, cover image and name from the Intent and requests page
 * one; each pull increments pageIndex and requests the next page. Responses arrive on handler:
 * page results are merged into visibleJsonArray, which the adapter shows, and a successful
 * add-product reply flips the matching row's "flage" through refreshGoodsList. onClick routes taps
 * by view id to the product preview, the add request or the price dialog. Both task fields also
 * mark a request in flight and are cleared by stopAllTask.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.SalesBestDoubleAdapter;
import com.talletia.weidian.dialog.ChangePriceDialog;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.AddProductsTask;
import com.talletia.weidian.task.GainActivityByIdTask;
import com.talletia.weidian.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐商品——>推荐列表
 *  */
public class SalesBestDoubleActivity extends BaseActivity{
	/**
	 * Id of the product last sent to the add request; static, so all instances share it, and the
	 * handler parses it as an int on a successful add.
	 */
	private static String mProductID;
	/**
	 * Nothing in this class changes it, so refreshGoodsList always writes TAG_RECOMMEND_EXIST.
	 */
	private static boolean refreshForAdd = true;
	private LinearLayout Top = null;
	private PullToRefreshListView ll_pullview = null;
	private SalesBestDoubleAdapter adapter = null;
	int viewStatus = 0;

	/**
	 * Rows from every page loaded so far, in order; the adapter holds the same reference.
	 */
	private JSONArray visibleJsonArray = new JSONArray();

	private ListView actualListView = null;
	private ImageView img_salesbest_top = null;

	private int pop_index = 0;
	private boolean isRoam = false;
	private boolean HOT_TAG = false;
	private GainActivityByIdTask gainActivityByIdTask = null;
	private AddProductsTask addProductsTask = null;
	/**
	 * Values written into a row's "flage" field by refreshGoodsList.
	 */
	private String TAG_RECOMMEND_NOT_EXIST = "0";
	private String TAG_RECOMMEND_EXIST = "1";


	/**
	 * Filled from the Intent in initValue and forwarded to GoodsDetailActivity by onPreview.
	 */
	private String ACTIVITY_ID = "";
	private String ORDERSTYLE_ID = "";
	private String ACTIVITY_TYPE = "2";
	private String coverImage = null;
	private String activityNameString = null;

	/**
	 * Last page requested; starts at 1, rises before each pull and falls back when a later page is
	 * empty or fails, so the next pull asks for it again.
	 */
	int pageIndex = 1;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_salesbest_double);
		mContext = this;
		initTitleBar();
		initView();
		initValue();
	}

	@Override
	protected void onDestroy() {
		stopAllTask();
		super.onDestroy();
	}

	private void initTitleBar() {
		Top = (LinearLayout) findViewById(R.id.view_top);
		TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(R.string.FragmentRecommend_hot2);
		FontUtil.setFont(tvTopTitle, mContext, "fonts/zhunyuan.ttf");

		LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		llBack.setVisibility(View.VISIBLE);
	}

	private void initView() {
		img_salesbest_top = (ImageView) findViewById(R.id.img_salesbest_top);
		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_ref_recommend_list);
		adapter = new SalesBestDoubleAdapter(this);
		// Only pulling from the end triggers onRefresh, so a pull always means "load the next
		// page".
		ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu( actualListView);
		actualListView.setAdapter(adapter);
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Raised before the request; getActivitySuccess or the handler's catch lowers it
				// if the page brings nothing.
				pageIndex++;
				gainActivityByIdTask = new 
					GainActivityByIdTask(mContext, handler, pageIndex);
				// Uses ACTIVITY_TYPE, so later pages get the same "2" default that initValue
				// applies for page one.
				String[] p = new String[]{
						getIntent().getStringExtra("hot_view"),
						ACTIVITY_TYPE};
				gainActivityByIdTask.execute(p);
			}
		});
	}

	/**
	 * Row views carry their data in tags: preview areas hold the row JSONObject, add and share
	 * buttons an Integer position. Any exception here, such as a tag of another type, is dropped
	 * without feedback.
	 */
	@Override
	public void onClick(View v) {    
		try {
			switch (v.getId()) {
			case R.id.ll_left:
			case R.id.ll_right:	
				JSONObject json = (JSONObject) v.getTag();
				onPreview(json);
				break;
			case R.id.img_left_add:
			case R.id.img_right_add:
				addProduct(v);
				break;
			case R.id.img_left_share:
			case R.id.img_right_share:
				shareProduct(v);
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
			activityNameString = getIntent().getStringExtra("activityName");
			// With no "activityName" extra the title keeps its resource text until
			// getActivitySuccess takes the name from the first row.
			if (activityNameString != null) {
				((TextView)findViewById(R.id.tv_top_title)).setText(getIntent().getStringExtra("activityName"));
			}
			ACTIVITY_ID = getIntent().getStringExtra("hot_view");
			ORDERSTYLE_ID =   getIntent().getStringExtra("ORDERSTYLE_ID");
			ACTIVITY_TYPE =  getIntent().getStringExtra("isHotSale");
			if(ACTIVITY_TYPE==null)			ACTIVITY_TYPE="2";
			coverImage = getIntent().getStringExtra("coverImage");
			// pageIndex is still 1 here, so this is the first-page request.
			gainActivityByIdTask = new GainActivityByIdTask(mContext, handler, pageIndex);
			LoadingDialog.showProgressDialog(mContext,handler); 
			String[] p = new String[]{
					ACTIVITY_ID,
					ACTIVITY_TYPE}; 
			gainActivityByIdTask.execute(p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onPreview(JSONObject jo) throws Exception {		
		Intent intent = new Intent(mContext, GoodsDetailActivity.class);
		intent.putExtra("id", jo.getString("productId"));
		intent.putExtra("ACTIVITY_ID",ACTIVITY_ID);
		intent.putExtra("ORDERSTYLE_ID",ORDERSTYLE_ID);
		intent.putExtra("ACTIVITY_TYPE",ACTIVITY_TYPE);
		// Sent as a boolean true, while this class reads its own "isHotSale" extra as a String.
		intent.putExtra("isHotSale", true);
		startActivity(intent);
	}

	/**
	 * Parses msg.obj as JSON whenever it is non-null; 169 carries a page of rows, 124 and 125
	 * carry add-product replies with a Message, 0 shows the timeout toast, and 155 only stops the
	 * tasks.
	 */
	Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {		
				case 169:
					LoadingDialog.dismissProgressDialog();
					getActivitySuccess(jsonObject);
					break;
				case 124:
					LoadingDialog.dismissProgressDialog();
					addProductsTask = null;
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					// Only a ResultCode of "1000" updates the row; the Message is toasted either
					// way.
					if (jsonObject.optString("ResultCode").equalsIgnoreCase("1000")) {
						refreshGoodsList(Integer.parseInt(mProductID));
					}
					break;
				case 125:
					LoadingDialog.dismissProgressDialog();
					addProductsTask = null;
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					break;
				case 0:
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(mContext, 
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					// Ends a pending pull-to-load.
					ll_pullview.onRefreshComplete();
					break;
				case 155:
					LoadingDialog.dismissProgressDialog();
					stopAllTask();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LoadingDialog.dismissProgressDialog();
				Toast.makeText(mContext, 
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
				ll_pullview.onRefreshComplete();
				// A failed page load beyond the first rolls the index back; example: pageIndex 3
				// becomes 2, and the next pull requests page 3 again.
				if (msg.what == 169 && pageIndex != 1) {
					pageIndex--;
				}
			}

		}
	};
	
	
	/**
	 * Same acceptance test as the detail screen: ResultCode "1000" and a "Data" that is non-empty
	 * and not the text "null"; otherwise the Message is toasted, the pull ends and a later page
	 * index is rolled back.
	 */
	private void getActivitySuccess(JSONObject value) throws Exception {
		gainActivityByIdTask = null;
		if (value.getString("ResultCode").equals("1000")
				&& value.getString("Data").length() > 0
				&& !value.getString("Data").equalsIgnoreCase(
						"null")) {
			JSONArray temp_jsonArray = value.getJSONArray("Data");
			if(temp_jsonArray.length() == 0){
				if(this.pageIndex != 1){
					this.pageIndex --;
				}
			}else{
				// Page one replaces the list outright; later pages are appended.
				if ( pageIndex == 1 ) {
					visibleJsonArray = value.getJSONArray("Data");
				} else {
					int index = visibleJsonArray.length();
					for (int i = 0; i < temp_jsonArray.length(); i++) {
						// Skips a new row whose JSON text already occurs in the current list's
						// text; example: current [{"id":5}] and page [{"id":5},{"id":6}] append
						// only {"id":6}, at index 1.
						if(!visibleJsonArray.toString().contains(temp_jsonArray.get(i).toString())) {
							visibleJsonArray.put(index,temp_jsonArray.get(i));
							index +=1;
						}
					}
				}
			}

			// Cover image and title come from the first row only when the Intent did not supply
			// them.
			if(coverImage == null)
				coverImage = visibleJsonArray.getJSONObject(0).getString("coverImage");
			if(this.activityNameString == null){
				this.activityNameString = visibleJsonArray.getJSONObject(0).getString("activityName");
				((TextView)findViewById(R.id.tv_top_title)).setText(this.activityNameString);
			}
			adapter.coverImage = coverImage;
			adapter.visibleJsonArray = visibleJsonArray;
			adapter.notifyDataSetChanged();
			// Ends the pull indicator whether the page added rows or not.
			ll_pullview.onRefreshComplete();
		} else {
			Toast.makeText(mContext, value.getString("Message"),Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
			if(this.pageIndex != 1){
				this.pageIndex --;
			}
		}
	}

	/**
	 * Copies every row into a new array and rewrites "flage" on the row whose "id" matches; only
	 * when a match exists is the array published to the adapter and ShopFragment told to refresh.
	 * An id of 0 or less changes nothing, and a row without "id" throws, which is logged with the
	 * list left as it was.
	 */
	private void refreshGoodsList(int addproductid) {
		JSONArray freshJsonArray = new JSONArray();
		boolean hasProductID = false;
		if (addproductid > 0) {
			try {
				for (int i = 0; i < visibleJsonArray.length(); i++) {
					JSONObject json = visibleJsonArray.getJSONObject(i);
					int id = json.getInt("id");
					if (id == addproductid) {
						json.remove("flage");
						if(refreshForAdd)
							json.put("flage",TAG_RECOMMEND_EXIST);
						else
							json.put("flage",TAG_RECOMMEND_NOT_EXIST);
						hasProductID = true;
					}
					freshJsonArray.put(json);
				}
				if (hasProductID) {
					visibleJsonArray = freshJsonArray;
					adapter.visibleJsonArray = visibleJsonArray;
					adapter.notifyDataSetChanged();	
					ShopFragment.setNeedRefreshMyGoods();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Allows one add request at a time; the field is cleared when the handler gets 124 or 125, or
	 * by stopAllTask.
	 */
	private void runAddProductsTask(String id) {
		if (addProductsTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			addProductsTask = new AddProductsTask(mContext, handler);
			String[] params = {id};
			addProductsTask.execute(params);
		}
	}

	private void addProduct(View v) throws JSONException {
		// The tag is the row's position in visibleJsonArray; its "id" is kept in mProductID for
		// the handler's reply.
		int position = (Integer)v.getTag();
		mProductID = visibleJsonArray.getJSONObject(position).getString("id");
		runAddProductsTask(mProductID);
	}

	private void shareProduct(View v) throws JSONException {
		int position = (Integer)v.getTag();
		JSONObject jo = visibleJsonArray.getJSONObject(position);
		// The dialog gets the row JSON; its give-up button cancels it.
		this.openChangePriceDialog(jo);
	}

	private void openChangePriceDialog(JSONObject jo){
		final ChangePriceDialog mdialog = new ChangePriceDialog(mContext, jo);
		mdialog.setGiveupOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mdialog.cancel();
			}

		});
		mdialog.show();

	}


	/**
	 * Called on destroy, on message 0 or 155 and in the handler's catch; nulling both fields lets
	 * new page and add requests start.
	 */
	private void stopAllTask() {
		if (gainActivityByIdTask != null) {
			gainActivityByIdTask.cancel(true);
			gainActivityByIdTask = null;
		}
		if (addProductsTask != null) {
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
	}

}
