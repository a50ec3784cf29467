/*
 * Loads the home screen's five sections (advertisement slider, hot activities with a flash-sale
 * entry, star stores, recommendations and categories) by running five async tasks on a thread
 * pool. Every task reports back through the shared handler, which parses the JSON reply and passes
 * it to a per-section success method. Each success method publishes its array to a static field on
 * VisitHomeAdapter and calls addListview to redraw the list. The task fields double as in-flight
 * markers: runHttpTask starts only tasks whose field is null, and the success methods and
 * stopAllTask set them back to null. Clicks read a JSONObject from the clicked view's tag and open
 * the matching screen.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.VisitHomeAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainActivitiesWithBaoKuanOrTeHuiTask;
import com.talletia.weidian.task.GainAdvertisementListTask;
import com.talletia.weidian.task.GetCategoryTask;
import com.talletia.weidian.task.GetStarStoreTask;
import com.talletia.weidian.task.TodayRecommedV4Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitHomeFragment extends BaseFragment {

	private PullToRefreshListView ll_pullview = null;
	private ListView actualListView = null;
	private ImageView iv_top;
	SliderLayout mSliderLayout;

	private VisitHomeAdapter adapter = null;
	/**
	 * Set only in setUserVisibleHint: true whenever the hint is visible, false once it reports
	 * hidden.
	 */
	private boolean TAG_VISIBLE = true;
	/**
	 * Reset to 1 whenever the hot-activity section loads successfully.
	 */
	private int page = 1;// 数据页码号
	/**
	 * Shut down in onDestroy; runHttpTask and the refresh listener build a new pool of four
	 * threads if it is null or already shut down.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(5);// 线程池，用于运行多个后台异步任务

	/**
	 * Non-null means the task was started and has not yet reported success or been stopped;
	 * runHttpTask skips any task whose field is still set.
	 */
	private GainAdvertisementListTask gainAdvertisementListTask = null;// 获取首页的广告位
	private GainActivitiesWithBaoKuanOrTeHuiTask gainActivitiesWithBaoKuanOrTeHuiTask = null;// 获取首页的活动列表
	private GetStarStoreTask getStarStoreTask = null;// 获取首页星店
	private TodayRecommedV4Task todayRecommedTask = null;// 获取首页超值推荐
	private GetCategoryTask getCategoryTask = null;// 获取首页分类

	/**
	 * Each array keeps the last successful reply for its section and is copied to the same-named
	 * static field on VisitHomeAdapter.
	 */
	private JSONArray advertisementJsonArray = new JSONArray();// 广告列表JsonArray
	private JSONObject timeBuyJsonObject = new JSONObject();// 限时购
	private JSONArray hotJsonArray = new JSONArray();// 热销爆款特惠
	private JSONArray starStoreJsonArray = new JSONArray();// 明星店铺
	private JSONArray recommedGoogJsonArray = new JSONArray();// 超值推荐

	private JSONArray categoryJsonArray = new JSONArray();// 分类

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_visit_home, container,
				false);

		// mContext must be set before initView and initValue, because both inflate views, build
		// the adapter and show the loading dialog with it.
		mContext = getActivity();

		initView(v);

		initValue();

		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {

			TAG_VISIBLE = true;

		} else {
			if (TAG_VISIBLE) {
				TAG_VISIBLE = false;
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onDestroy() {
		// Shutting down stops new submissions while queued tasks still run; a later runHttpTask
		// replaces the pool.
		if (threadPool != null) {
			threadPool.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Every exception is swallowed, so a click whose tag is missing or lacks a required key
		// simply does nothing.
		try {
			switch (v.getId()) {
			case R.id.iv_top:
				// Resets both the pull-to-refresh wrapper and the inner list so the slider header
				// comes back into view.
				ll_pullview.scrollTo(0, 0);
				actualListView.setSelection(0);
				break;
			// For this and the tagged cases below, the view's tag must hold the item's JSONObject;
			// the casts and getString calls fail otherwise.
			case R.id.img_time_buy:
				// 限时购
				onFlashSale((JSONObject) v.getTag());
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
				// 热卖活动，爆款和特惠
				onActivities((JSONObject) v.getTag());
				break;
			case R.id.ll_type_0:
			case R.id.ll_type_1:
			case R.id.ll_type_2:
			case R.id.ll_type_3:
				onCategroy((JSONObject) v.getTag());
				break;
			case R.id.tv_type_more:
				// 按分类浏览，点击跳转至分类
				Intent categoryIntent = new Intent(mContext,
						MoreCategoryActivity.class);
				mContext.startActivity(categoryIntent);
				break;
			case R.id.tv_starstore_more:
				// 店铺
				onShopMore();
				break;
			case R.id.ll_starstore0:
			case R.id.ll_starstore1:
			case R.id.ll_starstore2:
				// 店铺
				onShop((JSONObject) v.getTag());
				break;
			// Opens the login screen and finishes the hosting activity, so Back does not return
			// here.
			case R.id.ll_enter:
				// 点击跳转至登录界面
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
				((Activity) mContext).finish();
			default:
				break;
			}
		} catch (Exception e) {

		}

	}

	private void initView(View v) {
		ll_pullview = (PullToRefreshListView) v.findViewById(R.id.ll_pullview);
		iv_top = (ImageView) v.findViewById(R.id.iv_top);
		iv_top.setOnClickListener(this);
		adapter = new VisitHomeAdapter(VisitHomeFragment.this);
		// Pull-down refresh only; there is no load-more from the bottom.
		ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		actualListView = ll_pullview.getRefreshableView();
		// The slider is inflated without a parent and added as a list header, so it scrolls with
		// the rows; it is added before setAdapter, which older ListView versions require.
		View slider = LayoutInflater.from(mContext).inflate(R.layout.slid_layout, null);
		mSliderLayout = (SliderLayout) slider.findViewById(R.id.slider);
		actualListView.addHeaderView(slider);
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
	}

	private void initValue() {
		// 开启工作线程请求数据
		runHttpTask(false);
	}

	/**
	 * Called once on creation and again on every pull-down refresh. A task still running from an
	 * earlier call is not started twice, because its field is still non-null.
	 */
	private void runHttpTask(boolean tag) {
		// 开启工作线程请求数据
		if (threadPool == null || threadPool.isShutdown()) {
			threadPool = Executors.newFixedThreadPool(4);
		}
		// One dialog covers all five tasks, and the handler dismisses it on the first message it
		// receives, even if other tasks are still running.
		LoadingDialog.showProgressDialog(mContext, handler);
		if (gainAdvertisementListTask == null) {
			gainAdvertisementListTask = new GainAdvertisementListTask(mContext,
					handler);// 获取广告位
			gainAdvertisementListTask.executeOnExecutor(threadPool, new String[] { "" });
		}
		if (gainActivitiesWithBaoKuanOrTeHuiTask == null) {
			gainActivitiesWithBaoKuanOrTeHuiTask = new GainActivitiesWithBaoKuanOrTeHuiTask(
					mContext, handler);// 获取爆款活动
			gainActivitiesWithBaoKuanOrTeHuiTask.executeOnExecutor(threadPool, new String[] { "" });
		}
		if (getStarStoreTask == null) {
			getStarStoreTask = new GetStarStoreTask(mContext, handler);// 获取星店
			// The star-store task gets "1" and the category task gets "1", "1"; the other three
			// get a single empty string.
			String[] para = { "1" };
			getStarStoreTask.executeOnExecutor(threadPool, para);
		}
		if (todayRecommedTask == null) {
			todayRecommedTask = new TodayRecommedV4Task(mContext, handler);// 获取超值推荐
			todayRecommedTask.executeOnExecutor(threadPool, new String[] { "" });
		}
		if (getCategoryTask == null) {
			getCategoryTask = new GetCategoryTask(mContext, handler);// 获取分类
			String[] par = { "1", "1" };
			getCategoryTask.executeOnExecutor(threadPool, par);
		}

	}

	/**
	 * Created on the thread that builds the fragment, so messages are handled on that thread.
	 * msg.obj is parsed as a JSONObject before dispatch; if the text is not valid JSON, the catch
	 * below stops every task.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				JSONObject jsonObject = null;
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {

				// Code 0 shows the timeout toast, cancels every outstanding task and ends the
				// refresh animation.
				case 0:
					// 异常提醒
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout), Toast.LENGTH_SHORT)
							.show();
					stopAllTask();
					ll_pullview.onRefreshComplete();

					break;
				case 232:
					// 请求广告列表
					getAdvertisementListSuccess(jsonObject);
					break;
				// Codes 233 and 73 only clear the task field, so the next refresh starts that task
				// again; the screen is left as it is.
				case 233:
					gainAdvertisementListTask = null;
					break;

				case 169:
					// 获取热销爆款活动
					getActivitiesSuccess(jsonObject);
					break;
				case 170:
					// 获取首页星店
					getStarStoreSuccess(jsonObject);
					break;

				case 103:
					// 获取首页超值推荐
					getTodayRecommedSuccess(jsonObject);
					break;
				case 72:
					getCategorySuccess(jsonObject);
					break;
				case 73:
					getCategoryTask = null;
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();// 关闭所有请求任务
				ll_pullview.onRefreshComplete();
			}
		}
	};

	/**
	 * 请求广告列表成功所作出的操作
	 * 
	 * @throws JSONException
	 */
	private void getAdvertisementListSuccess(JSONObject value)
			throws JSONException {
		// Cleared before parsing so that a later refresh starts this request again.
		gainAdvertisementListTask = null;
		String resultCode = value.getString("ResultCode");
		String data = value.getString("Data");
		// Success needs ResultCode "1000" and a non-empty Data string; getJSONArray then throws if
		// Data is not an array.
		if (resultCode.equalsIgnoreCase("1000") && !data.equalsIgnoreCase("")) {
			advertisementJsonArray = value.getJSONArray("Data");
			System.out.println("advertisementJsonArray ="
					+ advertisementJsonArray.toString());
			initSliderValus(advertisementJsonArray);
			VisitHomeAdapter.advertisementJsonArray = advertisementJsonArray;
			// addListview runs after each successful section, so one full load refreshes the list
			// up to five times, once per section that succeeds.
			addListview();
		} else {
			// On failure the server's Message is shown and the section keeps its previously loaded
			// array.
			Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}

	/**
	 * 请求热销爆款活动成功所作出的操作
	 * 
	 * @throws JSONException
	 */
	private void getActivitiesSuccess(JSONObject value) throws JSONException {
		gainActivitiesWithBaoKuanOrTeHuiTask = null;
		String resultCode = value.getString("ResultCode");
		String data = value.getString("Data");
		if (resultCode.equalsIgnoreCase("1000") && !data.equalsIgnoreCase("")) {
			hotJsonArray = value.getJSONArray("Data");
			JSONArray tmpJA = new JSONArray();
			// Entries with type "4" go to timeBuyJsonObject; the rest keep their order. For
			// example, types 1, 4, 2 give the hot array 1, 2. If several entries have type "4" the
			// last one wins, and if none does the earlier flash-sale object stays.
			for (int i = 0; i < hotJsonArray.length(); i++) {
				if (!hotJsonArray.getJSONObject(i).getString("type")
						.equals("4")) {
					tmpJA.put(hotJsonArray.getJSONObject(i));
				} else {
					timeBuyJsonObject = hotJsonArray.getJSONObject(i);
				}
			}
			hotJsonArray = tmpJA;
			page = 1;
			VisitHomeAdapter.timeBuyJsonObject = timeBuyJsonObject;
			VisitHomeAdapter.hotJsonArray = hotJsonArray;
			addListview();
		} else {
			Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}

	/**
	 * 获取星店成功
	 * 
	 * @throws JSONException
	 */
	private void getStarStoreSuccess(JSONObject value) throws JSONException {
		getStarStoreTask = null;
		String resultCode = value.getString("ResultCode");
		String data = value.getString("Data");
		if (resultCode.equalsIgnoreCase("1000") && !data.equalsIgnoreCase("")) {
			starStoreJsonArray = value.getJSONArray("Data");
			JSONArray tmpJA = new JSONArray();
			// Keeps only the first three stores: a reply of 5 gives 3, and a reply of 2 is kept
			// whole.
			if (starStoreJsonArray.length() > 3) {
				for (int i = 0; i < 3; i++) {
					tmpJA.put(starStoreJsonArray.getJSONObject(i));
				}

				starStoreJsonArray = tmpJA;
			}
			VisitHomeAdapter.starStoreJsonArry = starStoreJsonArray;
			addListview();
		} else {
			Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}

	}

	/**
	 * 获取今日推荐成功
	 * 
	 * @throws JSONException
	 */
	private void getTodayRecommedSuccess(JSONObject value) throws JSONException {
		todayRecommedTask = null;
		String resultCode = value.getString("ResultCode");
		String data = value.getString("Data");
		if (resultCode.equalsIgnoreCase("1000") && !data.equalsIgnoreCase("")) {
			recommedGoogJsonArray = value.getJSONArray("Data");
			VisitHomeAdapter.recommedGoogJsonArray = recommedGoogJsonArray;
			addListview();
		} else {
			Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}

	}

	/**
	 * 获取分类成功
	 * @throws Exception 
	 */
	private void getCategorySuccess(JSONObject value) throws Exception {
		getCategoryTask = null;
		String resultCode = value.getString("ResultCode");
		String data = value.getString("Data");
		if (resultCode.equalsIgnoreCase("1000") && !data.equalsIgnoreCase("")) {
			categoryJsonArray = value.getJSONArray("Data");
			JSONArray tmpJA = new JSONArray();
			// Same trimming as the star stores, but to the first eight categories.
			if (categoryJsonArray.length() > 8) {
				for (int i = 0; i < 8; i++) {
					tmpJA.put(categoryJsonArray.getJSONObject(i));

				}
				categoryJsonArray = tmpJA;
			}
			VisitHomeAdapter.categoryJsonArray = categoryJsonArray;
			adapter.getItemType();
			addListview();
		} else {
			Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}

	}

	/**
	 * Installs the pull-to-refresh listener, replacing any earlier one, so pull-down refresh is
	 * wired only after the first section loads successfully.
	 */
	public void addListview() {

		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 开启工作线程请求数据
				if (threadPool == null || threadPool.isShutdown()) {
					threadPool = Executors.newFixedThreadPool(4);
				}
				runHttpTask(true);// 重新请求数据

			}
		});
		// Redraws the list from the adapter's static arrays and stops the refresh spinner.
		adapter.notifyDataSetChanged();
		ll_pullview.onRefreshComplete();
	}

	/**
	 * @param array
	 *            广告轮播值
	 */
	private void initSliderValus(JSONArray array) {
		try {
			mSliderLayout.removeAllSliders();
			int size = array.length();
			for (int i = 0; i < size; i++) {
				// Declared final so each slide's click listener reads its own advertisement entry
				// when clicked.
				final JSONObject json = (JSONObject) array.get(i);
				TextSliderView textSliderView = new TextSliderView(mContext);
				String imgUrl = json.getString("activityImage");
				String name = json.getString("activityName");
				Log.e("sliderLayout", "imgUrl：" + imgUrl);
				Log.e("sliderLayout", "name：" + name);
				textSliderView
						.description(name)
						.image(imgUrl)
						.setScaleType(BaseSliderView.ScaleType.CenterInside)
						.setOnSliderClickListener(
								new BaseSliderView.OnSliderClickListener() {

									@Override
									public void onSliderClick(
											BaseSliderView slider) {

										try {
											String type = json
													.getString("secondType");
											// 点击后跳转对应的页面
											if (type.equals("0")) {
												Intent intent = new Intent(
														mContext,
														GoodsDetailActivity.class);
												intent.putExtra(
														"id",
														json.getString("productID"));
												startActivity(intent);
											} else if (type.equals("1")) {
												Intent intent = new Intent(
														mContext,
														SalesBestSingleActivity.class);
												intent.putExtra("hot_view",
														json.getString("productID"));
												intent.putExtra("isHotSale",
														"2");
												startActivity(intent);
											} else if (type.equals("2")) {
												// 类型2不跳转
											} else if (type.equals("3")) {
												Intent intent = new Intent(
														mContext,
														GoodsDetailActivity.class);
												intent.putExtra(
														"id",
														json.getString("productID"));
												startActivity(intent);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								});

				mSliderLayout.addSlider(textSliderView);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * A productShowType of "2" opens the double-column screen and any other value opens the
	 * single-column one; both receive id, type and activityName.
	 */
	private void onActivities(JSONObject jo) throws Exception {
		Intent intent = null;
		if (jo.getString("productShowType").equals("2")) {
			intent = new Intent(mContext, SalesBestDoubleActivity.class);
		} else {
			intent = new Intent(mContext, SalesBestSingleActivity.class);
		}
		intent.putExtra("hot_view", jo.getString("id"));
		intent.putExtra("isHotSale", jo.getString("type"));
		intent.putExtra("activityName", jo.getString("activityName"));
		startActivity(intent);

	}

	/**
	 * Passes the whole flash-sale object to the next screen as a JSON string under "data".
	 */
	private void onFlashSale(JSONObject jo) throws Exception {
		Intent intent = new Intent(mContext, SaleFlashActivity.class);
		intent.putExtra("data", jo.toString());
		startActivity(intent);
	}

	private void onShop(JSONObject jo) throws Exception {
		Intent intent = new Intent(mContext, ShopShowActivity.class);
		intent.putExtra("storeid", jo.getString("store_id"));
		startActivity(intent);
	}
	private void onShopMore() throws Exception{
		Intent intent = new Intent(mContext, MoreStarStoreActivity.class);
		startActivity(intent);
	}

	private void onCategroy(JSONObject jo) throws Exception {
		Intent intent = new Intent(mContext, SortSaleActivity.class);
		intent.putExtra("id", jo.getString("id"));
		intent.putExtra("title", jo.getString("title"));
		startActivity(intent);
	}

	/**
	 * 关闭所有请求任务
	 */
	public void stopAllTask() {
		if (gainAdvertisementListTask != null) {
			gainAdvertisementListTask.cancel(true);
			gainAdvertisementListTask = null;
		}
		if (gainActivitiesWithBaoKuanOrTeHuiTask != null) {
			gainActivitiesWithBaoKuanOrTeHuiTask.cancel(true);
			gainActivitiesWithBaoKuanOrTeHuiTask = null;
		}
		if (getStarStoreTask != null) {
			getStarStoreTask.cancel(true);
			getStarStoreTask = null;
		}
		if (todayRecommedTask != null) {
			todayRecommedTask.cancel(true);
			todayRecommedTask = null;
		}
		if (getCategoryTask != null) {
			getCategoryTask.cancel(true);
			getCategoryTask = null;
		}
	}

}
