/*
 * Shows a pull-to-refresh list with a banner slider as its header, filled by seven background
 * tasks that are all given mHandler. Six loads start together from initData on a four-thread pool.
 * The handler's message code picks which task field to clear and which refresh method parses the
 * JSON "Data" array into the adapter; some results are also cached in SharedPreferences. A
 * non-null task field marks that request as in flight, so each run method does nothing until the
 * handler or stopAllTask nulls it. Goods are paged: pull-down reloads everything from page 1, and
 * pull-up asks for the next page. The static mProductID and neeRefreshGoods let other code mark
 * one goods row as added, which is applied on the next onResume.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.GainHelpsTask;
import com.talletia.weidian.adapter.RecommendAdapter;
import com.talletia.weidian.dialog.ChangePriceDialog;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.AddProductsTask;
import com.talletia.weidian.task.GainActivitiesWithBaoKuanOrTeHuiTask;
import com.talletia.weidian.task.GainAdvertisementListTask;
import com.talletia.weidian.task.GainNavigationTask;
import com.talletia.weidian.task.GainRemindMsgTipTask;
import com.talletia.weidian.task.TodayRecommedV4Task;
import com.talletia.weidian.util.SharedPreferencesUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class RecommendFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "RecommendFragment";
	private PullToRefreshListView mPullView;
	private ListView mListView;
	private RecommendAdapter mAdapter;

	// Static, so it is shared by every instance; it holds the id of the product to mark as added,
	// and it is set by setNeeRefreshGoods and addProduct. A value of 0 or less makes
	// refreshGoodsList do nothing, and it is never reset after use.
	private static int mProductID = 0;
	// Static flag that onResume reads once and then clears.
	private static boolean neeRefreshGoods = false;

	/**
	 * 轮播数据
	 */
	private SliderLayout mSliderLayout;
	private JSONArray mJsonArrayBanner = new JSONArray();
	private GainAdvertisementListTask gainAdvertisementListTask = null;

	/**
	 * 通告
	 */
	private JSONArray mJsonArrayBroadcast = new JSONArray();
	private GainRemindMsgTipTask gainRemindMsgTipTask = null;
	/**
	 * 今日推荐数据
	 */
	private JSONArray mJsonArrayRecommend = new JSONArray();
	// Goods list that upOrDownGoods and onItemClick index into; refreshGoods points it at the
	// adapter's array, so both read the same rows the adapter shows.
	private JSONArray mJsonArrayGoods = new JSONArray();
	private TodayRecommedV4Task todayRecommedV4Task = null;
	/**
	 * 活动
	 */
	private JSONArray mJsonArrayActivity = new JSONArray();
	/**
	 * 中间时间购
	 */
	private JSONArray mJsonArrayTime = new JSONArray();
	private GainActivitiesWithBaoKuanOrTeHuiTask gainActivitiesWithBaoKuanOrTeHuiTask = null;

	// Every task except AddProductsTask runs on this pool, so at most four loads run at once and
	// the rest queue; onDestroy shuts the pool down.
	private ExecutorService threadPool = Executors.newFixedThreadPool(4);
	/**
	 * 导航栏目
	 */
	private JSONArray mJsonArrayNavigation = new JSONArray();
	private GainNavigationTask gainNavigationTask = null;
	/**
	 * 隐藏帮手
	 */
	private JSONArray mJsonArrayHelps = new JSONArray();
	private GainHelpsTask gainHelpsTask = null;
	// The add request runs through execute() rather than threadPool, so it never waits behind the
	// page loads.
	private AddProductsTask addProductsTask = null;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		Log.i("RecommendFragment", "onCreateView");
		View view = inflater.inflate(R.layout.fragment_common_list2, null);
		mContext = getActivity();
		// initView must run first, because initData calls mAdapter, which initView creates, and
		// initEvent uses mPullView and mListView.
		initView(view);
		initData();
		initEvent();
		return view;
	}

	private void initData() {
		mAdapter.resetGoodsCache();
		// Each run method returns early while its task field is non-null, so calling initData
		// during loading skips requests that are still pending instead of starting them twice.
		runGainAdvertisementListTask();
		runTodayRecommedV4Task();
		runGainActivitiesWithBaoKuanOrTeHuiTask();
		runGainNavigationTask();
		runGainHelpsTask();
		runGainRemindMsgTipTask();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag may be set while this fragment is in the background; it is applied on return
		// and cleared, so the marking happens once.
		if (neeRefreshGoods) {
			refreshGoodsList();
			neeRefreshGoods = false;
		}
	}

	// Integer.parseInt throws NumberFormatException if id is not a decimal integer, and then
	// neither field changes.
	public static void setNeeRefreshGoods(String id) {
		// 商品ID与选中的相同的商品需要打上标识
		mProductID = Integer.parseInt(id);
		neeRefreshGoods = true;
	}

	private void runGainAdvertisementListTask() {
		if (gainAdvertisementListTask == null) {
			// Each run shows the progress dialog, and handleMessage dismisses it on any message,
			// whatever its code.
			LoadingDialog.showProgressDialog(mContext);
			gainAdvertisementListTask = new GainAdvertisementListTask(mContext,
					mHandler);
			gainAdvertisementListTask.executeOnExecutor(threadPool, "");
		}
	}

	private void runGainNavigationTask() {
		if (gainNavigationTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			gainNavigationTask = new GainNavigationTask(mContext, mHandler);
			gainNavigationTask.executeOnExecutor(threadPool, "");
		}
	}

	private void runGainHelpsTask() {
		if (gainHelpsTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			gainHelpsTask = new GainHelpsTask(mContext, mHandler);
			gainHelpsTask.executeOnExecutor(threadPool, "1");
		}
	}

	private void runGainActivitiesWithBaoKuanOrTeHuiTask() {
		if (gainActivitiesWithBaoKuanOrTeHuiTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			gainActivitiesWithBaoKuanOrTeHuiTask = new GainActivitiesWithBaoKuanOrTeHuiTask(
					mContext, mHandler);
			gainActivitiesWithBaoKuanOrTeHuiTask.executeOnExecutor(threadPool,
					"");
		}
	}

	protected void refreshAddProducts(Object obj) {
		// The list is re-marked only when handleHttpResult2 accepts the add result; mProductID was
		// set by addProduct before the request was sent.
		if (handleHttpResult2(obj, false, true)) {
			refreshGoodsList();
		}
	}

	// Copies every goods object, in order, into a new array and sets "flage" to 1 on the one whose
	// id matches mProductID. The list is swapped in and ShopFragment told to refresh only if a
	// match was found. For example, with mProductID 7 and ids [3,7], the second row gets flage 1.
	// If no id matches, nothing changes.
	private void refreshGoodsList() {
		JSONArray freshJsonArray = new JSONArray();
		boolean hasProductID = false;
		if (mProductID > 0) {
			try {
				for (int i = 0; i < mJsonArrayGoods.length(); i++) {
					JSONObject json = mJsonArrayGoods.getJSONObject(i);
					int id = json.getInt("id");
					if (id == mProductID) {
						json.remove("flage");
						json.put("flage", 1);
						hasProductID = true;
					}
					freshJsonArray.put(json);
				}

				if (hasProductID) {
					mJsonArrayGoods = freshJsonArray;
					mAdapter.setJsonArrayGoods(mJsonArrayGoods);
					mAdapter.notifyDataSetChanged();
					ShopFragment.setNeedRefreshMyGoods();
				}

			} catch (Exception e) {
				// A row without an int "id" aborts the whole loop, and the exception is only
				// logged.
				Log.e(TAG, e.toString());
			}
		}
	}

	protected void refreshBroadcast(Object obj) {
		if (handleHttpResult2(obj, true, false)) {
			try {
				mJsonArrayBroadcast = new JSONObject(obj.toString())
						.getJSONArray("Data");
				// The raw broadcast array is cached under "today_recomend_broadcast".
				SharedPreferencesUtil.getInstance(mContext).putStringValue(
						"today_recomend_broadcast",
						mJsonArrayBroadcast.toString());
				mAdapter.setJsonArrayBroadcast(mJsonArrayBroadcast);
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	// One-based page number for TodayRecommedV4Task, which asks for 15 items per page; pull-up
	// raises it and pull-down resets it to 1.
	protected int page = 1;

	protected void refreshGoods(Object obj) {
		// On failure, the page that pull-up added is undone, so the next pull-up asks for the same
		// page again; it never drops below 1.
		if (!handleHttpResult2(obj, true, false)) {
			if (page > 1) {
				page--;
			}
			return;
		} else {
			try {
				JSONArray jsonArray = new JSONObject(obj.toString())
						.getJSONArray("Data");
				// 需要将页面显示的数据和当前的数据放在一起;
				JSONArray moreArray = mAdapter.getmJsonArrayGoods();
				// On the first page, or when the list is empty, the adapter takes the response
				// array as its goods list.
				if (moreArray == null || moreArray.length() == 0) {
					mAdapter.setJsonArrayGoods(jsonArray);
				} else {
					int index = moreArray.length();
					// 除去重复显示的数据;
					for (int i = 0; i < jsonArray.length(); i++) {
						// An incoming item is skipped when its JSON text is a substring of the
						// whole serialized list. For example, with existing [{"id":1}], an
						// incoming {"id":1} is dropped and {"id":2} is put at index 1. This
						// rebuilds the string for each incoming item.
						if (!moreArray.toString().contains(
								jsonArray.get(i).toString())) {
							moreArray.put(index, jsonArray.get(i));
							index++;
						}
					}
					mAdapter.setJsonArrayGoods(moreArray);
				}
				// Keeps the fragment's reference pointing at the array the adapter now holds, so
				// indexes from view tags resolve to the same rows.
				mJsonArrayGoods = mAdapter.getmJsonArrayGoods();
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	protected void refreshActivity(Object obj) {
		if (handleHttpResult2(obj, true, false)) {
			try {
				JSONArray array = new JSONObject(obj.toString())
						.getJSONArray("Data");
				JSONArray tmpActivityJA = new JSONArray();
				JSONArray tmpDiscontTimeJA = new JSONArray();
				for (int i = 0; i < array.length(); i++) {
					// Items of type "4" go to the timed-sale array and all others to the activity
					// array. For example, types ["1","4","2"] give activity [1,2] and time [4].
					// optString returns "" for a missing type, so those items count as activities.
					if (!array.getJSONObject(i).optString("type").equals("4")) {
						tmpActivityJA.put(array.getJSONObject(i));
					} else {
						tmpDiscontTimeJA.put(array.getJSONObject(i));
					}
				}
				// The whole unsplit array is cached, and the shared "today_recomend_time" key is
				// updated, the same key refreshBanners writes.
				SharedPreferencesUtil.getInstance(mContext).putStringValue(
						"today_recomend_hot", array.toString());
				SharedPreferencesUtil.getInstance(mContext).putLongValue(
						"today_recomend_time", System.currentTimeMillis());
				mJsonArrayActivity = tmpActivityJA;
				mJsonArrayTime = tmpDiscontTimeJA;
				mAdapter.setJsonActivity(mJsonArrayActivity);
				mAdapter.setJsonTime(mJsonArrayTime);
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	// Each stop method cancels with interrupt and nulls its field; nulling it is what lets the
	// matching run method start a new request.
	private void stopGainAdvertisementListTask() {
		if (gainAdvertisementListTask != null) {
			gainAdvertisementListTask.cancel(true);
			gainAdvertisementListTask = null;
		}
	}

	private void stopgainNavigationTask() {
		if (gainNavigationTask != null) {
			gainNavigationTask.cancel(true);
			gainNavigationTask = null;
		}
	}

	private void stopgainHelpsTask() {
		if (gainHelpsTask != null) {
			gainHelpsTask.cancel(true);
			gainHelpsTask = null;
		}
	}

	private void runTodayRecommedV4Task() {
		if (todayRecommedV4Task == null) {
			LoadingDialog.showProgressDialog(mContext);
			todayRecommedV4Task = new TodayRecommedV4Task(mContext, mHandler);
			// The request parameters are the current page as a string and a fixed page size of 15.
			String[] par = new String[] { String.valueOf(page), "15" };
			todayRecommedV4Task.executeOnExecutor(threadPool, par);
		}
	}

	private void stopTodayRecommedV4Task() {
		if (todayRecommedV4Task != null) {
			todayRecommedV4Task.cancel(true);
			todayRecommedV4Task = null;
		}
	}

	private void runGainRemindMsgTipTask() {
		if (gainRemindMsgTipTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			gainRemindMsgTipTask = new GainRemindMsgTipTask(mContext, mHandler);
			gainRemindMsgTipTask.executeOnExecutor(threadPool, "");
		}
	}

	private void stopGainRemindMsgTipTask() {
		if (gainRemindMsgTipTask != null) {
			gainRemindMsgTipTask.cancel(true);
			gainRemindMsgTipTask = null;
		}
	}

	private void stopActivityTask() {
		if (gainActivitiesWithBaoKuanOrTeHuiTask != null) {
			gainActivitiesWithBaoKuanOrTeHuiTask.cancel(true);
			gainActivitiesWithBaoKuanOrTeHuiTask = null;
		}
	}

	protected void refreshBanners(Object obj) {
		if (handleHttpResult2(obj, true, false)) {
			try {
				mJsonArrayBanner = new JSONObject(obj.toString())
						.getJSONArray("Data");
				SharedPreferencesUtil.getInstance(mContext).putStringValue(
						"today_recomend_advertisement",
						mJsonArrayBanner.toString());
				SharedPreferencesUtil.getInstance(mContext).putLongValue(
						"today_recomend_time", System.currentTimeMillis());
				// The slider is rebuilt from the new array; on a JSONException the cached value
				// and the slider keep their previous content.
				initSliderValus(mJsonArrayBanner);
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	protected void refreshNavigation(Object obj) {
		if (handleHttpResult2(obj, true, false)) {
			try {
				mJsonArrayNavigation = new JSONObject(obj.toString())
						.getJSONArray("Data");
				// getJSONArray throws rather than returning null, so in practice this only keeps
				// an empty array from replacing the navigation already shown.
				if (mJsonArrayNavigation != null
						&& mJsonArrayNavigation.length() > 0) {
					mAdapter.setJsonNavigation(mJsonArrayNavigation);
					mAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	protected void refreshHelps(Object obj) {
		if (handleHttpResult2(obj, true, false)) {
			try {
				mJsonArrayHelps = new JSONObject(obj.toString())
						.getJSONArray("Data");
				if (mJsonArrayHelps != null && mJsonArrayHelps.length() > 0) {
					mAdapter.setJsonHelps(mJsonArrayHelps);
					mAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		} else {
			// Unlike navigation, a rejected helps result clears that section by passing null to
			// the adapter.
			mAdapter.setJsonHelps(null);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化链接数据;
	 * 
	 * @param array
	 */
	private void initSliderValus(JSONArray array) {
		// 先清空以前的数据
		mSliderLayout.removeAllSliders();
		/**
		 * 0. 网页：点击后进入webView页面，跳转为activityUrl 1. 分类页：进入该分类的单品页面，跳转为productID
		 * 2. 活动页：不处理 3. 商品详情页：点击后进入该商品详情页面，跳转为productID
		 */
		try {
			// A JSON error on any banner ends the loop, and the banners added before it stay in
			// the slider.
			int size = array.length();
			for (int i = 0; i < size; i++) {
				// Declared final so the click listener below can read this banner's fields when it
				// is tapped.
				final JSONObject json = (JSONObject) array.get(i);
				DefaultSliderView defaultSliderView = new DefaultSliderView(
						mContext);
				String imgUrl = json.getString("activityImage");
				String name = json.getString("activityName");
				Log.e("sliderLayout", "imgUrl：" + imgUrl);
				Log.e("sliderLayout", "name：" + name);
				defaultSliderView.description(name).image(imgUrl)
						.setScaleType(BaseSliderView.ScaleType.Fit)
						.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
							@Override
							public void onSliderClick(BaseSliderView slider) {
								try {
									// secondType is read on click, not at build time; a value
									// outside "0" to "3", or a missing key, does nothing apart
									// from a logged exception.
									String type = json
											.getString("secondType");

									if (type.equals("0")) {
										Intent strategyIntent = new Intent(
												mContext, WebActivity.class);
										strategyIntent.putExtra("title",
												mContext.getString(R.string.app_name));
										strategyIntent.putExtra("url",
												json.getString("activityUrl"));
										mContext.startActivity(strategyIntent);
									} else if (type.equals("1")) {
										// 此处跳往另外一个详情页
										Intent intent = new Intent(mContext,
												SalesBestSingleActivity.class);
										intent.putExtra("hot_view", json
												.getString("productID"));
										intent.putExtra("isHotSale", "2");
										intent.putExtra("activityName", json
												.getString("activityName"));
										intent.putExtra("coverImage", json
												.getString("coverImage"));
										// Category banners always send ORDERSTYLE_ID and isHotSale
										// as "2", unlike onActivities, which takes them from the
										// item's type.
										intent.putExtra("ORDERSTYLE_ID", 2 + "");
										startActivity(intent);
									} else if (type.equals("2")) {
									} else if (type.equals("3")) {
										Intent intent = new Intent(mContext,
												GoodsDetailActivity.class);
										intent.putExtra("id", json
												.getString("productID"));
										startActivity(intent);
									}
								} catch (Exception e) {
									Log.e(TAG,e.toString());
								}
							}
						});

				mSliderLayout.addSlider(defaultSliderView);
			}
		} catch (JSONException e) {
			Log.e(TAG,e.toString());
		}

	}

	private void initView(View view) {
		// 隐藏标题栏
		getView(view, R.id.view_top).setVisibility(View.GONE);
		mPullView = (PullToRefreshListView) getView(view, R.id.mPullView);
		mPullView.setEmptyView(getView(view, R.id.empty_view));
		// BOTH enables pull-down and pull-up; initEvent maps them to a full reload and to the next
		// goods page.
		mPullView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullView.getRefreshableView();
		mAdapter = new RecommendAdapter(this, mJsonArrayBroadcast,
				mJsonArrayRecommend, mJsonArrayGoods);
		mPullView.setAdapter(mAdapter);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View sliderLayout = inflater.inflate(R.layout.slid_layout, null);
		initSliderView(sliderLayout);

		// The slider sits in a list header, which shifts adapter positions; onItemClick accounts
		// for this with its position check.
		mListView.addHeaderView(sliderLayout);
	}

	/**
	 * 初始化轮播控件
	 * 
	 * @param sliderLayout
	 */
	private void initSliderView(View sliderLayout) {
		// Only the first call sets up the slider; onDestroyView nulls mSliderLayout so a recreated
		// view sets up its new slider again.
		if (mSliderLayout == null) {
			mSliderLayout = (SliderLayout) sliderLayout.findViewById(R.id.slider);
			mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
			mSliderLayout
					.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
			mSliderLayout.setCustomAnimation(new DescriptionAnimation());
			// Each banner is shown for 4000 ms before the slider moves on.
			mSliderLayout.setDuration(4000);// 设置动画时间
		}
	}

	private void initEvent() {
		// 设置上拉下滑的事件监听
		mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is reset before initData so the goods request asks for page 1; tasks
				// still in flight are not restarted.
				page = 1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page rises only when no goods request is pending, so fast repeated pulls
				// cannot skip pages.
				if (todayRecommedV4Task == null) {
					page++;
					runTodayRecommedV4Task();
				}
			}
		});
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each view's tag was set elsewhere; operate buttons carry a goods index under
		// R.string.getJsonKey0, and hot slots and the flash-sale image carry a JSONObject.
		switch (v.getId()) {
		case R.id.tv_operate_left:
		case R.id.tv_operate_right:
		case R.id.tv_operate:
			upOrDownGoods(v);
			break;
		case R.id.ll_hot_0:
		case R.id.ll_hot_1:
		case R.id.ll_hot_2:
		case R.id.ll_hot_3:
		case R.id.ll_hot_4:
		case R.id.ll_hot_5:
		case R.id.ll_hot_6:
		case R.id.ll_hot_7:
		case R.id.ll_hot_8:
		case R.id.ll_hot_9:
			onActivities(v);
			break;
		case R.id.img_time_buy:
			onFlashSale(v);
			break;
		}
	}

	private void onActivities(View v) {
		try {
			JSONObject jo = (JSONObject) v.getTag();
			Intent intent;
			// A productShowType of "2" opens the double-column list and any other value the
			// single-column list; type is sent as both isHotSale and ORDERSTYLE_ID.
			if (jo.getString("productShowType").equals("2")) {
				intent = new Intent(mContext, SalesBestDoubleActivity.class);
			} else {
				intent = new Intent(mContext, SalesBestSingleActivity.class);
			}
			intent.putExtra("hot_view", jo.getString("id"));
			intent.putExtra("isHotSale", jo.getString("type"));
			intent.putExtra("activityName", jo.getString("activityName"));
			intent.putExtra("coverImage", jo.getString("coverImage"));
			intent.putExtra("ORDERSTYLE_ID", jo.getString("type"));
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void onFlashSale(View v) {
		JSONObject jo = (JSONObject) v.getTag();
		Intent intent = new Intent(mContext, SaleFlashActivity.class);
		intent.putExtra("data", jo.toString());
		startActivity(intent);
	}

	public void upOrDownGoods(View v) {
		try {
			int index = (Integer) v.getTag(R.string.getJsonKey0);
			JSONObject json = mJsonArrayGoods.getJSONObject(index);
			// A flage other than 1 means the product is not yet added, so an add request is sent;
			// 1 opens the price dialog. A missing flage throws and is only logged.
			if (json.getInt("flage") != 1) {
				addProduct(json);
			} else {
				openChangePriceDialog(json);
			}
		} catch (JSONException e) {
			Log.e(TAG,e.toString());
		}

	}

	private void addProduct(JSONObject json) {
		try {
			// Only one add runs at a time; mProductID is set first so that refreshGoodsList can
			// mark this row after success.
			if (addProductsTask == null) {
				mProductID = json.getInt("id");
				runAddProductsTask();
			}
		} catch (JSONException e) {
			Log.e(TAG,e.toString());
		}

	}

	public void onActivity(View v) {
		try {
			int index = (Integer) v.getTag(R.string.getJsonKey0);
			// The index is looked up in mJsonArrayActivity, which refreshActivity fills only with
			// non-"4" items.
			JSONObject jo = mJsonArrayActivity.getJSONObject(index);
			if (!jo.getString("type").equals("4")) {
				Intent intent;
				if (jo.getString("productShowType").equals("2")) {
					intent = new Intent(mContext, SalesBestDoubleActivity.class);
				} else {
					intent = new Intent(mContext, SalesBestSingleActivity.class);
				}
				intent.putExtra("hot_view", jo.getString("id"));
				intent.putExtra("isHotSale", jo.getString("type"));
				intent.putExtra("activityName", jo.getString("activityName"));
				intent.putExtra("coverImage", jo.getString("coverImage"));
				intent.putExtra("ORDERSTYLE_ID", jo.getString("type"));
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, SaleFlashActivity.class);
				intent.putExtra("data", jo.toString());
				startActivity(intent);
			}
		} catch (JSONException e) {
			Log.e(TAG,e.toString());
		}

	}

	private void runAddProductsTask() {
		if (addProductsTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			addProductsTask = new AddProductsTask(mContext, mHandler);
			addProductsTask.execute(String.valueOf(mProductID));
		}
	}

	private void stopAddProductsTask() {
		if (addProductsTask != null) {
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				mPullView.onRefreshComplete();
				switch (msg.what) {
				case 0:
					showToast(R.string.common_network_timeout);
					break;
				case 103:
					stopTodayRecommedV4Task();
					refreshGoods(msg.obj);
					break;
				case 232:
					stopGainAdvertisementListTask();
					refreshBanners(msg.obj);
					break;
				case 169:
					stopActivityTask();
					refreshActivity(msg.obj);
					break;
				case 296:
					stopGainRemindMsgTipTask();
					refreshBroadcast(msg.obj);
					break;
				case 124:
					stopAddProductsTask();
					refreshAddProducts(msg.obj);
					break;
				case 681:
					stopgainNavigationTask();
					refreshNavigation(msg.obj);
					break;
				case 682:
					// 682 clears the navigation task without a message to the user.
					stopgainNavigationTask();// 不需要报加载错误
					break;
				case 683:
					stopgainHelpsTask();
					refreshHelps(msg.obj);
					break;
				case 684:
					// 684 clears the helps task without a message to the user.
					stopgainHelpsTask();// 不需要报加载错误
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Any exception from a refresh method ends here and is shown as a network timeout
				// toast.
				Log.e(TAG,e.toString());
				showToast(R.string.common_network_timeout);
			}
		}
	};

	private void stopAllTask() {
		stopAddProductsTask();
		stopGainAdvertisementListTask();
		stopGainRemindMsgTipTask();
		stopTodayRecommedV4Task();
		stopActivityTask();
		stopgainNavigationTask();
		stopgainHelpsTask();
	}

	private void openChangePriceDialog(JSONObject jo) {
		final ChangePriceDialog mdialog = new ChangePriceDialog(mContext, jo);
		mdialog.setGiveupOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mdialog.cancel();
			}
		});
		mdialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Shutting the pool down stops it taking new tasks; onDestroyView has already cancelled
		// this fragment's tasks.
		threadPool.shutdown();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("RecommendFragment", "onDestroyView");
		// Nulled so that the next initSliderView call sets up the slider in the new view.
		this.mSliderLayout = null;

		stopAllTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("RecommendFragment", "position==" + position);
		// Positions below 3 are the header and non-goods rows; getGoodOppositePosition converts a
		// list position to an index into mJsonArrayGoods.
		if (position >= 3) {
			try {
				goToGoodsDetail(
						mJsonArrayGoods.getJSONObject(
								mAdapter.getGoodOppositePosition(position))
								.getString("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
