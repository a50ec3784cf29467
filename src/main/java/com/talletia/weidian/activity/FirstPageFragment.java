/*
 * Builds the home page list: a pull-to-refresh list with an image slider header, whose rows
 * FirstPageAdapter draws from JSON arrays that this fragment loads through background tasks and
 * hands over through the adapter's static fields. Requests run as AsyncTasks on a thread pool
 * owned by the fragment and report back through one Handler. The Handler dispatches on the message
 * code to a success method, which stores the data, caches some of it in shared preferences and
 * calls addListview to redraw. Becoming visible starts the requests that are missing and a
 * one-minute broadcast polling tick; becoming hidden cancels the tasks, stops the tick, shuts the
 * pool and releases row images. Static flags let other screens ask for the recommendation list to
 * be updated on the next visit.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.FirstPageAdapter;
import com.talletia.weidian.dialog.ChangePriceDialog;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.AddProductsTask;
import com.talletia.weidian.task.GainActivitiesWithBaoKuanOrTeHuiTask;
import com.talletia.weidian.task.GainAdvertisementListTask;
import com.talletia.weidian.task.GainRemindMsgTipTask;
import com.talletia.weidian.task.GetCategoryTask;
import com.talletia.weidian.task.GetStarStoreTask;
import com.talletia.weidian.task.TodayRecommedV4Task;
import com.talletia.weidian.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FirstPageFragment extends BaseFragment {

	/**
	 * Whether the fragment is currently the visible page. It gates the refresh in onResume and the
	 * polling tick in StartAnimation, and it makes sure destroyValue runs only after a visible
	 * period.
	 */
	private boolean TAG_VISIBLE = false;
	private PullToRefreshListView ll_pullview = null;
	private ListView actualListView = null;
	ImageView img_top, img_cart;
	int viewStatus = 0;
	private FirstPageAdapter firstPageAdapter;
	private SliderLayout mSliderLayout;

	/**
	 * These flags are static so that other screens can set them through the static setters before
	 * this fragment is shown again.
	 */
	private static boolean isRefreshForRecommand = false;
	private static boolean isClearCache = false;
	/**
	 * Set by setNeeRefreshGoods and consumed once by refreshValue, which clears it before updating
	 * the product flag.
	 */
	private static boolean neeRefreshGoods = false;
	/**
	 * Selects the flag written by refreshGoodsList: true writes the "in my shop" value, false
	 * writes the "not in my shop" value.
	 */
	private static boolean refreshForAdd = true;
	private static boolean refreshForDelete = false;

	/**
	 * The product id to update, kept as a numeric string because refreshValue and the handler pass
	 * it to Integer.parseInt. It is static so that setNeeRefreshGoods can set it from outside.
	 */
	private static String mProductID;
	private int page = 1;
	private long RecommendValidInterval = 60 * 60 * 3 * 1000; // 推荐信息有效期为3小时

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with attachToRoot false so that the fragment manager attaches the
		// returned view itself.
		View v = inflater.inflate(R.layout.fragment_firstpage, container, false);
		mContext = getActivity();
		initView(v);
		initValue();
		return v;
	}

	/**
	 * Runs every request task. refreshValue and runHttpTask replace it with a new four-thread pool
	 * when it is shut down or missing, so the initial five-thread size only holds until the first
	 * refresh.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(5);
	/**
	 * Each task field is non-null while its request is in flight. The start methods skip a request
	 * whose field is set, and the handler or stopAllTask set it back to null so that a later
	 * refresh can start it again.
	 */
	private GainAdvertisementListTask gainAdvertisementListTask = null;
	private GainActivitiesWithBaoKuanOrTeHuiTask gainActivitiesWithBaoKuanOrTeHuiTask = null;
	private GetStarStoreTask getStarStoreTask = null;
	private TodayRecommedV4Task todayRecommedTask = null;
	private GetCategoryTask getCategoryTask = null;
	private AddProductsTask addProductsTask = null;
	private GainRemindMsgTipTask gainRemindMsgTipTask = null;

	private SharedPreferencesUtil sharedPreferencesUtil;
	/**
	 * Each array stays null until its request succeeds. refreshValue fetches only the blocks whose
	 * array is still null, so a second visit reuses the loaded data.
	 */
	private JSONArray advertisementJsonArray = null; // 广告信息json数组
	private JSONObject timeBuyJsonObject = null; // 限时抢购信息
	private JSONArray hotJsonArray = null; // 热销信息json数组
	private JSONArray starStoreJsonArray = null; // 明星店铺信息Json数组
	private JSONArray recommedGoodJsonArray = null; // 推荐商品信息Json数组
	private JSONArray categoryJsonArray = null; // 分类信息json数组
	private JSONArray broadcastJsonArray = null; // 首页广播推送
	/**
	 * Rows of four categories built by getItemType; each row is one RecommendInfo.
	 */
	private List<RecommendInfo> lstType = new ArrayList<>();

	/**
	 * 可见时刷新数据，不可见时停止任务并释放资源
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Every time the page becomes visible, it restarts the polling tick and requests the
		// blocks that are missing.
		if (isVisibleToUser) {
			TAG_VISIBLE = true;
			refreshValue();
		} else if (TAG_VISIBLE) {
			TAG_VISIBLE = false;
			destroyValue();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The resume refresh runs only for the page the user is looking at, not for pages held
		// off-screen by the pager.
		if (TAG_VISIBLE) {
			refreshValue();
		}
	}

	@Override
	public void onPause() {
		pauseAnimation();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// shutdown lets queued and running tasks finish but accepts no new ones; the reference is
		// cleared so that later code sees no pool.
		if (threadPool != null && !threadPool.isShutdown()) {
			threadPool.shutdown();
			threadPool = null;
		}
		if (firstPageAdapter != null) {
			firstPageAdapter.stopAnimation();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// View tags come in two kinds: the hot, flash sale, category and star store views carry
		// their JSONObject, while the add, share and goods views carry a row position into
		// recommedGoodJsonArray. A tag of the wrong kind or a missing JSON key ends up in the
		// catch below, which only prints the error.
		try {
			switch (v.getId()) {
			case R.id.img_top:// 回到顶部
				// Both scroll resets are done: the wrapper view is reset and the inner list is
				// moved to row 0, which is the slider header.
				ll_pullview.scrollTo(0, 0);
				actualListView.setSelection(0);
				break;
			case R.id.img_cart:// 购物车
				Intent buyIntent = new Intent(mContext, ShoppingCart.class);
				buyIntent.putExtra("isToCart", true);
				startActivity(buyIntent);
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
				onActivities((JSONObject) v.getTag());			
				break;
			case R.id.img_time_buy:// 限时抢购
				onFlashSale((JSONObject) v.getTag());
				break;
			case R.id.ll_left:
			case R.id.ll_right:
				onGoods(v);
				break;
			case R.id.img_left_add:// 图2
			case R.id.img_right_add:
				addProduct(v);
				break;
			case R.id.img_left_share:// 图2,分享
			case R.id.img_right_share:
				shareProduct(v);
				break;
			case R.id.tv_type_more:
				Intent categoryIntent = new Intent(mContext,MoreCategoryActivity.class);
				mContext.startActivity(categoryIntent);								
				break;
			case R.id.ll_type_0:
			case R.id.ll_type_1:
			case R.id.ll_type_2:
			case R.id.ll_type_3:
				onCategroy((JSONObject) v.getTag());
				break;
			case R.id.tv_starstore_more:
				onShopMore();
				break;
			case R.id.ll_starstore0:
			case R.id.ll_starstore1:
			case R.id.ll_starstore2:
				onShop((JSONObject) v.getTag());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void shareProduct(View v) throws JSONException {
		// The tag is cast straight to int, so the add and share buttons must carry a boxed Integer
		// position.
		int position = (int) v.getTag();
		JSONObject jo = recommedGoodJsonArray.getJSONObject(position);
		openChangePriceDialog(jo);
	}

	/**
	 * 打开推荐商品的改价对话框
	 * 
	 * */
	private void openChangePriceDialog(JSONObject jo) {
		final ChangePriceDialog mdialog = new ChangePriceDialog(mContext, jo);
		// The give-up button only closes the dialog; any other action is left to
		// ChangePriceDialog.
		mdialog.setGiveupOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mdialog.cancel();
			}
		});
		mdialog.show();
	}

	private void addProduct(View v) throws JSONException {
		int position = (int) v.getTag();
		// The id is kept in the static mProductID because the handler's response for the add
		// request reads it back to mark the matching recommendation.
		mProductID = recommedGoodJsonArray.getJSONObject(position).getString(
				"id");
		runAddProductsTask(mProductID);
	}

	// 单个商品详情
	private void onGoods(View v) throws JSONException {
		// The tag is parsed through toString, so an Integer or a numeric String tag both give the
		// row position.
		JSONObject json = recommedGoodJsonArray.getJSONObject(Integer.parseInt(v.getTag().toString()));
		Intent intent = new Intent(mContext,GoodsDetailActivity.class);
		intent.putExtra("id", json.getString("id"));
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
	}
	
	//热销、新品点击事件
	private void onActivities(JSONObject jo) throws Exception{	
		Intent intent;
		
		// A productShowType of "2" opens the two-column activity page; any other value, including
		// a missing one that throws, leads to the single-column page or to the caller's catch.
		if(jo.getString("productShowType").equals("2"))
		{
			intent= new Intent(mContext,SalesBestDoubleActivity.class);	
		}		
		else
		{
			intent= new Intent(mContext,SalesBestSingleActivity.class);	
		}
		intent.putExtra("hot_view", jo.getString("id"));// 活动id		
		// The activity's type value is sent twice, both as the hot or new flag and as the ordering
		// style.
		intent.putExtra("isHotSale", jo.getString("type"));// 1：热销；2：新品
		intent.putExtra("activityName", jo.getString("activityName"));
		intent.putExtra("coverImage", jo.getString("coverImage"));
		intent.putExtra("ORDERSTYLE_ID", jo.getString("type"));		
		startActivity(intent);				
	}
	
	private void onFlashSale(JSONObject jo) throws Exception {
		Intent intent = new Intent(mContext, SaleFlashActivity.class);
		// The whole flash sale object is passed on as a JSON string, so the receiving page parses
		// it itself.
		intent.putExtra("data", jo.toString()); // 限时抢购json数据
		startActivity(intent);
	}

	private void onShop(JSONObject jo) throws Exception {
		Intent intent = new Intent(mContext, ShopShowActivity.class);
		intent.putExtra("storeid", jo.getString("store_id")); // 店铺的id
		startActivity(intent);
	}

	private void onShopMore() throws Exception {
		Intent intent = new Intent(mContext, MoreStarStoreActivity.class);
		startActivity(intent);
	}
	
	//分类跳转
	private void onCategroy(JSONObject jo) throws Exception {
		Intent intent = new Intent(mContext, SortSaleActivity.class);
		intent.putExtra("id", jo.getInt("id"));
		intent.putExtra("title", jo.getString("title"));
		startActivity(intent);
	}

	public void clearCache() {
	}

	private void initView(View v) {
		img_top = (ImageView) v.findViewById(R.id.img_top);
		img_top.setVisibility(View.GONE);
		img_top.setOnClickListener(this);
		// 购物车
		img_cart = (ImageView) v.findViewById(R.id.img_cart);
		img_cart.setOnClickListener(this);

		// 下拉刷新
		ll_pullview = (PullToRefreshListView) v
				.findViewById(R.id.pull_ref_recommend_list);

		// The inner ListView is where headers, the adapter and the scroll listener are attached;
		// the pull-to-refresh view only wraps it.
		actualListView = ll_pullview.getRefreshableView();
		firstPageAdapter = new FirstPageAdapter(this);
		registerForContextMenu(actualListView);

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		View sliderLayout = inflater.inflate(R.layout.slid_layout, null);
		initSliderView(sliderLayout);
		// The header must be added before setAdapter, because older Android versions reject
		// addHeaderView on a ListView that already has an adapter.
		actualListView.addHeaderView(sliderLayout);
		actualListView.setAdapter(firstPageAdapter);
		actualListView.setOnScrollListener(scrollListener);
	}

	/**
	 * 初始化SliderView
	 */
	private void initSliderView(View view) {
		// The slider is configured only once, so later calls with a new header view keep the first
		// SliderLayout. Slides change every 4000 ms.
		if (mSliderLayout == null) {
			mSliderLayout = (SliderLayout) view.findViewById(R.id.slider);
			mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
			mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
			mSliderLayout.setCustomAnimation(new DescriptionAnimation());
			mSliderLayout.setDuration(4000);
		}
	}

	/**
	 * 刷新SliderView的值
	 */
	private void initSliderValus(final JSONArray array) {
		// Old slides are removed first so that a repeated advertisement response replaces the
		// slides rather than appending to them.
		mSliderLayout.removeAllSliders();
		try {
			int size = array.length();
			for (int i = 0; i < size; i++) {
				// The JSON object is final so that each slide's click listener captures its own
				// entry. A JSONException on any entry stops the loop, and the slides added before
				// it stay.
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
									String type = json.getString("secondType");// 0：URL，1：活动，2：优惠券,3:商品
									if (type.equals("0")) {
										// 跳URL
										Intent strategyIntent = new Intent(mContext,WebActivity.class);
										strategyIntent.putExtra("title",mContext.getString(R.string.app_name));
										strategyIntent.putExtra("url",json.getString("activityUrl"));
										mContext.startActivity(strategyIntent);
										((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
									} else if (type.equals("1")) {
										// 跳活动
										Intent intent = null;
										// Slides of type "1" always open the single-column
										// activity page as a "new" activity, taking the activity
										// id from the productID field.
										intent = new Intent(mContext,SalesBestSingleActivity.class);
										intent.putExtra("hot_view", json.getString("productID"));
										intent.putExtra("isHotSale", "2");// 1：热销；2：新品
										intent.putExtra("activityName", json.getString("activityName"));
										intent.putExtra("coverImage", json.getString("coverImage"));
										intent.putExtra("ORDERSTYLE_ID", "2");
										startActivity(intent);
										((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
									} else if (type.equals("2")) {
										// 优惠券不跳转
									} else if (type.equals("3")) {
										// 跳商品
										Intent intent = null;
										intent = new Intent(mContext,GoodsDetailActivity.class);
										intent.putExtra("id", json.getString("productID"));
										startActivity(intent);
										((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});
				mSliderLayout.addSlider(defaultSliderView);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void initValue() {
		sharedPreferencesUtil = SharedPreferencesUtil.getInstance(mContext);
	}

	private void refreshValue() {

		// The polling tick is restarted first, because destroyValue removed it when the page was
		// hidden.
		StartAnimation();
		// Tasks still running on the old pool keep going after shutdown, and their fields stay
		// set, so the checks below do not start them twice.
		if (threadPool != null && !threadPool.isShutdown()) {
			threadPool.shutdown();
			threadPool = null;
		}
		threadPool = Executors.newFixedThreadPool(4);

		// A product change made on another screen is applied to the cached recommendations without
		// a new request. For example, after setNeeRefreshGoods("42", true) the entry with id 42
		// gets the "in my shop" flag.
		if (neeRefreshGoods) {
			neeRefreshGoods = false;
			refreshGoodsList(Integer.parseInt(mProductID));
		}

		// While the flag is set by the shop screen, recommendations are requested again on every
		// visit even if they are already loaded. The later recommendation check then skips because
		// this task field is no longer null.
		if (refreshForDelete) {
			if (todayRecommedTask == null) {
				todayRecommedTask = new TodayRecommedV4Task(mContext, handler);
				todayRecommedTask.executeOnExecutor(threadPool,"");
			}
		}

		// 广告信息
		if (advertisementJsonArray == null) {
			if (gainAdvertisementListTask == null) {
				gainAdvertisementListTask = new GainAdvertisementListTask(mContext, handler);
				gainAdvertisementListTask.executeOnExecutor(threadPool, "");
			}
		}

		// 热销与新品、限时抢购信息
		if (hotJsonArray == null) {
			if (gainActivitiesWithBaoKuanOrTeHuiTask == null) {
				gainActivitiesWithBaoKuanOrTeHuiTask = new GainActivitiesWithBaoKuanOrTeHuiTask(mContext, handler);
				gainActivitiesWithBaoKuanOrTeHuiTask.executeOnExecutor(threadPool,"");
			}
		}

		// 明星店铺
		if (starStoreJsonArray == null) {
			if (getStarStoreTask == null) {
				getStarStoreTask = new GetStarStoreTask(mContext, handler,1);
				getStarStoreTask.executeOnExecutor(threadPool,"");
			}
		}

		// 每日推荐信息
		if (recommedGoodJsonArray == null) {
			if (todayRecommedTask == null) {
				todayRecommedTask = new TodayRecommedV4Task(mContext, handler);
				todayRecommedTask.executeOnExecutor(threadPool,"");
			}
		}
		
		
		// 首页广播推送
		if (broadcastJsonArray == null) {
			if (gainRemindMsgTipTask == null) {				
				gainRemindMsgTipTask = new GainRemindMsgTipTask(mContext, handler);
				gainRemindMsgTipTask.executeOnExecutor(threadPool, "");
			}
		}

		// 分类信息
		if (categoryJsonArray == null) {
			// runGetCategoryTask has its own null check on the task field, so no extra guard is
			// needed here.
			runGetCategoryTask();
		}
		
		// The adapter is redrawn at once from whatever data is already cached, before any new
		// response arrives.
		firstPageAdapter.notifyDataSetChanged();
		ll_pullview.onRefreshComplete();
	}

	private void destroyValue() {
		try {

			// Tasks are cancelled before the pool is shut, so their responses no longer reach the
			// handler after the page is hidden.
			stopAllTask();
			pauseAnimation();
			if (threadPool != null && !threadPool.isShutdown()) {
				threadPool.shutdown();
				threadPool = null;
			}
			// Only the row views currently attached to the list are visited; recycled and
			// off-screen rows are not touched.
			for (int i = 0; i < actualListView.getChildCount(); i++) {
				View v = actualListView.getChildAt(i);
				if (v != null) {
					FirstPageAdapter.ItemTag tag = (FirstPageAdapter.ItemTag) v.getTag();
					if (tag != null) {
						// The row type stored in the adapter's ItemTag selects which images to
						// pass to destroyView: type 1 has the flash sale image, 2 the ten hot
						// images, 4 the three star stores, 5 the four categories and 6 the two
						// recommendation images.
						if (tag.type == 1) {
							destroyView(v.findViewById(R.id.img_time_buy));
						} else if (tag.type == 2) {
							destroyView(v.findViewById(R.id.img_hot_0));
							destroyView(v.findViewById(R.id.img_hot_1));
							destroyView(v.findViewById(R.id.img_hot_2));
							destroyView(v.findViewById(R.id.img_hot_3));
							destroyView(v.findViewById(R.id.img_hot_4));
							destroyView(v.findViewById(R.id.img_hot_5));
							destroyView(v.findViewById(R.id.img_hot_6));
							destroyView(v.findViewById(R.id.img_hot_7));
							destroyView(v.findViewById(R.id.img_hot_8));
							destroyView(v.findViewById(R.id.img_hot_9));							
						} else if (tag.type == 4) {
							destroyView(v.findViewById(R.id.img_starstore0));
							destroyView(v.findViewById(R.id.img_starstore1));
							destroyView(v.findViewById(R.id.img_starstore2));
						} else if (tag.type == 6) {
							destroyView(v.findViewById(R.id.img_left));
							destroyView(v.findViewById(R.id.img_right));
							v.destroyDrawingCache();
						} else if (tag.type == 5) {
							destroyView(v.findViewById(R.id.img_type_0));
							destroyView(v.findViewById(R.id.img_type_1));
							destroyView(v.findViewById(R.id.img_type_2));
							destroyView(v.findViewById(R.id.img_type_3));
						}
					}
				}
			}
			getResources().flushLayoutCache();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block asks for a garbage collection even when the cleanup above threw.
			System.gc();
		}
	}

	/**
	 * The Handler is created on the thread that builds the fragment and takes its looper, so every
	 * response callback and timer tick runs on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				// Any message closes the loading dialog, including the timer tick and error codes.
				LoadingDialog.dismissProgressDialog();
				JSONObject jsonObject = null;
				// Task responses carry a JSON string in obj; messages without obj, such as the
				// tick, leave jsonObject null. A case that reads jsonObject then throws into the
				// catch below.
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				// Code 0 cancels every request, not only the one that timed out, and stops the
				// refresh spinner.
				case 0:
					Toast.makeText(mContext,getString(R.string.common_network_timeout),Toast.LENGTH_SHORT).show();
					stopAllTask();
					ll_pullview.onRefreshComplete();
					break;
				// This is the broadcast push timer tick. StartAnimation and a successful push
				// response both post message ANIMATION after 60 s, so while the page stays up the
				// request repeats about once a minute until pauseAnimation removes the pending tick.
				case ANIMATION:
					runGetRemindMsgTipTask();
					break;
				case 296: // 首页广播推送
					// The task field is cleared before the response is handled, so the next tick
					// can start a new broadcast request.
					gainRemindMsgTipTask = null;
					gainRemindMsgTipSuccess(jsonObject);
					break;
				case 232: // 首页广告
					getAdvertisementListSuccess(jsonObject);
					break;
				case 233:
					// These cases only clear the task field, so that the next refresh can send the
					// request again.
					gainAdvertisementListTask = null;
					break;
				case 169: // 热销与新品、限时抢购信息
					getActivitiesSuccess(jsonObject);
					break;
				case 170: // 明星店铺信息
					getStarStoreSuccess(jsonObject);
					break;
				case 103: // 每日推荐信息
					getTodayRecommedSuccess(jsonObject);
					break;
				case 72: // 商品分类信息
					getCategorySuccess(jsonObject);
					break;
				case 73:
					getCategoryTask = null;
					break;
				case 124:
					addProductsTask = null;
					Toast.makeText(mContext, jsonObject.getString("Message"),Toast.LENGTH_SHORT).show();
					// Only ResultCode "1000" marks the product as added. The toast shows the
					// server message either way.
					if (jsonObject.optString("ResultCode").equalsIgnoreCase("1000")) {
						refreshForAdd = true;
						refreshGoodsList(Integer.parseInt(mProductID));
					}
					break;
				case 125:
					addProductsTask = null;
					Toast.makeText(mContext, jsonObject.getString("Message"),Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	private void runHttpTask(boolean tag) {
		// Both static flags are cleared on every pull-to-refresh.
		isRefreshForRecommand = false;
		isClearCache = false;		
		
		if (threadPool == null || threadPool.isShutdown()) {
			threadPool = Executors.newFixedThreadPool(4);
		}	
		
		// This overload of the loading dialog also takes the handler.
		LoadingDialog.showProgressDialog(mContext, handler);
		// 广告信息
		if (gainAdvertisementListTask == null) {
			gainAdvertisementListTask = new GainAdvertisementListTask(mContext,handler);
			gainAdvertisementListTask.executeOnExecutor(threadPool,"");
		}

		// 热销与新品、限时抢购信息
		if (gainActivitiesWithBaoKuanOrTeHuiTask == null) {
			gainActivitiesWithBaoKuanOrTeHuiTask = new GainActivitiesWithBaoKuanOrTeHuiTask(mContext,handler);
			gainActivitiesWithBaoKuanOrTeHuiTask.executeOnExecutor(threadPool,"");
		}

		// 明星店铺
		if (getStarStoreTask == null) {
			getStarStoreTask = new GetStarStoreTask(mContext, handler, 1);
			getStarStoreTask.executeOnExecutor(threadPool,"");
		}

		// 每日推荐信息
		if (todayRecommedTask == null) {
			todayRecommedTask = new TodayRecommedV4Task(mContext, handler);
			todayRecommedTask.executeOnExecutor(threadPool,"");
		}
		
		// 首页推送
		runGetRemindMsgTipTask();

		
		// 分类信息
		runGetCategoryTask();
	}

	private void runGetRemindMsgTipTask(){
		// When a tick arrives while the previous broadcast request is still in flight, no second
		// request is started.
		if (gainRemindMsgTipTask == null) {
			gainRemindMsgTipTask = new GainRemindMsgTipTask(mContext, handler);
			gainRemindMsgTipTask.executeOnExecutor(threadPool, "");
		}
	}
	private void runGetCategoryTask() {
		if (getCategoryTask == null) {
			getCategoryTask = new GetCategoryTask(mContext, handler);
			String[] par = { "0", "0" };// 父分类编号,（0:所有；1:子分类；）
			getCategoryTask.executeOnExecutor(threadPool, par);
		}
	}

	private void runAddProductsTask(String id) {
		// Only one add request runs at a time; a second tap while one is pending does nothing and
		// shows no dialog.
		if (addProductsTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			addProductsTask = new AddProductsTask(mContext, handler);
			String[] params = { id };
			addProductsTask.executeOnExecutor(threadPool, params);
		}
	}
	/**
	 * 刷新商品列表数据
	 * 
	 * @param addproductid
	 *            添加或取消的商品id
	 */
	private void refreshGoodsList(int addproductid) {
		// A new array is built with the same objects, and it replaces the old one only when the id
		// was found. For example, ids [7, 42, 9] with id 42 and refreshForAdd true give the middle
		// entry a flage of "1". An id of zero or less changes nothing, and an array that has not
		// loaded yet ends in the catch with the list unchanged.
		JSONArray freshJsonArray = new JSONArray();
		boolean hasProductID = false;
		if (addproductid > 0) {
			try {
				for (int i = 0; i < recommedGoodJsonArray.length(); i++) {
					JSONObject json = recommedGoodJsonArray.getJSONObject(i);
					int id = json.getInt("id");
					if (id == addproductid) {
						json.remove("flage");
						if (refreshForAdd) {
							json.put("flage", TAG_RECOMMEND_EXIST);
						} else {
							json.put("flage", TAG_RECOMMEND_NOT_EXIST);
						}
						hasProductID = true;
					}
					freshJsonArray.put(json);
				}
				if (hasProductID) {
					recommedGoodJsonArray = freshJsonArray;
					FirstPageAdapter.recommedGoogJsonArray = freshJsonArray;
					firstPageAdapter.notifyDataSetChanged();
					// The shop screen is told to reload as well, since the product's shop
					// membership changed.
					ShopFragment.setNeedRefreshMyGoods();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void getAdvertisementListSuccess(JSONObject value) throws JSONException {
		gainAdvertisementListTask = null;
		String resultCode = value.getString("ResultCode");
		String data = value.getString("Data");
		// Success needs ResultCode "1000" and a non-empty Data string. A missing key throws to the
		// handler's catch instead of reaching the else branch.
		if (resultCode.equalsIgnoreCase("1000") && !data.equalsIgnoreCase("")) {
			advertisementJsonArray = value.getJSONArray("Data");
			// The advertisement list and the load time go into shared preferences, so the cache
			// time is updated together with the data.
			sharedPreferencesUtil.putStringValue("today_recomend_advertisement",advertisementJsonArray.toString());
			sharedPreferencesUtil.putLongValue("today_recomend_time",System.currentTimeMillis());

			initSliderValus(advertisementJsonArray);
			FirstPageAdapter.advertisementJsonArray = advertisementJsonArray; 
			addListview();
		} else {
			Toast.makeText(mContext, value.getString("Message"),Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}

	private void gainRemindMsgTipSuccess(JSONObject value) throws JSONException{
		String resultCode = value.getString("ResultCode");
		String data = value.getString("Data");
		if (resultCode.equalsIgnoreCase("1000") && !data.equalsIgnoreCase("")) {
			broadcastJsonArray = value.getJSONArray("Data");

			FirstPageAdapter.broadcastJsonArray = broadcastJsonArray;
			addListview();
			// A new tick is posted only on success; after a failed response the polling resumes
			// when refreshValue calls StartAnimation again.
			handler.sendEmptyMessageDelayed(ANIMATION, ANIMATION_DELAY);
		} else {
			Toast.makeText(mContext, value.getString("Message"),Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}
	private void getActivitiesSuccess(JSONObject value) throws JSONException {
		gainActivitiesWithBaoKuanOrTeHuiTask = null;
		String resultCode = value.getString("ResultCode");
		String data = value.getString("Data");
		if (resultCode.equalsIgnoreCase("1000") && !data.equalsIgnoreCase("")) {
			hotJsonArray = value.getJSONArray("Data");
			JSONArray tmpJA=new JSONArray();
			// Entries of type "4" are moved out as the flash sale object, and the others stay in
			// the hot list. For example, types [1, 4, 2] give a hot list of [1, 2]. With several
			// type "4" entries the last one wins, and with none the previous flash sale object is
			// kept.
			for(int i=0;i<hotJsonArray.length();i++)
			{
				if(!hotJsonArray.getJSONObject(i).getString("type").equals("4"))
				{
					tmpJA.put(hotJsonArray.getJSONObject(i));
				}
				else
				{
					timeBuyJsonObject=hotJsonArray.getJSONObject(i);
				}
			}
			hotJsonArray=tmpJA;
			// Only the filtered hot list is cached; the flash sale object is not stored.
			sharedPreferencesUtil.putStringValue("today_recomend_hot",hotJsonArray.toString());
			sharedPreferencesUtil.putLongValue("today_recomend_time",System.currentTimeMillis());

			page = 1;
			FirstPageAdapter.timeBuyJsonObject = timeBuyJsonObject;
			FirstPageAdapter.hotJsonArray = hotJsonArray;
			addListview();
		} else {
			Toast.makeText(mContext, value.getString("Message"),Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}

	private void getStarStoreSuccess(JSONObject value) throws JSONException {
		getStarStoreTask = null;
		String resultCode = value.getString("ResultCode");
		String data = value.getString("Data");
		if (resultCode.equalsIgnoreCase("1000") && !data.equalsIgnoreCase("")) {
			starStoreJsonArray = value.getJSONArray("Data");
			JSONArray tmpJA=new JSONArray();
			// Only the first three stores are kept, so five returned stores become three. The
			// trimmed list is the one cached and shown.
			if(starStoreJsonArray.length()>3)
			{
				for(int i=0;i<3;i++)
				{
					tmpJA.put(starStoreJsonArray.getJSONObject(i));
				}
				starStoreJsonArray=tmpJA;
			}
			sharedPreferencesUtil.putStringValue("today_recomend_star_tore",starStoreJsonArray.toString());
			FirstPageAdapter.starStoreJsonArry = starStoreJsonArray;
			addListview();
		} else {
			Toast.makeText(mContext, value.getString("Message"),Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}

	private void getTodayRecommedSuccess(JSONObject value) throws JSONException {
		todayRecommedTask = null;
		String resultCode = value.getString("ResultCode");
		String data = value.getString("Data");
		if (resultCode.equalsIgnoreCase("1000") && !data.equalsIgnoreCase("")) {
			// The whole recommendation array is replaced, which drops any "flage" changes made
			// locally by refreshGoodsList.
			recommedGoodJsonArray = value.getJSONArray("Data");
			sharedPreferencesUtil.putStringValue("today_recomend_good",recommedGoodJsonArray.toString());

			FirstPageAdapter.recommedGoogJsonArray = recommedGoodJsonArray;
			addListview();
		} else {
			Toast.makeText(mContext, value.getString("Message"),Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}

	private void getCategorySuccess(JSONObject value) throws Exception {
		getCategoryTask = null;
		String data = value.getString("Data");
		// Categories are accepted without a ResultCode check; an empty Data string or the text
		// "null" shows the server message instead.
		if (!data.equalsIgnoreCase("") && !(data.equalsIgnoreCase("null"))) {
			categoryJsonArray = value.getJSONArray("Data");
			JSONArray tmpJA=new JSONArray();
			// At most the first eight categories are kept, so twelve returned categories become
			// eight.
			if(categoryJsonArray.length()>8)
			{
				for(int i=0;i<8;i++)
				{
					tmpJA.put(categoryJsonArray.getJSONObject(i));
				}
				categoryJsonArray=tmpJA;
			}
			FirstPageAdapter.categoryJsonArray = categoryJsonArray;			
			// This calls the adapter's own grouping method, not the private one in this fragment.
			firstPageAdapter.getItemType();
			addListview();
		} else {
			Toast.makeText(mContext, value.getString("Message"),Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}

	public void addListview() {
		// The refresh listener is installed again on every successful response, and each call
		// replaces the previous one.
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The pool may have been shut by destroyValue while the page was hidden, so a
				// pull-to-refresh makes sure one exists before starting requests.
				if (threadPool == null || threadPool.isShutdown()) {
					threadPool = Executors.newFixedThreadPool(4);
				}

				// 下拉时重新请求首页数据
				runHttpTask(true);
			}
		});
		firstPageAdapter.notifyDataSetChanged();
		ll_pullview.onRefreshComplete();
	}

	/**
	 * 将返回的分类数据按照四个一组放在列表里面
	 * 
	 * */
	private void getItemType() {
		RecommendInfo itemRec = null;
	
		try {
			// Rows are rebuilt from scratch on each call; an empty category array leaves no rows.
			if (lstType.size() != 0) {
				lstType.clear();
			}
			for (int i = 0; i < categoryJsonArray.length(); i++) {
				JSONObject jsonItem = categoryJsonArray.getJSONObject(i);
				String img = jsonItem.getString("ImgUrl");
				String name = jsonItem.getString("Name");
				// The Desc value is only read, so an entry without Desc throws and stops the loop,
				// keeping the rows completed so far.
				jsonItem.getString("Desc");
				int id = Integer.parseInt(jsonItem.getString("Id"));
				// The position modulo 4 picks the slot in the current row, and a row is added when
				// its fourth slot fills or when the last category is reached. For example, six
				// categories give row A with all four slots filled and row B with slots 0 and 1
				// filled and slots 2 and 3 set to -1 and "".
				if (i % 4 == 0) {// 一行的第一个位置
					itemRec = new RecommendInfo();
					itemRec.typeId0 = id;
					itemRec.imgType0 = img;
					itemRec.typeName0 = name;
										
					if (i + 1 == categoryJsonArray.length()) {
						itemRec.typeId1 = -1;
						itemRec.imgType1 = "";
						itemRec.typeName1 = "";
						
						itemRec.typeId2 = -1;
						itemRec.imgType2 = "";
						itemRec.typeName2 = "";
						
						itemRec.typeId3 = -1;
						itemRec.imgType3 = "";
						itemRec.typeName3 = "";
						
						lstType.add(itemRec);
					}
					
				} else if (i % 4 == 1) {
					itemRec.typeId1 = id;
					itemRec.imgType1 = img;
					itemRec.typeName1 = name;
					
					if (i + 1 == categoryJsonArray.length()) {
						itemRec.typeId2 = -1;
						itemRec.imgType2 = "";
						itemRec.typeName2 = "";
						
						itemRec.typeId3 = -1;
						itemRec.imgType3 = "";
						itemRec.typeName3 = "";
						
						lstType.add(itemRec);
					}
				} else if (i % 4 == 2) {
					itemRec.typeId2 = id;
					itemRec.imgType2 = img;
					itemRec.typeName2 = name;
					
					if (i + 1 == categoryJsonArray.length()) {
						itemRec.typeId3 = -1;
						itemRec.imgType3 = "";
						itemRec.typeName3 = "";
						
						lstType.add(itemRec);
					}
				} else {
					itemRec.typeId3 = id;
					itemRec.imgType3 = img;
					itemRec.typeName3 = name;
					
					lstType.add(itemRec);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every running request is interrupted through cancel(true) and its field is cleared so that
	 * it can be started again. The polling tick is left alone; destroyValue stops it separately.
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
		if (addProductsTask != null) {
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
		if(gainRemindMsgTipTask!=null){
			gainRemindMsgTipTask.cancel(true);
			gainRemindMsgTipTask=null;
		}
	}

	/**
	 * These values go into the "flage" field of a recommendation entry.
	 */
	private String TAG_RECOMMEND_NOT_EXIST = "0"; // 不在我的店铺
	private String TAG_RECOMMEND_EXIST = "1"; // 在我的店铺

	/**
	 * Can be called from any screen; the flag is read on the fragment's next refreshValue. The id
	 * must be numeric because it is parsed as an int there.
	 */
	public static void setNeeRefreshGoods(String id, boolean isRefresForAdd) {
		mProductID = id;
		neeRefreshGoods = true;
		refreshForAdd = isRefresForAdd;
	}

	public static void setRefreshGoodsFormMyShop(boolean isRefresForDelete) {
		refreshForDelete = isRefresForDelete;
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// viewStatus keeps the latest scroll state reported by the list.
			viewStatus = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// The back-to-top button appears once the first visible position is past 5; the slider
			// header counts as position 0.
			if (firstVisibleItem <= 5) {
				img_top.setVisibility(View.GONE);
			} else {
				img_top.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * One displayed row of up to four categories. Empty trailing slots carry an id of -1 with
	 * empty image and name.
	 */
	private class RecommendInfo {
		int typeId0;
		String imgType0;
		String typeName0;
		int typeId1;
		String imgType1;
		String typeName1;
		int typeId2;
		String imgType2;
		String typeName2;
		int typeId3;
		String imgType3;
		String typeName3;
	}

	// 首页广播推送定时刷新

	private static final int ANIMATION = 1;
	/**
	 * The interval between broadcast polls, 60 seconds in milliseconds.
	 */
	private static final long ANIMATION_DELAY = 60*1000;

	/**
	 * The tick is posted only while the page is visible, so a hidden page does not begin polling.
	 */
	public void StartAnimation() {
		if (!handler.hasMessages(ANIMATION) && TAG_VISIBLE) {
			// This delayed message is handled by case ANIMATION of the handler,
			// which starts the broadcast push request. The hasMessages check keeps at most one
			// tick pending.
			handler.sendEmptyMessageDelayed(ANIMATION, ANIMATION_DELAY);
		}
	}

	/**
	 * Called on pause and on hide; this removes the pending tick and ends the one-minute polling
	 * cycle until StartAnimation runs again.
	 */
	public void pauseAnimation() {
		if (handler.hasMessages(ANIMATION)) {
			handler.removeMessages(ANIMATION);
		}
	}
}
