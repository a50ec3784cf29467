/*
 * Shows one group-buy item: its product image, title, market price and group price, plus a grid of
 * participant names that falls back to an empty view when there are none. onCreate reads the
 * "guid" extra and passes it to GetGroupDetailInfoTask. The result returns to mHandler, where
 * message 248 parses the "Data" object into mJson and setData fills the views. mJoinerNameList is
 * the list handed to DetailGroupBuyAdapter at construction; setData then adds names to it and
 * passes it again through updateData. mGetGroupDetailInfoTask is set when a fetch starts and
 * cleared by message 0, 248 or 249.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.DetailGroupBuyAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GetGroupDetailInfoTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.UILApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDetailGroupBuyActivity extends BaseActivity {
	protected static final String TAG = "MyDetailGroupBuyActivity";
	private ImageView iv_goods_head;
	private TextView tv_goods_name;
	private TextView tv_now_price;
	private TextView tv_togetherprice;
	private GridView mGridView;
	private LinearLayout ll_null;
	private GetGroupDetailInfoTask mGetGroupDetailInfoTask = null;
	private String guid;
	private JSONObject mJson;
	private List<String> mJoinerNameList = new ArrayList<String>();
	private DetailGroupBuyAdapter detailAdapter;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			switch (msg.what) {
			// Message 0 cancels the running task and clears the guard; nothing is shown to the
			// user.
			case 0:
				stopAllTask();
				break;
			case 248:
				// The guard is cleared before parsing, so a failed parse does not block a later
				// fetch.
				mGetGroupDetailInfoTask = null;
				if (msg.obj != null) {
					try {
						// Only the "Data" object is kept; a missing key or bad JSON is logged and
						// the views keep their layout defaults.
						mJson = new JSONObject(msg.obj.toString()).getJSONObject("Data");
						Log.i(TAG, "mJson=" +mJson.toString());
						setData();
					} catch (JSONException e) {
						Log.e(TAG, e.toString());
					}
				}

				break;
			case 249:
				// Message 249 only clears the guard; no error is shown.
				mGetGroupDetailInfoTask = null;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view is the layout as returned by TypefaceHelper with FONT_BOLD applied, not
		// the plain layout id.
		setContentView(TypefaceHelper.getInstance().setTypeface(this,R.layout.activity_mygroupdetail,TypefaceHelper.FONT_BOLD));
		mContext = this;
		// The guid is passed to the task as received; it is null when the launching intent has no
		// "guid" extra.
		guid = getIntent().getStringExtra("guid");
		// Views and the adapter must exist before initValue starts the fetch, because setData
		// writes into them when the result arrives.
		initTitleBar();
		initView();// 初始化控件
		initValue();
		initEvent();
	}

	private void initEvent() {
	}

	private void initValue() {
		runGetGroupDetailInfoTask();
	}

	private void runGetGroupDetailInfoTask() {
		// The dialog and the task start only when no fetch is running, so repeated calls have no
		// effect.
		if (mGetGroupDetailInfoTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mGetGroupDetailInfoTask = new GetGroupDetailInfoTask(mContext, mHandler);
			mGetGroupDetailInfoTask.execute(guid);
		}
	}
	protected void stopAllTask() {
		if (mGetGroupDetailInfoTask != null) {
			mGetGroupDetailInfoTask.cancel(true);
			mGetGroupDetailInfoTask = null;
		}
	}
	protected void setData() {
		try {
			// Any missing key throws and stops setData at that point; fields set before the
			// failure keep their new values.
			String productImage = mJson.getString("Article_Img_X");
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(productImage,iv_goods_head, options);
			tv_goods_name.setText(mJson.getString("Article_Title"));
			// Both prices are inserted into format strings from resources as the raw string values
			// from the JSON.
			tv_now_price.setText(String.format(mContext.getResources().getString(R.string.mygroup_price), mJson.getString("Article_Market_Price")));
			tv_togetherprice.setText(String.format(mContext.getResources().getString(R.string.mygroup_group_price), mJson.getString("Group_Price")));
			JSONArray joinArray = mJson.getJSONArray("GroupParticipants");
			Log.i(TAG, "joinArray = " + joinArray.toString());
			for (int i = 0; i < joinArray.length(); i++) {
				String name = joinArray.getJSONObject(i).getString("Group_Contact_Name");
				mJoinerNameList.add(name);
			}
			// The adapter was built on this same list, so updateData followed by
			// notifyDataSetChanged redraws the grid with the names just added.
			detailAdapter.updateData(mJoinerNameList);
			detailAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}
	/**
	 * 初始化titlebar
	 */
	private void initTitleBar() {

		// titleTextView
		TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(R.string.groupon);
		// backLinearLayout
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ll_null = (LinearLayout) findViewById(R.id.ll_null);
		iv_goods_head = (ImageView) findViewById(R.id.iv_goods_head);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_now_price = (TextView) findViewById(R.id.tv_now_price);
		tv_togetherprice = (TextView) findViewById(R.id.tv_togetherprice);

		mGridView = (GridView) findViewById(R.id.gv_join_persons);
		// The empty view is shown in place of the grid while the adapter has no names, including
		// before the fetch returns.
		mGridView.setEmptyView(ll_null);
		detailAdapter = new DetailGroupBuyAdapter(mContext, mJoinerNameList);
		mGridView.setAdapter(detailAdapter);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_back:
			// The title bar's back button behaves the same as the system back key.
			this.onBackPressed();
			break;

		}
	}
}
