/*
 * Builds the home screen: a pull-to-refresh list with an image slider as its header, filled by
 * several async tasks for ads, activities, star stores, recommended goods, broadcasts and
 * categories. The tasks run on a fixed thread pool and are given the shared handler, whose switch
 * on msg.what sends each result to its own success method. Each task field is also an in-flight
 * guard: non-null means running, and the success or failure branch sets it back to null. Results
 * are kept in JSON fields, some also saved to SharedPreferences, then copied into FirstPageAdapter
 * fields before notifyDataSetChanged. Static setters let other screens flag a recommended product
 * as added or removed, which onResume then applies.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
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
import com.talletia.weidian.util.MenuLeft;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.WeiApplication;
import com.talletia.weidian.util.ZteUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页fragment
 * 
 */
@SuppressLint("InflateParams") public class HomeFragment extends BaseFragment {

	/**
	 * Wraps the real list; many paths call onRefreshComplete on it to end the pull-to-refresh
	 * indicator, whether a request succeeded or failed.
	 */
	private PullToRefreshListView ll_pullview = null;
	private ListView actualListView = null;
	
	ImageView img_top,img_cart;
	
	/**
	 * Last scroll state reported by scrollListener.
	 */
	int viewStatus = 0;
	private int page = 1;
	private SliderLayout mSliderLayout;
	private MenuLeft menuleft;
	private SharedPreferencesUtil sharedPreferencesUtil;
	private long RecommendValidInterval = 10800000;  // 3HOURS
	/**
	 * Starts with five threads. refreshValue replaces it with a four-thread pool, and destroyValue
	 * shuts it down and nulls it, so pull-to-refresh and runHttpTask recreate it when it is null
	 * or shut down.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(5);
	/** 获取广告图片帖子 **/
	private GainAdvertisementListTask gainAdvertisementListTask = null;
	/** 潮流活动 **/
	private GainActivitiesWithBaoKuanOrTeHuiTask gainActivitiesWithBaoKuanOrTeHuiTask = null;
	/** 获取星店 **/
	private GetStarStoreTask getStarStoreTask=null;
	
	private TodayRecommedV4Task todayRecommedTask=null;
	
	private GetCategoryTask getCategoryTask=null;
	
	private AddProductsTask addProductsTask=null;
	//获取广播 
	private GainRemindMsgTipTask gainRemindMsgTipTask = null;
	
	/**
	 * Null means the ads are not loaded yet; refreshValue then fetches them, otherwise it rebuilds
	 * the slider from this cached array.
	 */
	private JSONArray advertisementJsonArray=null;
	
	/**
	 * Holds the activity whose "type" is "4", split out of the activities list by
	 * getActivitiesSuccess; if several match, the last one wins.
	 */
	private JSONObject timeBuyJsonObject=null;
	
	private JSONArray hotJsonArray=null;
	private JSONArray starStoreJsonArray=null;
	private JSONArray recommedGoodJsonArray=null;
	private JSONArray categoryJsonArray=null;
	private JSONArray broadcastJsonArray=null;
	/**
	 * Static, so these values are shared by every instance; runHttpTask resets both to false.
	 */
	private static boolean isRefreshForRecommand = false, isClearCache = false;
	private FirstPageAdapter firstPageAdapter;
	/**
	 * Static flags set through setNeeRefreshGoods and setRefreshGoodsFormMyShop, so another screen
	 * can set them before this fragment resumes.
	 */
	private static boolean neeRefreshGoods=false;
	private static boolean refreshForAdd = true;
	private static boolean refreshForDelete=false;
	/**
	 * Id of the product whose "flage" must be updated; it is parsed with Integer.parseInt before
	 * use, so a null or non-numeric value throws.
	 */
	private static String mProductID;
	
	/**
	 * Rows built by getItemType, each holding up to four categories.
	 */
	private List<RecommendInfo> lstType = new ArrayList<RecommendInfo>();
	
	/**
	 * Values written into each recommended product's "flage" key by refreshGoodsList: "1" after an
	 * add, "0" otherwise.
	 */
	private String TAG_RECOMMEND_NOT_EXIST="0";
	private String TAG_RECOMMEND_EXIST="1";
	
	//定时刷新广播的间隔
	private static final long ANIMATION_DELAY = 1000 * 60;
	//定时刷新广播的消息
	private static final int ANIMATION =1;			

