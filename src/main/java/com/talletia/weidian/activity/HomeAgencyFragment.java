/*
 * Builds the agency home screen: a pull-to-refresh list with an image slider as its header, backed
 * by HomeAgencyAdapter and filled by three background tasks (advert list, recommended stores,
 * paged recommended products), plus a task that puts a product on the shelf. Each task posts its
 * result to one shared handler keyed by msg.what, which parses msg.obj as JSON, clears the
 * matching task field and passes the data to the adapter. Task fields act as in-flight guards: a
 * run method starts its task only while the field is null, and a stop method cancels the task and
 * nulls the field. The static needRefresh flag and a double tap on the title decide whether cached
 * arrays are dropped before data is fetched again.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderLayout.PresetIndicators;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener;
import com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.HomeAgencyAdapter;
import com.talletia.weidian.dialog.ChangePriceDialog;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.AddProductsTask;
import com.talletia.weidian.task.GainBrandAdvertListTask;
import com.talletia.weidian.task.GainBrandRecommendProductTask;
import com.talletia.weidian.task.GainRecommendStoresTask;
import com.talletia.weidian.util.WeiApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class HomeAgencyFragment extends BaseFragment implements
		OnClickListener, OnGestureListener, OnDoubleTapListener {
	
	private static final String TAG = "HomeAgencyFragment";
	// Static, so every instance shares it and other classes can set it; initValue clears cached
	// data only while it is true, then resets it to false.
	public static boolean needRefresh = true;	//跨层访问，判断是否从新请求数据
	
	private GestureDetector mGestureDetector; // 双击手势监听
	private SliderLayout mSliderLayout; // 轮播控件
	private HomeAgencyAdapter homeAgencyAdapter; // 商品列表
	private PullToRefreshListView ll_pullview = null;
	private ListView actualListView = null;

	ImageView img_cart; // 购物车

	// 任务
	private GainBrandAdvertListTask gainBrandAdvertListTask;
	private GainRecommendStoresTask gainRecommendStoresTask;
	private GainBrandRecommendProductTask gainBrandRecommendProductTask;
	private AddProductsTask addProductsTask;

	// 图片轮播数据源
	private JSONArray advertisementJsonArray;
	// 汇聚微店列表数据源
	private JSONArray starStoreJsonArry;
	// 特供单品数据源
	private JSONArray recommedGoodsJsonArray;

	// refreshValue and runAllTask replace this with a new three-thread pool, and each run method
	// submits to whichever pool is current at that moment.
	private ExecutorService threadPool = Executors.newFixedThreadPool(6);
	// Page sent to the product task: pull-up raises it, and a failed product response lowers it by
	// one but never below 1.
	private int mProductPage = 1; // 特供单品请求的页码

	// Kept as a string from the tapped item so the add-product response can find that item again
	// in refreshGoodsList.
	private String mProductID;

	@SuppressLint("NewApi")
	private Handler handler = new Handler()

	{
		// Every message first dismisses the loading dialog and ends the pull-to-refresh animation,
		// whatever its code.
		public void handleMessage(android.os.Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				ll_pullview.onRefreshComplete();

				JSONObject jsonObject = null;
				// msg.obj is read through toString, so its text must be JSON; when obj is null,
				// jsonObject stays null and any case that reads it throws into the catch below.
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}

				switch (msg.what) {
				case 500: // 图片轮播数据
					stopGainBrandAdvertListTask();
					handleBrandAdvertList(jsonObject);
					break;
				case 501: // 汇聚微店列表
					stopGainRecommendStoresTask();
					handleGainRecommendStores(jsonObject);
					break;
				case 503: // 获取品牌推荐商品
					stopGainBrandRecommendProductTask();
					handleGainBrandRecommendProduct(jsonObject);
					break;
				case 124: // 上架商品
					// Nulled so runAddProductsTask can start another add; the list is updated only
					// when ResultCode is 1000, using the id saved in productOnShelve.
					addProductsTask = null;

					Toast.makeText(mContext, jsonObject.getString("Message"),
							Toast.LENGTH_SHORT).show();
					if (jsonObject.optString("ResultCode").equalsIgnoreCase("1000")) {
						refreshGoodsList(Integer.parseInt(mProductID));
					}
					break;
				case 155:
					stopAllTask();		//让所有数据请求task都停止
					break;
				case 0: // 公共错误类型
					showToast(getString(R.string.common_network_timeout));
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext,getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();		//让所有数据请求task都停止
			}
		};
	};

	/**
	 * 刷新所有的商品列表状态
	 * 
	 * @param addproductid
	 */
	protected void refreshGoodsList(int addproductid) {
		// Marks each goods entry whose id matches as isshelves 1 in place, then redraws the list
		// and flags the shop's goods for refresh only when at least one entry matched. For
		// example, addproductid 42 turns an entry {id:42,isshelves:0} into {id:42,isshelves:1}.
		JSONArray recommedGoodJsonArray = homeAgencyAdapter
				.getRecommedGoodsJsonArray();
		// Ids of zero or below are logged and nothing changes.
		if(addproductid <= 0){
			Log.e(TAG, "addproductid <= 0, refreshGoodsList error");
			return;
		}
		boolean hasProductID = false;
		try {
			// A null adapter array throws here and is caught below, so the list stays as it was.
			for (int i = 0; i < recommedGoodJsonArray.length(); i++) {
				JSONObject json = recommedGoodJsonArray.getJSONObject(i);
				int id = json.getInt("id");
				if (id == addproductid) {
					json.remove("isshelves");
					json.put("isshelves", 1);
					hasProductID = true;
				}
			}
			if(hasProductID){
				homeAgencyAdapter.setRecommedGoodsJsonArray(recommedGoodJsonArray);
				homeAgencyAdapter.notifyDataSetChanged();
				//上架成功后，设置“我的商品”刷新
				ShopFragment.setNeedRefreshMyGoods();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取品牌推荐商品的回调接口处理
	 * 
	 * @param value
	 */
	protected void handleGainBrandRecommendProduct(JSONObject value) {
		try {
			// getString throws when ResultCode or Data is absent; that is only logged, and the
			// list keeps its current contents.
			String resultCode = value.getString("ResultCode");
			String data = value.getString("Data");
			if (resultCode.equalsIgnoreCase("1000")
					&& (!data.equalsIgnoreCase(""))) {
				JSONArray newGoodsArray = value.getJSONArray("Data");

				JSONArray curArray = homeAgencyAdapter
						.getRecommedGoodsJsonArray();
				// The first page, or the first page after cleanCacheData, replaces the adapter
				// array outright.
				if (curArray == null || curArray.length() == 0) {
					homeAgencyAdapter.setRecommedGoodsJsonArray(newGoodsArray);
				} else {
					// 将集合中查重数据过滤掉
					int index = curArray.length();
					for (int i = 0; i < newGoodsArray.length(); i++) {
						if (!curArray.toString().contains(
								newGoodsArray.get(i).toString())) {
							curArray.put(index, newGoodsArray.get(i));
							index++;
						}
					}
					homeAgencyAdapter.setRecommedGoodsJsonArray(curArray);
				}
				// The field points at the same array as the adapter, so onItemClick indexes the
				// rows that are shown.
				recommedGoodsJsonArray = homeAgencyAdapter
						.getRecommedGoodsJsonArray();

				refreshListview();
			} else {
				// A failed page is rolled back so the next pull-up asks for the same page again.
				if (mProductPage > 1) {
					mProductPage--;
				}
				Toast.makeText(mContext, value.getString("Message"),
						Toast.LENGTH_SHORT).show();
				ll_pullview.onRefreshComplete();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得的服务商列表中，取出汇聚微店的回调接口处理
	 * 
	 * @param value
	 */
	protected void handleGainRecommendStores(JSONObject value) {
		try {
			String resultCode = value.getString("ResultCode");
			String data = value.getString("Data");
			if (resultCode.equalsIgnoreCase("1000")
					&& (!data.equalsIgnoreCase(""))) {
				// Replaces the store list as a whole instead of merging it.
				starStoreJsonArry = value.getJSONArray("Data");
				homeAgencyAdapter.setStarStoreJsonArry(starStoreJsonArry);
				refreshListview();
			} else {
				Toast.makeText(mContext, value.getString("Message"),
						Toast.LENGTH_SHORT).show();
				ll_pullview.onRefreshComplete();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得品牌广告列表的接口回调
	 * 
	 * @param value
	 */
	protected void handleBrandAdvertList(JSONObject value) {
		try {
			String resultCode = value.getString("ResultCode");
			String data = value.getString("Data");
			if (resultCode.equalsIgnoreCase("1000")
					&& (!data.equalsIgnoreCase(""))) {
				// Kept in the field so a later refreshValue can rebuild the slider from it without
				// fetching again.
				advertisementJsonArray = value.getJSONArray("Data");
				homeAgencyAdapter
						.setAdvertisementJsonArray(advertisementJsonArray);
				initSliderValus(advertisementJsonArray);
				refreshListview();
			} else {
				Toast.makeText(mContext, value.getString("Message"),
						Toast.LENGTH_SHORT).show();
				ll_pullview.onRefreshComplete();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用方法停止所有的数据请求task等
	 */
	protected void stopAllTask() {
		// Each stop call cancels its task and nulls the field, so afterwards every run method can
		// start its task again.
		stopAddProductsTask();
		stopGainBrandAdvertListTask();
		stopGainRecommendStoresTask();
		stopGainBrandRecommendProductTask();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_home_agency, container, false);
		// mContext must be set before the init calls below, because all of them use it.
		mContext = getActivity();
		initTopView(view);
		initView(view);
		initEvent();
		// initValue runs after initView because it needs the adapter and pull view created there.
		initValue();
		return view;
	}

	private void initEvent() {
		ll_pullview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "onItemClick position = " + position);
				// Positions below 4 are ignored; position 4 maps to goods index 0, so position 6
				// opens the third goods item. Any change to the rows that come before the goods
				// list shifts this mapping.
				if (position >= 4) {
					try {
						jumpGoodsDetailActivity(recommedGoodsJsonArray
								.getJSONObject(position - 4));
					} catch (JSONException e) {
						Log.e(TAG, e.toString());
					}
				}
			}
		});
	}

	@Override
	protected void initTopView(View view) {
		super.initTopView(view);
		setTopView(WeiApplication.getInstance().getAgencyInfo().getOrgname(),
				R.drawable.bg_search, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 搜索商品
						searchAllGoods();
					}
				});
		// Every touch on the title goes to the gesture detector, whose double tap triggers a full
		// reload; returning true consumes the touch.
		tv_top_title.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});
	}

	// 搜索商品
	protected void searchAllGoods() {
		startActivity(new Intent(mContext, SearchAgencyActivity.class));
	}

	private void initValue() {
		// The page resets to 1 on every load, including the double-tap reload.
		mProductPage = 1;
		if (needRefresh) { //清空之前缓存的数据
			cleanCacheData();
			needRefresh = false;
		}
		// refreshValue then fetches only the sections whose cached array is null.
		refreshValue();
	}

	/**
	 * 清空缓存的data和List数据，防止首页随意刷新而清空之前的数据
	 */
	private void cleanCacheData() {
		// Emptying the adapter and nulling the three arrays makes refreshValue request every
		// section again.
		homeAgencyAdapter.cleanAdapterData();
		homeAgencyAdapter.notifyDataSetChanged();
		this.advertisementJsonArray = null;
		this.starStoreJsonArry = null;
		this.recommedGoodsJsonArray = null;
	}

	/**
	 * 资源回收，界面销毁
	 */
	private void destroyValue() {
		try {
			stopAllTask();
			// shutdown stops the pool from taking new tasks; stopAllTask has already cancelled the
			// tasks this fragment tracks.
			if (threadPool != null && !threadPool.isShutdown()) {
				threadPool.shutdown();
				threadPool = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.img_cart: // 去购物车
				WeiApplication.getInstance().goToShoppingCart(mContext);
				break;
			case R.id.tv_operate:
				// Each of these cases reads the item's JSONObject from the clicked view's tag.
				productOperate((JSONObject) v.getTag());
				break;
			case R.id.ll_good_item:
				jumpGoodsDetailActivity((JSONObject) v.getTag());
				break;
			case R.id.ll_starstore:
				jumpStarStoreActivity((JSONObject) v.getTag());
				break;
			case R.id.tv_starstore_more:
				jumpStarStoreListActivity();
				break;
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void productOperate(final JSONObject json) throws JSONException {
		// An item already on the shelf (isshelves 1) opens the ChangePriceDialog; any other value
		// starts adding it to the shelf.
		if (json.getInt("isshelves") == 1) {
			productShare(json);
		} else {
			productOnShelve(json);
		}
	}

	/**
	 * 弹出分享框
	 */
	private void productShare(final JSONObject jo) throws JSONException {
		final ChangePriceDialog mdialog = new ChangePriceDialog(mContext, jo);
		mdialog.setGiveupOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mdialog.cancel();
			}
		});
		mdialog.show();
	}

	/**
	 * 上架商品
	 */
	private void productOnShelve(JSONObject json) throws JSONException {
		mProductID = json.getString("id");
		runAddProductsTask(mProductID);
	}

	/**
	 * 运行上架商品的task
	 */
	private void runAddProductsTask(String id) {
		// Only one add runs at a time; taps while one is pending start no new request.
		if (addProductsTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			addProductsTask = new AddProductsTask(mContext, handler);
			String[] params = { id };
			addProductsTask.executeOnExecutor(threadPool, params);
		}
	}

	/**
	 * 跳转到商品详情界面
	 */
	private void jumpGoodsDetailActivity(JSONObject json) throws JSONException {
		Intent intent = new Intent(mContext, GoodsDetailActivity.class);
		intent.putExtra("id", json.getString("id"));
		mContext.startActivity(intent);
	}

	/**
	 * 跳转到汇聚微店的界面
	 */
	private void jumpStarStoreActivity(JSONObject jo) throws JSONException {
		Intent intent = new Intent(mContext, ShopShowActivity.class);
		intent.putExtra("storeid", jo.getString("store_id"));
		startActivity(intent);
	}

	/**
	 * 跳转到汇聚微店的列表界面
	 */
	private void jumpStarStoreListActivity() {
		Intent intent = new Intent(mContext, MoreStarStoreActivity.class);
		intent.putExtra("isAgency", true);
		startActivity(intent);
	}

	/**
	 * 刷新网络数据：没有缓存数据的情况下，请求服务器数据
	 */
	private void refreshValue() {
		// The old pool is shut down and a fresh three-thread pool replaces it before any task is
		// submitted, so a refresh still has a live executor after destroyValue.
		if (threadPool != null && !threadPool.isShutdown()) {
			threadPool.shutdown();
			threadPool = null;
		}
		threadPool = Executors.newFixedThreadPool(3);
		// Each section is requested only when its array is null; cached adverts go straight back
		// into the slider.
		if (advertisementJsonArray == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			runGainBrandAdvertListTask();
		} else {
			initSliderValus(advertisementJsonArray);
		}
		if (starStoreJsonArry == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			runGainRecommendStoresTask();
		}
		if (recommedGoodsJsonArray == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			runGainBrandRecommendProductTask();
		}
		// Redraws whatever cached data is already present while the requests are still running.
		homeAgencyAdapter.notifyDataSetChanged();
		ll_pullview.onRefreshComplete();
	}

	/**
	 * 运行获得品牌广告的task
	 */
	private void runGainBrandAdvertListTask() {
		if (gainBrandAdvertListTask == null) {
			gainBrandAdvertListTask = new GainBrandAdvertListTask(mContext,
					handler);
			String[] para = { "" };
			gainBrandAdvertListTask.executeOnExecutor(threadPool, para);
		}
	}

	/**
	 * 运行获取汇聚微店的task
	 */
	private void runGainRecommendStoresTask() {
		if (gainRecommendStoresTask == null) {
			gainRecommendStoresTask = new GainRecommendStoresTask(mContext,
					handler);
			String[] para = { "1", "3" };
			gainRecommendStoresTask.executeOnExecutor(threadPool, para);
		}
	}

	/**
	 * 运行获取品牌推荐商品的task
	 */
	private void runGainBrandRecommendProductTask() {
		if (gainBrandRecommendProductTask == null) {
			gainBrandRecommendProductTask = new GainBrandRecommendProductTask(
					mContext, handler);
			// The current mProductPage is read here, so callers must change the page before
			// calling, as onPullUpToRefresh does.
			String[] para = { String.valueOf(mProductPage), "10" };
			gainBrandRecommendProductTask.executeOnExecutor(threadPool, para);
		}
	}

	/**
	 * 停止获取汇聚微店的task
	 */
	private void stopGainRecommendStoresTask() {
		if (gainRecommendStoresTask != null) {
			gainRecommendStoresTask.cancel(true);
			gainRecommendStoresTask = null;
		}
	}

	/**
	 * 停止获取品牌推荐商品的task
	 */
	private void stopGainBrandRecommendProductTask() {
		if (gainBrandRecommendProductTask != null) {
			gainBrandRecommendProductTask.cancel(true);
			gainBrandRecommendProductTask = null;
		}
	}

	/**
	 * 停止获得品牌广告的task
	 */
	private void stopGainBrandAdvertListTask() {
		if (gainBrandAdvertListTask != null) {
			gainBrandAdvertListTask.cancel(true);
			gainBrandAdvertListTask = null;
		}
	}

	/**
	 * 停止上架商品的task
	 */
	private void stopAddProductsTask() {
		if (addProductsTask != null) {
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
	}

	/**
	 * 界面控件初始化view
	 */
	private void initView(View v) {
		img_cart = (ImageView) v.findViewById(R.id.img_cart);
		img_cart.setOnClickListener(this);
		ll_pullview = (PullToRefreshListView) v.findViewById(R.id.ll_pullview);
		// 设置下啦刷新和上啦加载
		ll_pullview.setMode(Mode.BOTH);
		ll_pullview.setEmptyView(v.findViewById(R.id.tv_empty));
		actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);

		// 获得sliderlayout控件
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and added as a list header, so the slider scrolls with the list.
		View sliderLayout = inflater.inflate(R.layout.slid_layout, null);
		initSliderView(sliderLayout);
		// The header is added before setAdapter, which older Android versions require.
		actualListView.addHeaderView(sliderLayout);

		homeAgencyAdapter = new HomeAgencyAdapter(this);
		actualListView.setAdapter(homeAgencyAdapter);

		ll_pullview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down requests all three sections whatever is cached, unlike refreshValue.
				runAllTask();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page goes up only when no product request is pending, so repeated pulls
				// cannot skip pages.
				if (gainBrandRecommendProductTask == null) {
					mProductPage++;
					runGainBrandRecommendProductTask();
				}
			}
		});

		mGestureDetector = new GestureDetector(mContext, this);
	}

	/**
	 * 手动刷新界面数据
	 */
	protected void runAllTask() {
		if (threadPool != null && !threadPool.isShutdown()) {
			threadPool.shutdown();
			threadPool = null;
		}
		threadPool = Executors.newFixedThreadPool(3);
		LoadingDialog.showProgressDialog(mContext, handler);
		// A task field that is still set blocks its run method, so a section that is already
		// loading is not requested twice.
		runGainBrandAdvertListTask();
		runGainRecommendStoresTask();
		runGainBrandRecommendProductTask();
	}

	/**
	 * 初始化sliderview
	 */
	private void initSliderView(View view) {
		// Configured only once; later calls with another view keep the first slider.
		if (mSliderLayout == null) {
			mSliderLayout = ((SliderLayout) view.findViewById(R.id.slider));
			mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
			mSliderLayout.setPresetIndicator(PresetIndicators.Center_Bottom);
			mSliderLayout.setCustomAnimation(new DescriptionAnimation());
			// Sets the slider's interval between slides to 4000 ms.
			mSliderLayout.setDuration(4000);
		}
	}

	/**
	 * slider中添加数据，设置style 和说明
	 * 
	 * @param array
	 *            设置图片和说明
	 **/
	private void initSliderValus(JSONArray array) {
		// Existing slides are removed first, so calling this again with cached data does not
		// duplicate them.
		mSliderLayout.removeAllSliders();
		try {
			for (int i = 0, size = array.length(); i < size; i++) {
				// An entry missing Advert_Image or Advert_Name throws and ends the loop, keeping
				// only the slides added before it.
				final JSONObject json = (JSONObject) array.get(i);
				DefaultSliderView defaultSliderView = new DefaultSliderView(
						mContext);
				final String imgUrl = json.getString("Advert_Image");
				String name = json.getString("Advert_Name");
				Log.e("sliderLayout", "imgUrl：" + imgUrl);
				Log.e("sliderLayout", "name：" + name);
				defaultSliderView
						.description(name)
						.image(imgUrl)
						.setScaleType(ScaleType.Fit)
						.setOnSliderClickListener(
								new OnSliderClickListener() {

									@Override
									public void onSliderClick(
											BaseSliderView slider) {
										try {
											// All four fields are read before branching, so a
											// missing one aborts the click with only a stack
											// trace. Second_Type picks the target: 0 opens
											// Advert_Url in WebActivity, 1 opens
											// SalesBestSingleActivity with Product_Id as hot_view,
											// and 3 opens the product detail page; 2 or any other
											// value does nothing.
											String type = json
													.getString("Second_Type");

											String advertUrl = json
													.getString("Advert_Url");
											String productId = json
													.getString("Product_Id");
											String advertName = json
													.getString("Advert_Name");

											if (type.equals("0")) {
												Intent strategyIntent = new Intent(
														mContext,
														WebActivity.class);
												strategyIntent
														.putExtra(
																"title",
																mContext.getString(R.string.app_name));
												strategyIntent.putExtra("url",
														advertUrl);
												mContext.startActivity(strategyIntent);
											} else if (type.equals("1")) {// 专题
												Intent intent = new Intent(
														mContext,
														SalesBestSingleActivity.class);
												intent.putExtra("hot_view",
														productId);
												intent.putExtra("isHotSale",
														"2");
												intent.putExtra("activityName",
														advertName);

												String coverImage = json
														.getString("Cover_Image");
												intent.putExtra("coverImage",
														coverImage);
												intent.putExtra(
														"ORDERSTYLE_ID", "2");
												startActivity(intent);
											} else if (type.equals("2")) {// 特供
											} else if (type.equals("3")) {// 商品
												Intent intent = new Intent(
														mContext,
														GoodsDetailActivity.class);
												intent.putExtra(
														"id",
														productId);
												startActivity(intent);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
				mSliderLayout.addSlider(defaultSliderView);
			}

		} catch (JSONException e1) {
			Log.e(TAG, e1.toString());
		}
	}

	/**
	 * 刷新页面数据
	 */
	public void refreshListview() {
		homeAgencyAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page statistics start here and are closed in onPause with the same page name.
		StatService.onPageStart(mContext, "微商首页");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(mContext, "微商首页");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// destroyValue stops the tasks and the pool; mSliderLayout is nulled so initSliderView
		// binds the new slider when the view is recreated.
		destroyValue();
		mSliderLayout = null;
	}

	// 双击手势监听
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		// Acts on the down event of the second tap: setting needRefresh makes initValue clear
		// every cached array, so all three sections are fetched again from page 1.
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			needRefresh = true; //完成的双击刷新事件
			initValue();
			break;
		}
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
