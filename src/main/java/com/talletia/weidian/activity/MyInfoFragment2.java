/*
 * Shows the user's shop header (logo, name and level) and phone number, with rows that open the
 * order, address, guide, help, about and settings screens. It first fills the header from the
 * ShopInfo kept in WeiApplication. GetMyProfileTask then fetches the profile, and the handler
 * rewrites the header with the server's logo, name and level. The static needRefresh flag, set
 * through setNeedRefresh, makes onResume repeat both steps.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.bean.ShopInfo;
import com.talletia.weidian.task.GetMyProfileTask;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.WeiApplication;
import com.talletia.weidian.util.ZteUtil;

import org.json.JSONObject;

/**
 * 主页第四个tab：我的信息
 */
public class MyInfoFragment2 extends BaseFragment {
	private static final String TAG = "MyInfoFragment2";
	/**
	 * 头像、店名等修改后置为true，下次显示时重新加载
	 */
	public static boolean needRefresh = false;

	private ImageView iv_shop_logo;
	private TextView tv_storename;
	private TextView tv_userlevel;
	private TextView tv_phone;
	private GetMyProfileTask getMyProfileTask = null;

	/**
	 * The flag is static, so another screen can ask for a refresh without holding a reference to
	 * this fragment.
	 */
	public static void setNeedRefresh() {
		needRefresh = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myinfo2, container, false);
		mContext = getActivity();
		initTopView(view);
		setTopViewTitle(mContext.getString(R.string.tab_myinfo));
		initView(view);
		showShopInfo();
		runGetMyProfileTask();
		// Cleared after the first load, so the onResume that follows creation does not load a
		// second time.
		needRefresh = false;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before loading, so one request to refresh causes one reload.
		if (needRefresh) {
			needRefresh = false;
			showShopInfo();
			runGetMyProfileTask();
		}
	}

	private void initView(View v) {
		iv_shop_logo = getView(v, R.id.iv_shop_logo);
		tv_storename = getView(v, R.id.tv_storename);
		tv_userlevel = getView(v, R.id.tv_userlevel);
		tv_phone = getView(v, R.id.tv_phone);
		int[] ids = { R.id.rl_myinfo, R.id.arrow_myinfo_order_goods, R.id.arrow_myinfo_order_money,
				R.id.arrow_myinfo_address, R.id.arrow_myinfo_learn, R.id.arrow_myinfo_help,
				R.id.arrow_myinfo_about, R.id.arrow_myinfo_settings };
		for (int id : ids) {
			v.findViewById(id).setOnClickListener(this);
		}
	}

	// 登录时保存的店铺信息
	private void showShopInfo() {
		// Cached values appear at once, before any reply arrives. The phone number comes only from
		// here, because refreshProfile does not update it.
		ShopInfo shopInfo = WeiApplication.getInstance().getShopInfo();
		showHeader(shopInfo.getStoreLogo(), shopInfo.getStoreName(), shopInfo.getLevelName());
		tv_phone.setText(shopInfo.getStorePhone());
	}

	private void showHeader(String logo, String storeName, String levelName) {
		// The logo loads asynchronously, while the two text views update right away.
		ImageLoader.getInstance().displayImage(logo, iv_shop_logo,
				UILApplication.setOptions(30, ZteUtil.dip2px(mContext, 2)));
		tv_storename.setText(storeName);
		tv_userlevel.setText(levelName);
	}

	private void runGetMyProfileTask() {
		// Skips the request while one is already running; the handler resets the field.
		if (getMyProfileTask == null) {
			getMyProfileTask = new GetMyProfileTask(mContext, mHandler);
			getMyProfileTask.execute();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared for each message, so a later resume can fetch again.
			getMyProfileTask = null;
			try {
				switch (msg.what) {
				case 95:
					refreshProfile(msg.obj);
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

	protected void refreshProfile(Object obj) throws Exception {
		// Only a reply that handleHttpResult2 accepts updates the header; fields missing from Data
		// become empty strings through optString.
		if (handleHttpResult2(obj, true, false)) {
			JSONObject data = new JSONObject(obj.toString()).getJSONObject("Data");
			showHeader(data.optString("storeLogo"), data.optString("storeName"), data.optString("levelName"));
		}
	}

	@Override
	public void onClick(View v) {
		// Each id registered in initView maps to one screen; an unmatched id leaves intent null
		// and nothing starts.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_myinfo:
			intent = new Intent(mContext, ProfileActivity.class);
			break;
		case R.id.arrow_myinfo_order_goods:
			intent = new Intent(mContext, ActMyBuy.class);
			break;
		case R.id.arrow_myinfo_order_money:
			intent = new Intent(mContext, ActMyPhoneRecharge.class);
			break;
		case R.id.arrow_myinfo_address:
			intent = new Intent(mContext, ManageAddressActivity.class);
			break;
		case R.id.arrow_myinfo_learn:
			// 店铺攻略
			intent = new Intent(mContext, WebActivity.class);
			intent.putExtra("title", mContext.getString(R.string.myinfo_learn));
			// The guide page url is the value stored under storeStrategyUrl in shared preferences.
			intent.putExtra("url", SharedPreferencesUtil.getInstance(mContext).getStringValue("storeStrategyUrl"));
			break;
		case R.id.arrow_myinfo_help:
			intent = new Intent(mContext, HelpsOnlineActivity.class);
			break;
		case R.id.arrow_myinfo_about:
			intent = new Intent(mContext, AboutUsActivity.class);
			break;
		case R.id.arrow_myinfo_settings:
			intent = new Intent(mContext, SettingsActivity.class);
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels an unfinished profile request and clears the field when the view goes away.
		cancelTask(getMyProfileTask);
		getMyProfileTask = null;
		super.onDestroyView();
	}
}
