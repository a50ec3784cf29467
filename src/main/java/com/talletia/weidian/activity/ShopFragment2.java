/*
 * Shows the shop tab as a list whose adapter is built from the shop JSON saved in preferences
 * under "myshop" and then filled in by three background tasks whose replies all arrive on
 * mHandler. Each task field also marks a request in flight: a run method starts a task only while
 * its field is null, and the handler clears the field when a reply comes back, so at most one
 * request of each kind is pending. The static needRefresh flag makes onResume rebuild the adapter
 * and fetch store info and the seven-day summary again. The unread count is fetched on every
 * resume, and onDestroyView cancels the tasks and clears all three fields.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.talletia.weidian.R;
import com.talletia.weidian.adapter.ShopAdapter;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.task.GainSevenDaysSummaryTask;
import com.talletia.weidian.task.GetNotReadMessageCountTask;
import com.talletia.weidian.task.GetStoreInfoTask;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.WeiApplication;

import org.json.JSONObject;

/**
 * 主页第二个tab：我的店铺。上方为店铺信息（ShopAdapter第0行），下方为管理入口（第1行）
 */
public class ShopFragment2 extends BaseFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "ShopFragment2";
	/**
	 * 店名、头像、公告等修改后置为true，下次显示时重新加载
	 */
	private static boolean needRefresh = false;

	private ListView lv_shop;
	private ShopAdapter mAdapter;
	/**
	 * Comes from preferences and drives the preview and share actions. mStoreInfo stays null until
	 * a store-info reply is accepted, and the settings button checks that.
	 */
	private JSONObject mShopJson;
	private JSONObject mStoreInfo;

	private GetStoreInfoTask getStoreInfoTask = null;
	private GetNotReadMessageCountTask getNotReadMessageCountTask = null;
	private GainSevenDaysSummaryTask gainSevenDaysSummaryTask = null;

	public static void setNeedRefresh() {
		needRefresh = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop2, container, false);
		mContext = getActivity();
		initTopView(view);
		setTopViewTitle(mContext.getString(R.string.tab_shop));
		lv_shop = getView(view, R.id.lv_shop);
		initAdapter();
		runGetStoreInfoTask();
		runGainSevenDaysSummaryTask();
		// onCreateView has just started both loads, so clearing the flag here keeps the onResume
		// that follows from fetching them a second time.
		needRefresh = false;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needRefresh) {
			needRefresh = false;
			// A new adapter is created instead of updating the old one, so values handed to the
			// old adapter through its setters are not carried over until the new replies set them
			// again.
			initAdapter();
			runGetStoreInfoTask();
			runGainSevenDaysSummaryTask();
		}
		// 从私信返回时未读数会变化
		runGetNotReadMessageCountTask();
	}

	// 登录时保存的店铺信息（店铺地址、头像、id）
	private void initAdapter() {
		// If the stored value can't be parsed, an empty object is used, so the optString calls in
		// onClick and onShareShop return "" instead of throwing.
		try {
			mShopJson = new JSONObject(SharedPreferencesUtil.getInstance(mContext).getStringValue("myshop"));
		} catch (Exception e) {
			mShopJson = new JSONObject();
		}
		mAdapter = new ShopAdapter(this, mShopJson);
		lv_shop.setAdapter(mAdapter);
	}

	private void runGetStoreInfoTask() {
		// A null field means no store-info request is pending, so repeated resumes don't stack
		// requests.
		if (getStoreInfoTask == null) {
			getStoreInfoTask = new GetStoreInfoTask(mContext, mHandler);
			getStoreInfoTask.execute();
		}
	}

	private void runGetNotReadMessageCountTask() {
		if (getNotReadMessageCountTask == null) {
			getNotReadMessageCountTask = new GetNotReadMessageCountTask(mContext, mHandler);
			// The store id saved in preferences is the only argument the task gets.
			getNotReadMessageCountTask.execute(SharedPreferencesUtil.getInstance(mContext).getStringValue("storeid"));
		}
	}

	private void runGainSevenDaysSummaryTask() {
		if (gainSevenDaysSummaryTask == null) {
			gainSevenDaysSummaryTask = new GainSevenDaysSummaryTask(mContext, mHandler);
			gainSevenDaysSummaryTask.execute();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Each case that matches a task clears that task's field before anything else, so
				// a later run method can start it again even when the reply is rejected or fails
				// to parse.
				switch (msg.what) {
				case 532:
					getStoreInfoTask = null;
					// handleHttpResult2 decides whether the reply is accepted; only then is the
					// "Data" object parsed and stored, which also unlocks the settings button.
					if (handleHttpResult2(msg.obj, true, false)) {
						mStoreInfo = new JSONObject(msg.obj.toString()).getJSONObject("Data");
						mAdapter.setStoreInfo(mStoreInfo);
						mAdapter.notifyDataSetChanged();
					}
					break;
				case 252:
					getNotReadMessageCountTask = null;
					// This case passes the whole reply object to the adapter, not a "Data" member.
					mAdapter.setNotReadMsg(new JSONObject(msg.obj.toString()));
					mAdapter.notifyDataSetChanged();
					break;
				// Clears the field without touching the adapter, so the previous unread count
				// stays on screen.
				case 253:
					getNotReadMessageCountTask = null;
					break;
				case 520:
					gainSevenDaysSummaryTask = null;
					if (handleHttpResult2(msg.obj, true, false)) {
						mAdapter.setSevenDaysSummary(new JSONObject(msg.obj.toString()).getJSONObject("Data"));
						mAdapter.notifyDataSetChanged();
					}
					break;
				// After a timeout all three fields are cleared, so the next resume or refresh can
				// send every request again.
				case 0:
					// 不知道是哪个请求失败，全部允许重新请求
					getStoreInfoTask = null;
					getNotReadMessageCountTask = null;
					gainSevenDaysSummaryTask = null;
					showToast(R.string.common_network_timeout);
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	};

	/**
	 * Fields for tasks that are not running are null when passed to cancelTask; clearing them
	 * afterwards lets a recreated view start every request fresh.
	 */
	private void stopAllTask() {
		cancelTask(getStoreInfoTask);
		cancelTask(getNotReadMessageCountTask);
		cancelTask(gainSevenDaysSummaryTask);
		getStoreInfoTask = null;
		getNotReadMessageCountTask = null;
		gainSevenDaysSummaryTask = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_share:
			onShareShop();
			break;
		case R.id.iv_preview_shop:
			Intent previewIntent = new Intent(mContext, WebActivity.class);
			previewIntent.putExtra("title", mContext.getString(R.string.preview_shop));
			// storeUrl comes from the login JSON, so the preview works even before store info
			// arrives.
			previewIntent.putExtra("url", mShopJson.optString("storeUrl"));
			startActivity(previewIntent);
			break;
		case R.id.bt_setting:
			// 设置页需要公告、店名和店招，店铺信息未返回时不进入
			if (mStoreInfo != null) {
				Intent intent = new Intent(mContext, ShopSettingActivity.class);
				intent.putExtra("notice", mStoreInfo.optString("Gonggao"));
				intent.putExtra("shopName", mStoreInfo.optString("StoreName"));
				intent.putExtra("shopBgImage", mStoreInfo.optString("StoreBackgroundImg"));
				startActivity(intent);
			}
			break;
		case R.id.fl_private_message:
			startActivity(new Intent(mContext, MessageActivity.class));
			break;
		}
	}

	// 分享店铺
	private void onShareShop() {
		// The share text is welcome_start + storeName + welcome_end, with storeLogo as the image
		// and storeUrl as the link; the platform listener ignores which platform was picked.
		OnekeyShare oks = setShareParam(mContext.getString(R.string.MyShopActivity_welcome_start)
				+ mShopJson.optString("storeName") + mContext.getString(R.string.MyShopActivity_welcome_end),
				"", mShopJson.optString("storeLogo"), mShopJson.optString("storeUrl"),
				new MySharePlatformView.ShareDialogOnClickListener() {
					@Override
					public void onClick(int shareTo) {
					}
				}, true, mShopJson.optString("id"), "", "", "", "");
		oks.setTvShareTitle(mContext.getString(R.string.MyShopActivity_share_to));
		setShareFrameBtnVisibility(oks, false, false, false, false);
	}

	/**
	 * 管理入口，顺序与ShopAdapter中的图标一致：商品、订单、客户、销售、任务（代理商为更多）、团购
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		// Positions follow the icon order in ShopAdapter; any other position does nothing.
		switch (position) {
		case 0:
			intent = new Intent(mContext, ProductManageActivity.class);
			// 商品管理点“添加商品”返回后，主页切到首页
			getActivity().startActivityForResult(intent, MainActivity.RESULT_MANAGE_PRODUCT);
			break;
		case 1:
			startActivity(new Intent(mContext, ActMySell.class));
			break;
		case 2:
			startActivity(new Intent(mContext, CustomerActivity.class));
			break;
		case 3:
			intent = new Intent(mContext, SaleActivity.class);
			// The raw string saved under "sales_json" is forwarded as it is, without parsing.
			intent.putExtra("sales_json", SharedPreferencesUtil.getInstance(mContext).getStringValue("sales_json"));
			startActivity(intent);
			break;
		case 4:
			// 代理商的“更多”暂无内容
			if (!WeiApplication.getInstance().isAgency()) {
				startActivity(new Intent(mContext, MyTasksActivity.class));
			}
			break;
		case 5:
			startActivity(new Intent(mContext, GroupBuyActivity.class));
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels pending requests together with the view and clears their fields, so the next
		// onCreateView can start all of them again.
		stopAllTask();
		super.onDestroyView();
	}
}