	/**
	 * mContext must be set before the init methods, because each of them uses it; initView must
	 * run before initValue, because refreshValue uses the adapter and the list it creates.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		mContext = getActivity();
		initTopView(view);
		initView(view);
		initValue();
		initEvent();
		return view;
	}
	/**
	 * Pulling down recreates the pool if destroyValue shut it, then reloads every section through
	 * runHttpTask, whether or not its data is cached.
	 */
	private void initEvent() {
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (threadPool == null || threadPool.isShutdown()) {
					threadPool = Executors.newFixedThreadPool(4);
				}
				runHttpTask(true);
			}
		});
	}
	/**
	 * Turns the title into a search box. menuleft is only assigned later, in initValue, but the
	 * menu listener reads it at click time, not here.
	 */
	@Override
	protected void initTopView(View view) {
		super.initTopView(view);
		setTopView(mContext.getString(R.string.layout_activitysearch_key), R.drawable.ic_menu,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuleft.showMenu();
			}
		}, R.drawable.bg_search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchAllGoods();
			}
		});
		
		tv_top_title.setGravity(Gravity.LEFT|Gravity.CENTER);
		tv_top_title.setTextSize(14f);
		tv_top_title.setTextColor(getResources().getColor(R.color.default_text_description));
		tv_top_title.setBackgroundResource(R.drawable.bg_input_search);
		tv_top_title.setPadding(ZteUtil.dip2px(mContext, 8), 0, 0, 0);
		
		tv_top_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchAllGoods();
			}
		});
	}
	
	/**
	 * Both the search icon and the title text open the search screen.
	 */
	protected void searchAllGoods() {
		startActivity(new Intent(mContext, SearchActivity.class));
	}
	@Override
	public void onPause() {
		pauseAnimation();
		super.onPause();
	}

	/**
	 * Dispatches clicks by view id. The adapter sets each view's tag to either a JSONObject or a
	 * list position. Any exception here, such as a wrong tag type, a missing JSON key or a
	 * position out of range, is caught and printed, so the click simply does nothing.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.img_top:
				// Resets both the pull wrapper's scroll offset and the list selection, so the list
				// returns to its first row.
				ll_pullview.scrollTo(0, 0);
				actualListView.setSelection(0);
				break;
			case R.id.img_cart:
				WeiApplication.getInstance().goToShoppingCart(mContext);
				break;
			case R.id.ll_left:
			case R.id.ll_right:
				onGoods(v);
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
			case R.id.img_time_buy:
				onFlashSale((JSONObject) v.getTag());
				break;
			case R.id.img_left_add:
			case R.id.img_right_add:
				addProduct(v);
				break;
			case R.id.img_left_share:
			case R.id.img_right_share:
			  shareProduct(v);
				break;
			case R.id.tv_type_more:
				Intent categoryIntent=new Intent(mContext,MoreCategoryActivity.class);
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
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The tag is an Integer position in recommedGoodJsonArray; that product's JSON is handed to
	 * the price-change dialog.
	 */
	private void shareProduct(View v) throws JSONException {
		int position=(Integer) v.getTag();
		JSONObject jo=recommedGoodJsonArray.getJSONObject(position);
		openChangePriceDialog(jo);
	}
	
	private void openChangePriceDialog(JSONObject jo)
	{
		// 分享改价
		final ChangePriceDialog mdialog=new ChangePriceDialog(mContext,jo);
		mdialog.setGiveupOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mdialog.cancel();
			}
		});
		mdialog.show();
	}
	
	
	/**
	 * The id is saved in the static mProductID so that, when the handler later gets code 124,
	 * refreshGoodsList knows which product to mark as added.
	 */
	private void addProduct(View v) throws JSONException {
		int position=(Integer) v.getTag();
		
		mProductID=recommedGoodJsonArray.getJSONObject(position).getString("id");
		
		runAddProductsTask(mProductID);
	}
	
	
	
	/**
	 * Reads the tag through toString and parseInt, so this works whether the adapter stored an
	 * Integer or a String position.
	 */
	private void onGoods(View v) throws JSONException {
		JSONObject json=recommedGoodJsonArray.getJSONObject(Integer.parseInt(v.getTag().toString()));
		Intent intent = new Intent(mContext, GoodsDetailActivity.class);
		intent.putExtra("id", json.getString("id"));
		mContext.startActivity(intent);
	}
	
	/**
	 * productShowType "2" opens the double-column screen and any other value opens the
	 * single-column one; the same "type" value is sent under both the isHotSale and ORDERSTYLE_ID
	 * keys.
	 */
	private void onActivities(JSONObject jo) throws Exception {
		Intent intent=null;
		if (jo.getString("productShowType").equals("2")){
			intent=new Intent(mContext,SalesBestDoubleActivity.class);
		}else
		{
			intent=new Intent(mContext,SalesBestSingleActivity.class);
		}
		intent.putExtra("hot_view", jo.getString("id"));
		intent.putExtra("isHotSale", jo.getString("type"));
		intent.putExtra("activityName", jo.getString("activityName"));
		intent.putExtra("coverImage", jo.getString("coverImage"));
		intent.putExtra("ORDERSTYLE_ID", jo.getString("type"));
		startActivity(intent);
	}

	/**
	 * Passes the whole flash-sale JSON as a string, so the target screen has to parse it again.
	 */
	private void onFlashSale(JSONObject jo) throws Exception{
		Intent intent=new Intent(mContext,SaleFlashActivity.class);
		intent.putExtra("data", jo.toString());
		startActivity(intent);
	}
	private void onShop(JSONObject jo) throws Exception {
		Intent intent=new Intent(mContext,ShopShowActivity.class);
		intent.putExtra("storeid", jo.getString("store_id"));
		startActivity(intent);
	}
	
	private void onShopMore() throws Exception {
		Intent intent=new Intent(mContext,MoreStarStoreActivity.class);
		startActivity(intent);
	}
	
	/**
	 * The category id is read with getInt, so a missing or non-numeric id throws, and onClick
	 * catches it.
	 */
	private void onCategroy(JSONObject jo)throws Exception {
		Intent intent=new Intent(mContext,SortSaleActivity.class);
		intent.putExtra("id", jo.getInt("id"));
		intent.putExtra("title", jo.getString("title"));
		startActivity(intent);
	}
	
	
	public void clearCache() {
		
	}
	
	/**
	 * The slider is inflated with no parent and added as a list header before setAdapter, because
	 * on older Android versions addHeaderView must come before the adapter is set.
	 */
	private void initView(View v) {
		img_top=(ImageView) v.findViewById(R.id.img_top);
		// Stays hidden until scrollListener sees the list scrolled past its first six positions.
		img_top.setVisibility(View.GONE);
		img_top.setOnClickListener(this);
		img_cart=(ImageView) v.findViewById(R.id.img_cart);
		img_cart.setOnClickListener(this);
		ll_pullview=(PullToRefreshListView) v.findViewById(R.id.pull_ref_recommend_list);
		actualListView = ll_pullview.getRefreshableView();
		firstPageAdapter=new FirstPageAdapter(this);
	    LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	    View sliderLayout = mInflater.inflate(R.layout.slid_layout, null);     
	    initSliderView(sliderLayout);
	    actualListView.addHeaderView(sliderLayout);
		actualListView.setAdapter(firstPageAdapter);
		actualListView.setOnScrollListener(scrollListener);
	}
	/**
	 * Configures the slider only when mSliderLayout is null. onDestroyView sets it back to null,
	 * so a recreated view gets its new slider configured here, with a 4000 ms switch interval.
	 */
	private void initSliderView(View view) {
		if(mSliderLayout==null){
			mSliderLayout = (SliderLayout) view.findViewById(R.id.slider);  
			mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Default); //设置动画
			mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom); //设置位置
			mSliderLayout.setCustomAnimation(new DescriptionAnimation());  //设置Description说明的样式
			mSliderLayout.setDuration(4000);  //设置切换时间
		}
		
	}
	
	/**
	 * 根据广告数据填充轮播图
	 */
	private void initSliderValus(JSONArray array) {
		mSliderLayout.removeAllSliders();
		try {
			int size = array.length();
			for(int i=0;i<size;i++){
				final JSONObject json = (JSONObject) array.get(i);
				
				DefaultSliderView defaultSliderView = new DefaultSliderView(mContext);
				
				String imgUrl =json.getString("activityImage") ;
				String name = json.getString("activityName");
				
				Log.e("sliderLayout","imgUrl："+imgUrl);
				Log.e("sliderLayout","name："+name);
				
				defaultSliderView.description(name) 
				 	.image(imgUrl)
				 	.setScaleType(BaseSliderView.ScaleType.Fit)
					 .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener()  
					  {  
						  @Override  
						  public void onSliderClick(BaseSliderView slider)  
						  { 
						      try {
						    	  	  // secondType "0" opens a web page from activityUrl, "1"
						    	  	  // opens the single best-seller screen with "2" fixed for
						    	  	  // isHotSale and ORDERSTYLE_ID, "2" does nothing, and "3"
						    	  	  // opens goods detail; any other value is ignored.
						    	  	  String type = json.getString("secondType");
									if (type.equals("0")) {
										Intent strategyIntent = new Intent(mContext, WebActivity.class);
										strategyIntent.putExtra("title",mContext.getString(R.string.app_name));
										strategyIntent.putExtra("url",  json.getString("activityUrl"));
										mContext.startActivity(strategyIntent);
									} else if (type.equals("1")) {
										Intent intent=new Intent(mContext,SalesBestSingleActivity.class);
										intent.putExtra("hot_view", json.getString("productID"));
										intent.putExtra("isHotSale", "2");
										intent.putExtra("activityName", json.getString("activityName"));
										intent.putExtra("coverImage", json.getString("coverImage"));
										intent.putExtra("ORDERSTYLE_ID", "2");
										startActivity(intent);
									} else if (type.equals("2")) {
										//魅力秀
									} else if (type.equals("3")) {
										Intent intent = new Intent(mContext, GoodsDetailActivity.class);
										intent.putExtra("id", json.getString("productID"));
										startActivity(intent);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
						  }  
					  });  
				
				mSliderLayout.addSlider(defaultSliderView);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both singletons are fetched before refreshValue, because the success methods it triggers
	 * write to sharedPreferencesUtil.
	 */
	private void initValue() {
		menuleft = MenuLeft.getInstance();
		sharedPreferencesUtil=SharedPreferencesUtil.getInstance(mContext);
		refreshValue();
	}
	
	/**
	 * refreshValue runs before the flag is cleared because it reads neeRefreshGoods itself to
	 * decide whether to call refreshGoodsList; clearing first would skip that update.
	 */
	@Override
	public void onResume() {
		super.onResume();
		startAnimation();
		if (neeRefreshGoods){
			refreshValue();
			neeRefreshGoods=false;
		}
	}
	
	/**
	 * Shuts down the old pool, which lets tasks already submitted to it finish, and starts a new
	 * one. Each section is then loaded only if its data is not cached and no task for it is
	 * running.
	 */
	private void refreshValue() {
		startAnimation();
		if (threadPool != null && !threadPool.isShutdown()) {
			threadPool.shutdown();
			threadPool = null;
		}
		threadPool = Executors.newFixedThreadPool(4);
		
		// If the recommended list is not loaded yet, refreshGoodsList catches the exception and
		// nothing changes.
		if(neeRefreshGoods){
			refreshGoodsList(Integer.parseInt(mProductID));
		}
		
		// A delete in the shop forces the recommend list to reload even when it is cached; this
		// method does not reset the flag.
		if(refreshForDelete)
		{
			if(todayRecommedTask==null){
				todayRecommedTask = new TodayRecommedV4Task(mContext, handler);
				todayRecommedTask.executeOnExecutor(threadPool, "");
			}
		}

		// When the ads are cached, the slider is rebuilt from them, because a view recreated after
		// onDestroyView starts with an empty slider.
		if (advertisementJsonArray==null) {
			if (gainAdvertisementListTask == null) {
				gainAdvertisementListTask = new GainAdvertisementListTask(mContext, handler);
				gainAdvertisementListTask.executeOnExecutor(threadPool, "");
			}
		}
		else
		{
			initSliderValus(advertisementJsonArray);
		}
		// 获取潮流活动
		if (hotJsonArray==null && gainActivitiesWithBaoKuanOrTeHuiTask == null) {
			gainActivitiesWithBaoKuanOrTeHuiTask = new GainActivitiesWithBaoKuanOrTeHuiTask(mContext,handler);
			gainActivitiesWithBaoKuanOrTeHuiTask.executeOnExecutor(threadPool, "");
		}
		//获取星店
		if(starStoreJsonArray==null && getStarStoreTask==null){
			getStarStoreTask=new GetStarStoreTask(mContext,handler);
			getStarStoreTask.executeOnExecutor(threadPool, "");
		}
		//获取首页推荐商品
		if(recommedGoodJsonArray==null && todayRecommedTask==null){
			 todayRecommedTask=new TodayRecommedV4Task(mContext,handler);
			 todayRecommedTask.executeOnExecutor(threadPool, "");
		}
		if(broadcastJsonArray==null && gainRemindMsgTipTask==null){
			gainRemindMsgTipTask = new GainRemindMsgTipTask(mContext, handler);
			gainRemindMsgTipTask.executeOnExecutor(threadPool, "");
    	}
		
		// runGetCategoryTask has its own in-flight check, so only the cache needs checking here.
		if(categoryJsonArray==null){
			runGetCategoryTask();
		}
		// Redraws the list with whatever data is already cached and ends any refresh indicator;
		// results still in flight arrive later through the handler.
		firstPageAdapter.notifyDataSetChanged();
		ll_pullview.onRefreshComplete();
	}
	/**
	 * Cancels tasks, stops the broadcast timer and shuts down the pool, then walks the visible
	 * rows. It uses the adapter's ItemTag.type to choose which image views to pass to destroyView:
	 * 1 for the flash sale, 2 for ten hot images, 4 for three star stores, 5 for four categories
	 * and 6 for the left and right goods. Rows without a tag are skipped. System.gc runs in
	 * finally even if an exception was caught.
	 */
	private void destroyValue() {
		try {
			stopAllTask();
			pauseAnimation();
			if (threadPool != null && !threadPool.isShutdown()) {
				threadPool.shutdown();
				threadPool = null;
			}
			for(int i=0;i<actualListView.getChildCount();i++){
				View v = actualListView.getChildAt(i);
				if(v!=null){
					FirstPageAdapter.ItemTag tag = (FirstPageAdapter.ItemTag) v.getTag();
					if(tag!=null){
						if(tag.type==1){
							destroyView(v.findViewById(R.id.img_time_buy));
						}
						else if(tag.type==2){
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
						}
						else if(tag.type==4){
							destroyView(v.findViewById(R.id.img_starstore0));
							destroyView(v.findViewById(R.id.img_starstore1));
							destroyView(v.findViewById(R.id.img_starstore2));
						}
						else if(tag.type==6){
							destroyView(v.findViewById(R.id.img_left));
							destroyView(v.findViewById(R.id.img_right));
							v.destroyDrawingCache();
						}
						else if(tag.type==5){
							destroyView(v.findViewById(R.id.img_type_0));
							destroyView(v.findViewById(R.id.img_type_1));
							destroyView(v.findViewById(R.id.img_type_2));
							destroyView(v.findViewById(R.id.img_type_3));
						}
					}
				}
			}
			this.getResources().flushLayoutCache();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
	}
	
	/**
	 * 开始读取http任务
	 * 
	 * @param pullDownFlag
	 */
	private void runHttpTask(boolean pullDownFlag) {
		isRefreshForRecommand = false;
		isClearCache = false;
		if (threadPool == null || threadPool.isShutdown()) {
			threadPool = Executors.newFixedThreadPool(4);
		}
		LoadingDialog.showProgressDialog(mContext, handler);
		if (gainAdvertisementListTask == null) {
			gainAdvertisementListTask = new GainAdvertisementListTask(mContext, handler);
			gainAdvertisementListTask.executeOnExecutor(threadPool, "");
		}
		//获取推荐活动 
		if (gainActivitiesWithBaoKuanOrTeHuiTask == null) {
			gainActivitiesWithBaoKuanOrTeHuiTask = new GainActivitiesWithBaoKuanOrTeHuiTask(mContext,handler);
			gainActivitiesWithBaoKuanOrTeHuiTask.executeOnExecutor(threadPool, "");
		}
		//获取星店
		if(getStarStoreTask==null){
			getStarStoreTask=new GetStarStoreTask(mContext,handler);
			getStarStoreTask.executeOnExecutor(threadPool, "");
		}
		//获取首页推荐
			if(todayRecommedTask==null){
				 todayRecommedTask=new TodayRecommedV4Task(mContext,handler);
				 todayRecommedTask.executeOnExecutor(threadPool, "");
			}
			
		runGetRemindMsgTipTask();
		
		runGetCategoryTask();
	}
	
	/**
	 * 请求广播
	 */
	private void runGetRemindMsgTipTask() {
		if (gainRemindMsgTipTask == null) {
			gainRemindMsgTipTask = new GainRemindMsgTipTask(mContext, handler);
			gainRemindMsgTipTask.executeOnExecutor(threadPool, "");
		}
	}
	/**
	 * Runs on the current threadPool with the fixed parameters "0","0"; any call made while a
	 * category task is still running is ignored.
	 */
	private void runGetCategoryTask() {
		if(getCategoryTask == null){
			getCategoryTask=new GetCategoryTask(mContext,handler);
			String[] par={"0","0"};
			getCategoryTask.executeOnExecutor(threadPool, par);
		}
	}
	
	/**
	 * 添加商品
	 * @param id 
	 */
	private void runAddProductsTask(String id) {
		if(addProductsTask == null){
			LoadingDialog.showProgressDialog(mContext);
			addProductsTask=new AddProductsTask(mContext,handler);
			String[] params = {id};
			addProductsTask.executeOnExecutor(threadPool, params);
		}
	}
	/**
	 * Copies the same product objects into a new array, changing "flage" on the one whose id
	 * matches. For example, with ids [12, 34], an addproductid of 34 and refreshForAdd true,
	 * product 34 gets "1", the new array replaces both the fragment's list and the adapter's list,
	 * and ShopFragment is told to refresh. With an addproductid of 56 nothing is replaced, and an
	 * id of 0 or less skips the whole method.
	 */
	private void refreshGoodsList(int addproductid) {
		
		JSONArray freshJsonArray=new JSONArray();
		boolean hasProductID = false;
		if(addproductid>0)
		{
			try {
				for (int i = 0; i < recommedGoodJsonArray.length(); i++) {
					JSONObject json = recommedGoodJsonArray.getJSONObject(i);
					int id = json.getInt("id");
					if(id==addproductid)
					{
						json.remove("flage");
						if(refreshForAdd)
						   json.put("flage", TAG_RECOMMEND_EXIST);
						else
						   json.put("flage", TAG_RECOMMEND_NOT_EXIST);
						hasProductID=true;
					}
					freshJsonArray.put(json);
				}
				if(hasProductID)
				{
					recommedGoodJsonArray=freshJsonArray;
					firstPageAdapter.recommedGoogJsonArray=freshJsonArray;
					firstPageAdapter.notifyDataSetChanged();
					ShopFragment.setNeedRefreshMyGoods();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The guard is cleared first so a later refresh can fetch again even if parsing below throws.
	 * Success needs ResultCode "1000" and a non-empty Data string; if Data is not an array,
	 * getJSONArray throws into the handler's catch, which shows the timeout toast and cancels
	 * every task.
	 */
	private void getAdvertisementListSuccess(JSONObject value) throws JSONException {
		gainAdvertisementListTask = null;
		String resultCode = value.getString("ResultCode");
		String data = value.getString("Data");
		if (resultCode.equalsIgnoreCase("1000") && !data.equalsIgnoreCase("")) {
			 advertisementJsonArray = value.getJSONArray("Data");
			 sharedPreferencesUtil.putStringValue("today_recomend_advertisement", advertisementJsonArray.toString());
			 sharedPreferencesUtil.putLongValue("today_recomend_time", System.currentTimeMillis());
			 initSliderValus(advertisementJsonArray);
			 firstPageAdapter.advertisementJsonArray=advertisementJsonArray;
			 firstPageAdapter.notifyDataSetChanged();
			 
		} else {
			Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}
	
	/**
	 * The 296 case clears the guard before this runs. Only a successful reply schedules the next
	 * ANIMATION tick one minute later; after a failure, the next tick comes from startAnimation on
	 * the next onResume.
	 */
	private void gainRemindMsgTipSuccess(JSONObject value) throws JSONException {
		String resultCode = value.getString("ResultCode");
		String data = value.getString("Data");
		if (resultCode.equalsIgnoreCase("1000") && !data.equalsIgnoreCase("")) {
			broadcastJsonArray=value.getJSONArray("Data");
			firstPageAdapter.broadcastJsonArray=broadcastJsonArray;
			firstPageAdapter.notifyDataSetChanged();
			handler.sendEmptyMessageDelayed(ANIMATION,ANIMATION_DELAY);
		} else {
			Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}
	
	/**
	 * Splits the activities into the hot list and the flash-sale item. For example, Data types
	 * ["1","4","2"] leave the "1" and "2" items in hotJsonArray and the "4" item in
	 * timeBuyJsonObject; with no "4", timeBuyJsonObject stays null. The saved preference holds
	 * only the filtered hot list.
	 */
	private void getActivitiesSuccess(JSONObject value) throws JSONException {
		gainActivitiesWithBaoKuanOrTeHuiTask = null;
		String resultCode = value.getString("ResultCode");
		String data = value.getString("Data");
		if (resultCode.equalsIgnoreCase("1000") && !data.equalsIgnoreCase("")) {
			 hotJsonArray = value.getJSONArray("Data");
			 JSONArray tmpJA=new JSONArray();
			 timeBuyJsonObject=null;
			 for(int i=0;i<hotJsonArray.length();i++)
			 {
				 if(!hotJsonArray.getJSONObject(i).getString("type").equals("4"))
				 {
					 tmpJA.put(hotJsonArray.getJSONObject(i));
				 }else
				 {
					 timeBuyJsonObject=hotJsonArray.getJSONObject(i);
				 }
			 }
			 //限时购和热门活动分开
			 hotJsonArray=tmpJA;
			 sharedPreferencesUtil.putStringValue("today_recomend_hot", hotJsonArray.toString());
			 sharedPreferencesUtil.putLongValue("today_recomend_time", System.currentTimeMillis());
			 page=1;
			 firstPageAdapter.timeBuyJsonObject=timeBuyJsonObject;
			 firstPageAdapter.hotJsonArray=hotJsonArray;
			 firstPageAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}
	
	/**
	 * Keeps at most the first three stores: five stores become the first three, and two stay as
	 * they are. The trimmed list is what gets saved and given to the adapter.
	 */
	private void getStarStoreSuccess(JSONObject value) throws JSONException {
		getStarStoreTask=null;
		String resultCode = value.getString("ResultCode");
		String data = value.getString("Data");
		if (resultCode.equalsIgnoreCase("1000") && !data.equalsIgnoreCase("")) {
			starStoreJsonArray=value.getJSONArray("Data");
			JSONArray tmpJA=new JSONArray();
			if(starStoreJsonArray.length()>3)
			{
				 for(int i=0;i<3;i++)
				 {
					 tmpJA.put(starStoreJsonArray.getJSONObject(i));
				 }
				 starStoreJsonArray=tmpJA;
			 }
			 sharedPreferencesUtil.putStringValue("today_recomend_star_tore", starStoreJsonArray.toString());
			 firstPageAdapter.starStoreJsonArry=starStoreJsonArray;
			 firstPageAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}

	/**
	 * The adapter and the fragment share this array, and the click tags are positions in it, so
	 * both must point to the same array.
	 */
	private void getTodayRecommedSuccess(JSONObject value) throws JSONException {
		todayRecommedTask=null;
		String resultCode = value.getString("ResultCode");
		String data = value.getString("Data");
		if (resultCode.equalsIgnoreCase("1000") && !data.equalsIgnoreCase("")) {
			recommedGoodJsonArray=value.getJSONArray("Data");
			 sharedPreferencesUtil.putStringValue("today_recomend_good", recommedGoodJsonArray.toString());
			 firstPageAdapter.recommedGoogJsonArray=recommedGoodJsonArray;
			 firstPageAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}
	
	/**
	 * Unlike the other success methods, this one checks no ResultCode; it needs Data to be neither
	 * empty nor the text "null". At most eight categories are kept, so ten become the first eight.
	 * It calls the adapter's own getItemType, not this class's.
	 */
	private void getCategorySuccess(JSONObject value) throws Exception{
		getCategoryTask=null;
		String data = value.getString("Data");
		if (!data.equalsIgnoreCase("") && !data.equalsIgnoreCase("null")) {
			categoryJsonArray=value.getJSONArray("Data");
			JSONArray tmpJA=new JSONArray();
			if(categoryJsonArray.length()>8)
			{
				 for(int i=0;i<8;i++)
				 {
					 tmpJA.put(categoryJsonArray.getJSONObject(i));
				 }
				 categoryJsonArray=tmpJA;
			 }
			 firstPageAdapter.categoryJsonArray=categoryJsonArray;
			 firstPageAdapter.getItemType();
			 firstPageAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}

	/**
	 * Groups categories into rows of four. For example, with six categories the first row is added
	 * at i=3; the second row takes i=4 and 5, and at i=5, the last item, slots 2 and 3 are filled
	 * with -1 and empty strings before that row is added.
	 */
	private void getItemType(){
		RecommendInfo itemRec = null;
		try {
			if(lstType.size()!=0){
				lstType.clear();
			}
			for (int i = 0; i < categoryJsonArray.length(); i++) {
				JSONObject jsonItem = categoryJsonArray.getJSONObject(i);
				String img = jsonItem.getString("ImgUrl");
				String name = jsonItem.getString("Name");
				jsonItem.getString("Desc");
				int id = Integer.parseInt(jsonItem.getString("Id"));

				if(i%4==0){
					itemRec = new RecommendInfo();
					itemRec.typeId0 = id;
					itemRec.imgType0 = img;
					itemRec.typeName0 = name;
					if(i+1==categoryJsonArray.length()){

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
				}
				else if(i%4==1){
					itemRec.typeId1 = id;
					itemRec.imgType1 = img;
					itemRec.typeName1 = name;
					if(i+1==categoryJsonArray.length()){
						itemRec.typeId2 = -1;
						itemRec.imgType2 = "";
						itemRec.typeName2 = "";
						
						itemRec.typeId3 = -1;
						itemRec.imgType3 = "";
						itemRec.typeName3 = "";
						
						lstType.add(itemRec);
					}
				}
				else if(i%4==2){
					itemRec.typeId2 = id;
					itemRec.imgType2 = img;
					itemRec.typeName2 = name;
					if(i+1==categoryJsonArray.length()){

						itemRec.typeId3 = -1;
						itemRec.imgType3 = "";
						itemRec.typeName3 = "";
						
						lstType.add(itemRec);
					}	
				}
				else{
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
	 * Every message first dismisses the progress dialog and ends the refresh indicator, and when
	 * msg.obj is present its text is parsed as JSON. A parse error, or any exception thrown by a
	 * success method, lands in the catch, which shows the timeout toast and cancels every task.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				ll_pullview.onRefreshComplete();
				JSONObject jsonObject =null;
				if(msg.obj!=null){
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout),Toast.LENGTH_SHORT).show();
					stopAllTask();
					ll_pullview.onRefreshComplete();
					break;
				// 首页推荐商品
				case 103:
					getTodayRecommedSuccess(jsonObject);
					break;
				// 活动
				case 169:
					getActivitiesSuccess(jsonObject);
					break;
				// 分类
				case 72:
					getCategorySuccess(jsonObject);
					break;
				// 广告
				case 232:
					getAdvertisementListSuccess(jsonObject);
					break;
				// 星店
				case 170:
					getStarStoreSuccess(jsonObject);
					break;
				// 添加商品成功
				case 124:
					// Clears the guard before anything else, so a later add can run even if the
					// reply below fails to parse; only ResultCode "1000" marks the product as
					// added.
					addProductsTask = null;
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					if (jsonObject.optString("ResultCode").equalsIgnoreCase("1000")) {
						refreshForAdd = true;
						refreshGoodsList(Integer.parseInt(mProductID));
					}
					
					break;
				// 添加商品失败
				case 125:
					addProductsTask = null;
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					break;
				// Timer tick: requests broadcasts again, and a successful reply schedules the next
				// tick.
				case ANIMATION:
					runGetRemindMsgTipTask();
					break;
				// 广告获取失败
				case 233:
					// Failure branches only clear their guard, so the next refresh can retry.
					gainAdvertisementListTask = null;
					break;
				// 广播
				case 296:  
	                // The guard is cleared before parsing, so a bad reply does not block the next
	                // timer tick.
	                gainRemindMsgTipTask = null;   
	                gainRemindMsgTipSuccess(jsonObject);
	                break;
				// 分类获取失败
			    case 73:
				    getCategoryTask=null;
				    break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(mContext, HomeFragment.this.getString(R.string.common_network_timeout),Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};
	/**
	 * 停止异步任务
	 */
	public void stopAllTask(){
		if(gainAdvertisementListTask!=null){
			gainAdvertisementListTask.cancel(true);
			gainAdvertisementListTask=null;
		}
		if(gainActivitiesWithBaoKuanOrTeHuiTask!=null){
			gainActivitiesWithBaoKuanOrTeHuiTask.cancel(true);
			gainActivitiesWithBaoKuanOrTeHuiTask=null;
		}
		if(getStarStoreTask!=null){
			getStarStoreTask.cancel(true);
			getStarStoreTask=null;
		}
		if(todayRecommedTask!=null){
			todayRecommedTask.cancel(true);
			todayRecommedTask=null;
		}
		if(getCategoryTask!=null)
		{
			getCategoryTask.cancel(true);
			getCategoryTask=null;
		}
		if(addProductsTask!=null)
		{
			addProductsTask.cancel(true);
			addProductsTask=null;
		}
		if(gainRemindMsgTipTask!=null)
		{
			gainRemindMsgTipTask.cancel(true);
			gainRemindMsgTipTask=null;
		}
	}
	
	/**
	 * The back-to-top button appears once the first visible position is greater than 5; the slider
	 * header counts as position 0.
	 */
	AbsListView.OnScrollListener scrollListener=new AbsListView.OnScrollListener() {
	    
	    @Override  
	    public void onScrollStateChanged(AbsListView view, int scrollState) {  
	           viewStatus = scrollState;  
	    }  
	  
	    @Override  
	    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {  
	    	if(firstVisibleItem<=5){
	    		img_top.setVisibility(View.GONE);
	    	}
	    	else{
	    		img_top.setVisibility(View.VISIBLE);
	    	}
	    }  
	
	};  
	/**
	 * Static so another screen can call it while this fragment is paused. The next onResume then
	 * runs refreshValue, which sets "flage" to "1" when isRefresForAdd is true and to "0"
	 * otherwise.
	 */
	public static void setNeeRefreshGoods(String id, boolean isRefresForAdd){
		mProductID = id;
		neeRefreshGoods=true;
		refreshForAdd = isRefresForAdd;
	}
	/**
	 * When true, the next refreshValue reloads the recommend list even if it is cached.
	 */
	public static void setRefreshGoodsFormMyShop(boolean isRefresForDelete){
		refreshForDelete=isRefresForDelete;
	}
	/**
	 * The hasMessages check keeps at most one pending tick from being queued here.
	 */
	public void startAnimation() {
		if (!handler.hasMessages(ANIMATION)){
			handler.sendEmptyMessageDelayed(ANIMATION, ANIMATION_DELAY);
		}
	}

	/**
	 * Removing the pending tick stops broadcast polling while the fragment is paused.
	 */
	public void pauseAnimation() {
		if (handler.hasMessages(ANIMATION)){
			handler.removeMessages(ANIMATION);
		}
	}
	
	/**
	 * The JSON fields are kept when the view is destroyed, so a recreated view is filled from them
	 * by refreshValue instead of fetching again; nulling mSliderLayout makes initSliderView
	 * configure the new slider.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		destroyValue();
		firstPageAdapter.stopAnimation();
		mSliderLayout = null;
	}

	/**
	 * One row of up to four categories; unused slots have id -1 and empty strings.
	 */
	private class RecommendInfo {
		int typeId0,typeId1,typeId2,typeId3;
		String typeName0,typeName1,typeName2,typeName3;
		String imgType0,imgType1,imgType2,imgType3;
	}
}
