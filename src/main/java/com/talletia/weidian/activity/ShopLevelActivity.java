/*
 * Shows the store-level rules in an expandable list. The adapter starts with the level and sale
 * amount from the intent extras and no level data, and then one GetStoreLevelListTask fills it.
 * The handler closes the loading dialog and clears the task field for every reply. On a successful
 * reply it loads the level array and expands the group for the current level, and onDestroy
 * cancels a request that is still pending.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ExpandableListView;

import com.talletia.weidian.R;
import com.talletia.weidian.adapter.ShopLevelAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GetStoreLevelListTask;

import org.json.JSONObject;

/**
 * 店铺等级说明：各等级的积分区间与分红，当前等级展开
 */
public class ShopLevelActivity extends BaseActivity {
	private static final String TAG = "ShopLevelActivity";

	private ExpandableListView expand_lv;
	private ShopLevelAdapter mAdapter;
	private GetStoreLevelListTask getStoreLevelListTask = null;
	private int shopLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_shop_level);
		initTopView();
		setTopViewTitleBack(getString(R.string.my_level));
		Bundle bundle = getIntent().getExtras();
		// Without extras both values are 0, and level 0 leaves every group collapsed.
		shopLevel = bundle == null ? 0 : bundle.getInt("shopLevel");
		int saleAmount = bundle == null ? 0 : bundle.getInt("saleAmount");
		expand_lv = getView(R.id.expand_lv);
		// Created with a null level array; setShopLevelArray fills it once the reply arrives.
		mAdapter = new ShopLevelAdapter(mContext, shopLevel, saleAmount, null);
		expand_lv.setAdapter(mAdapter);
		LoadingDialog.showProgressDialog(mContext, mHandler);
		getStoreLevelListTask = new GetStoreLevelListTask(mContext, mHandler);
		getStoreLevelListTask.execute();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Done before the switch, so the dialog closes for every reply, including unknown
			// codes and replies that fail to parse.
			LoadingDialog.dismissProgressDialog();
			getStoreLevelListTask = null;
			try {
				switch (msg.what) {
				case 250:
					mAdapter.setShopLevelArray(new JSONObject(msg.obj.toString()).getJSONArray("Data"));
					mAdapter.notifyDataSetChanged();
					// 等级1到6对应第5到第0组
					if (shopLevel >= 1 && shopLevel <= 6) {
						// For example, level 6 expands group 0 and level 2 expands group 4; the
						// range check means out-of-range levels expand nothing.
						expand_lv.expandGroup(6 - shopLevel);
					}
					break;
				case 251:
					// The raw reply text is passed to showServerMessage for display.
					showServerMessage(msg.obj.toString());
					break;
				case 0:
					showToast(R.string.common_network_timeout);
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (getStoreLevelListTask != null) {
			getStoreLevelListTask.cancel(true);
		}
		super.onDestroy();
	}
}
