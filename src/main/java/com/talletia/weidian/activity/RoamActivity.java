/*
 * Builds one scrolling storefront screen. A single ListView stacks an auto-advancing advertisement
 * carousel, hot-sale blocks of five images, recommended products two per row, and category cards
 * two per row. initValue starts four background tasks on a shared five-thread pool, and each task
 * reports back by posting a Message to handler, which parses msg.obj as JSON and dispatches on
 * msg.what to a success or failure method. Those methods replace the shared JSONArray fields and
 * the paired lstType, then call notifyDataSetChanged; MyListAdapter recomputes its section sizes
 * in getCount and maps each row position to a section in getView. Carousel paging is driven by
 * delayed ANIMATION messages to the same handler, and clicks on products, hot blocks, categories
 * and carousel pages open other activities or the share dialog.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.demo.ShareContentCustomizeDemo;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.task.AddProductsTask;
import com.talletia.weidian.task.GetCategoryTask;
import com.talletia.weidian.task.GetRoamAdvertisementListTask;
import com.talletia.weidian.task.GetRoamHotSaleProductsTask;
import com.talletia.weidian.task.GetRoamRecommedTask;
import com.talletia.weidian.util.CommonTipDialog;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.DownloadImageFile;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.HttpUtil;
import android.util.Log;
import com.talletia.weidian.util.MyViewPager;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.util.VpAux;
import com.talletia.weidian.util.ZteUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoamActivity extends FragmentActivity {

	private static final String TAG = "RoamActivity";
	/**
	 * Request code matched in onActivityResult when a result comes back for added goods.
	 */
	private static final int RESULT_ADD_GOODS = 1;
	/**
	 * Serves as a message code for handler as well as a name for the carousel tick; none of the
	 * task result codes handled in the same switch equals 1000, so the two kinds of message do not
	 * collide.
	 */
	private static final int ANIMATION=1000;
	/**
	 * Delay between carousel page advances: 4 * 1000 = 4000 ms.
	 */
	private static final int ANIMATION_MAGIN_TIME=4*1000;
	public static boolean isRefreshForRecommand=false;
	private Context mContext = null;
	private TextView tvTopTitle = null;

	/* 推荐 */
	private int page = 1;
	/**
	 * Accumulates products from later pages, deduplicated in handleRefreshStoreProdListRet;
	 * resumeView requests the first page again when this array is empty.
	 */
	private JSONArray allJsonArray = new JSONArray();
	/**
	 * Backing array for the product rows, and the array that pop_index indexes into for share and
	 * preview. It is either the Data array of the first page or, after a later page arrives, the
	 * same object as allJsonArray.
	 */
	private JSONArray visibleJsonArray = new JSONArray();
	/**
	 * Raw category objects from the server; getItemType pairs them into lstType and addOneTypeItem
	 * reads them by index.
	 */
	private JSONArray categoryJsonArray = new JSONArray();

	/**
	 * One entry per category row in the list, each holding a left and a right category; getCount
	 * adds its size to the row total.
	 */
	private List<RecommendInfo> lstType = new ArrayList<RecommendInfo>();
	/* 弹出菜单index */
	private int pop_index = 0;
	/**
	 * Only read and written through getKeyword and setKeyword.
	 */
	private String keyword=null;

	private PullToRefreshListView ll_pullview = null;
	private ListView actualListView = null;
	private MyListAdapter adapter = null;
	private GetRoamAdvertisementListTask getAdvertisementListTask=null;
	private GetRoamRecommedTask getTodayRecommedTask = null;
	private AddProductsTask addProductsTask = null;
	private GetCategoryTask getCategoryTask = null;
	private GetRoamHotSaleProductsTask getAvtivityAndProductsIndexTask = null;
	private JSONArray actJsonArray = new JSONArray();
	private JSONArray hotJsonArray = new JSONArray();
	/**
	 * Number of carousel pages, set in initViewPage; the ANIMATION tick wraps back to 0 at this
	 * count, and onPageSelected treats an index equal to it as a wrap.
	 */
	private int mpage=0;
	/**
	 * Page selected when the carousel is first built; it is never reassigned, so it stays 0.
	 */
	private int defpagenum = 0;
	/**
	 * Carousel page currently shown; the ANIMATION tick and onPageSelected both update it.
	 */
	private int curPageIndex=0;
	/**
	 * Checked on every ANIMATION message, so setting it false ends the self-rescheduling chain
	 * even if a tick is already queued.
	 */
	private boolean startAnimation=false;
	private RecommendView recommendView=null;
	ImageView imageViewWishes ;
	ImageView imageViewMyStore, imageViewMessage;
	private LinearLayout viewTop = null, viewBottom = null,llMySales=null;
	private LinearLayout typeView=null;
	/**
	 * executeOnExecutor with this pool lets the initial loads run concurrently; stopAllTask and
	 * onDestroy shut it down.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(5);
	/**
	 * Guards category clicks in addOneTypeItem against launching SortSaleActivity twice in a row;
	 * onResume sets it back to true.
	 */
	Boolean clickTag=true;
	/**
	 * Holds the most recent scroll state reported by scrollListener.
	 */
	int viewStatus = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private Boolean isAddAllType=false;
	/**
	 * Full text of the last successful category response, forwarded as the "list" extra whenever a
	 * category is opened.
	 */
	private String list="";
	/**
	 * Toggles the back-to-top button from the index of the first visible row: indexes 0 to 5 hide
	 * it, and 6 or more show it.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			viewStatus = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem <= 5) {
				img_top.setVisibility(View.GONE);
			} else {
				img_top.setVisibility(View.VISIBLE);
			}
		}

	};
	private ImageView imageView;
	private ImageView[] imageViews;
	private ImageView img_top;
	private ArrayList<View> pageViews;
	private GuidePageChangeListener guidePageChangeListener;
	/**
	 * LinkedHashSet keeps tags unique and in insertion order; it is never cleared, so every call
	 * to initJPush adds to the tags sent before.
	 */
	private Set<String> tagSet = new LinkedHashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_roam);
		mContext = this;

		//初始化顶部导航
		initTopBar();
		initView();
		// Runs after initView because its tasks post back to handler, whose success paths use
		// adapter and ll_pullview, both created in initView.
		initValue();
	}

	/*初始化底部菜单*/
	private void initBottomBar() {
		// Shows the ll_my_wishes block and sends its clicks to the shared clickListener.
		llMySales=(LinearLayout) findViewById(R.id.ll_my_wishes);
		llMySales.setOnClickListener(clickListener);
		llMySales.setVisibility(android.view.View.VISIBLE);
	}


	@Override
	protected void onResume() {
		super.onResume();
		Log.i("zzzz", "onResume");
		// Re-enables category clicks after returning from SortSaleActivity, which addOneTypeItem
		// blocked by clearing clickTag.
		clickTag=true;

	}

	/* 初始化头部栏 */
	private void initTopBar() {
		/* 显示标题 */
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(R.string.login_preview);
		LinearLayout ll_menu = (LinearLayout) findViewById(R.id.ll_back);
		// Makes the back block visible; clickListener finishes the activity when R.id.ll_back is
		// tapped.
		ll_menu.setVisibility(View.VISIBLE);
		ll_menu.setOnClickListener(clickListener);

	}

	/* 初始化视图 */
	private void initView() {
		img_top = (ImageView) findViewById(R.id.img_top);
		// Starts hidden; scrollListener shows it once the list has scrolled past its sixth row.
		img_top.setVisibility(View.GONE);

		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_ref_recommend_list);
		viewTop = (LinearLayout) findViewById(R.id.view_top);
		viewBottom = (LinearLayout) findViewById(R.id.view_bottom);
		img_top.setOnClickListener(clickListener);
		recommendView=new RecommendView();
		/* 设置适配器 */
		adapter = new MyListAdapter();
		// Mode DISABLED turns off the pull gestures, so the list only changes through task
		// results; the onRefreshComplete calls elsewhere just reset the widget state.
		ll_pullview.setMode(PullToRefreshBase.Mode.DISABLED);
		actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
		/**
		 * 添加listview滚动监听器
		 */
		actualListView.setAdapter(adapter);
		actualListView.setOnScrollListener(scrollListener);
		// Refreshes once before any data arrives: with every array empty, getCount returns 0 + 0 +
		// 0 + 1 = 1, so only the carousel row is shown.
		addListview();

	}


	/*初始化值*/
	private void initValue() {
		Log.i(TAG, "initValue");
		// Passing true loads the recommended products for the current page, which is 1 at this
		// point.
		runGetTodayRecommedTask(true);
		runGetTodayrecommendListTask();
		runGetAvtivityAndProductsIndexTask() ;
		runGetAdvertiseListTask();
		adapter.notifyDataSetChanged();

	}

	/*获取分类列表*/
	private void runGetTodayrecommendListTask() {
		// The null check stops a second category load while one is pending; getCategorySuccess and
		// the 73 and 138 branches of handler clear the field again.
		if (getCategoryTask == null) {

			String[] par = { "1", "1" };
			getCategoryTask = new GetCategoryTask(mContext, handler);
			getCategoryTask.executeOnExecutor(threadPool, par);
		}
	}
	/*获取广告列表*/
	private void runGetAdvertiseListTask() {
		// Same single-flight guard as the category task; getAdvertisementSuccess clears the field.
		if(getAdvertisementListTask==null){
			getAdvertisementListTask = new GetRoamAdvertisementListTask(mContext, handler);
			getAdvertisementListTask.executeOnExecutor(threadPool,new String[]{""});
		}
	}

	/*获取热卖列表*/
	private void runGetAvtivityAndProductsIndexTask() {
		// Same single-flight guard; getAvtivityAndProductsIndexSuccess clears the field.
		if(getAvtivityAndProductsIndexTask==null){
			getAvtivityAndProductsIndexTask = new GetRoamHotSaleProductsTask(mContext, handler);
			getAvtivityAndProductsIndexTask.executeOnExecutor(threadPool,new String[]{""});
		}
	}



	/**
	 * Parses a JSON text and takes its "category" array as categoryJsonArray; a parse failure is
	 * printed and leaves the previous array in place.
	 */
	private void addAllTypeItem(String list) {
		try {
			JSONObject jsonObj = new JSONObject(list);
			categoryJsonArray = jsonObj.getJSONArray("category");


		} catch (JSONException e) {
			e.printStackTrace();
		}


	}

	/**
	 * Fills the category slot whose view id is ids[i] from categoryJsonArray entry i. An index
	 * past the end of the array throws JSONException, which is caught, so that slot keeps its
	 * layout defaults.
	 */
	private void addOneTypeItem(final int[] ids, int i, View convertView) {

		if (categoryJsonArray.length() > 0) {
		View itemView;
			try {
				JSONObject jsonItem = categoryJsonArray.getJSONObject(i);
				itemView = convertView.findViewById(ids[i]);
				ImageView ivType = (ImageView) itemView.findViewById(R.id.iv_type);
				String categoryImgUrl=jsonItem.getString("ImgUrl");

				// A recycled slot may still hold the previous image; its callback and background
				// are cleared before the new URL is loaded into it.
				Drawable d = ivType.getBackground();

				if (d != null) {
					d.setCallback(null);
					ivType.destroyDrawingCache();
					ivType.setBackgroundDrawable(null);
				}
				ivType.setTag(categoryImgUrl);
				DownloadImageFile downloadImageFile = new DownloadImageFile();
				downloadImageFile.loadimage(ivType, categoryImgUrl, ivType);
				TextView tvTypeText = (TextView) itemView.findViewById(R.id.tv_type_text);
				final String name = jsonItem.getString("Name");
				tvTypeText.setText(name);
				FontUtil.setFont(tvTypeText, mContext, "fonts/zhunyuan.ttf");
				TextView tvContentText = (TextView) itemView.findViewById(R.id.tv_type_des);
				tvContentText.setText(jsonItem.getString("Desc"));
				FontUtil.setFont(tvContentText, mContext, "fonts/xiyuan.ttf");
				// Id arrives as a string; a non-numeric value throws NumberFormatException, which
				// the JSONException catch below does not handle.
				final int id=Integer.parseInt(jsonItem.getString("Id"));
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The first tap clears clickTag, so further taps do nothing until onResume
						// sets it again.
						if(clickTag){
							clickTag=false;
							Intent intent = new Intent(mContext, SortSaleActivity.class);
							intent.putExtra("id", id);
							intent.putExtra("title", name);
							intent.putExtra("isRoamShop", true);
							intent.putExtra("list", list);
							startActivity(intent);
							((Activity) mContext).overridePendingTransition(
									R.anim.slide_right_in, R.anim.slide_left_out);
						}


					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}


		}

	}

	/* JPush 标签初始化 */
	public void initJPush(int storeId) {
		// Registers storeId as the alias and adds it to tagSet, so tags from earlier calls are
		// sent again with the new one.
		JPushInterface.setDebugMode(true);
		tagSet.add(String.valueOf(storeId));
		JPushInterface.setAliasAndTags(getApplicationContext(),
				String.valueOf(storeId), tagSet, mAliasCallback);
	}

	public final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			// Result 0 is only logged. For 6002, the push library's timeout code, the call is
			// repeated with a null alias when the device is connected. Any other code is only
			// logged.
			switch (code) {
				case 0:
					logs = "Set tag and alias success";
					Log.i(TAG, logs);
					break;

				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					Log.i(TAG, logs);
					if (ZteUtil.isConnected(getApplicationContext())) {
						// The retry passes no callback, so its outcome is not reported back here
						// and it is not repeated again.
						JPushInterface.setAliasAndTags(getApplicationContext(),
								null, tags);
					} else {
						Log.i(TAG, "No network");
					}
					break;

				default:
					logs = "Failed with errorCode = " + code;
					Log.i(TAG, logs);
			}
		}
	};

	/**
	 * Routes taps by view id. Product and hot views carry their array index in their tag, set by
	 * the adapter, and that index is parsed back here.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(TAG, "v.getId()=" + v.getId());

			try {
				// The default label sits before later cases; Java matches by value, so its
				// position does not change which branch runs.
				switch (v.getId()) {
					case R.id.ll_back:
						finish();
						break;
					case R.id.img_top:
						// Scrolls both the refresh wrapper and the inner list, so the back-to-top
						// button lands on row 0.
						ll_pullview.scrollTo(0, 0);
						actualListView.setSelection(0);

						break;

					default:
						break;
					case R.id.frame_left:
					case R.id.frame_right:
						// The tag is an index into visibleJsonArray written by addGoodView;
						// onPreview and onShare read pop_index to find the product.
						pop_index = Integer.parseInt(v.getTag().toString());
						onPreview();
						break;
					case R.id.img_left_recommend_share:
					case R.id.img_right_recommend_share:
						pop_index = Integer.parseInt(v.getTag().toString());
						Log.i("zzzz", "pop_index:" + pop_index);
						onShare();
						break;
					case R.id.ll_left_hot:
					case R.id.ll_right_hot_1:
					case R.id.ll_right_hot_2:
					case R.id.ll_right_hot_3:
					case R.id.ll_right_hot_4:
						// The tag is an index into hotJsonArray written by addHotView. Type "2"
						// opens the hot-sale detail with that item's id, and any other type shows
						// the dialog in onShowHot.
						String type=hotJsonArray.getJSONObject(Integer.parseInt(v.getTag().toString())).getString("type");
						if(type.equals("2")){
							Intent intent = new Intent(mContext, SalesBestDoubleActivity.class);

							intent.putExtra("hot_view", hotJsonArray.getJSONObject(Integer.parseInt(v.getTag().toString())).getString("id"));
							intent.putExtra("isHotSale", type);
							startActivity(intent);
							((Activity) mContext).overridePendingTransition(
									R.anim.slide_right_in, R.anim.slide_left_out);
						}
						else{
							onShowHot();
						}
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Created on the main thread while the activity is constructed, so every task result and every
	 * carousel tick is handled on the UI thread, which is also where the shared arrays and views
	 * are touched.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject jsonObject = null;
				// ANIMATION messages carry no obj, so jsonObject stays null for them; the branches
				// that read jsonObject expect a task result with JSON text.
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				Log.i(TAG, "msg.what=" + msg.what);
				switch (msg.what) {

					case 0:
						LoadingDialog.dismissProgressDialog();
						Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
						stopAllTask();
						break;

					// 分享商品成功，msg.obj 为积分
					case 60: {
						// msg.obj has already been parsed as JSON before the switch, so this
						// payload must be JSON text; its string form is passed on as the integral
						// for the share.
						LoadingDialog.dismissProgressDialog();
						String integ = msg.obj.toString();
						shareAppGoods(integ);
					}
					break;

					case 61:
						LoadingDialog.dismissProgressDialog();
						Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
						stopAllTask();
						break;

					// 分类列表
					case 72: {

						LoadingDialog.dismissProgressDialog();

						// The task returns the category response; getCategorySuccess rebuilds
						// lstType and refreshes the list.
						getCategorySuccess(jsonObject);

					}
					break;
					case 73: {
						LoadingDialog.dismissProgressDialog();
						// Clears the task so a later call to runGetTodayrecommendListTask can
						// start a new category load.
						getCategoryTask = null;
					}
					break;

					// 推荐商品
					case 103:
						Log.i("zzzz", "GET_TODAYRECOMMED_SUCCESS");
						LoadingDialog.dismissProgressDialog();
						// Replaces visibleJsonArray with the first page of products.
						getTodayRecommedSuccess(jsonObject);

						break;
					case 104:
						LoadingDialog.dismissProgressDialog();
						// Only clears the task and shows a toast when there is no network;
						// stopAllTask then cancels the remaining tasks.
						getTodayRecommedFailed();
						stopAllTask();

						break;
					case 105:
						LoadingDialog.dismissProgressDialog();
						getTodayRecommedTask = null;
						// The nested try turns any failure while merging this page into a
						// refresh-error toast instead of the generic timeout toast in the outer
						// catch.
						try {

							JSONArray j = jsonObject.getJSONArray("product");

							Log.i(TAG, "REFRESH_TODAYRECOMMED_SUCCESS.length()" + j.length());
							if (j.length() == 0) {
								// An empty page rolls page back so the next request asks for the
								// same number again; for example, if page 3 came back empty, page
								// becomes 2.
								page--;
								Toast.makeText(mContext,
										getString(R.string.addgoods_nomore_goods),
										Toast.LENGTH_SHORT).show();

								ll_pullview.onRefreshComplete();
							} else {
								// Merges the new page into allJsonArray and switches the list over
								// to it.
								handleRefreshStoreProdListRet(j);
							}
						} catch (Exception e) {
							Toast.makeText(mContext,
									getString(R.string.CkGoods_refresh_error),
									Toast.LENGTH_SHORT).show();
							stopAllTask();

						}
						break;
					case 106:
						LoadingDialog.dismissProgressDialog();
						getTodayRecommedTask = null;
						// A failed page load rolls page back in the same way as an empty one.
						page--;
						stopAllTask();
						break;

					case 124: {
						LoadingDialog.dismissProgressDialog();
						addProductsTask = null;
						// Shows the server's Message text for the add-products result.
						Toast.makeText(mContext,
								jsonObject.getString("Message"),
								Toast.LENGTH_SHORT).show();

					}
					break;

					case 138: {
						getCategoryTask = null;
						LoadingDialog.dismissProgressDialog();
						// Category failure: clears the task, shows the timeout toast and stops all
						// loading.
						Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
						stopAllTask();

					}
					break;

					case 155:
						LoadingDialog.dismissProgressDialog();
						stopAllTask();
						break;

					// 热卖列表
					case 162:
						Log.i(TAG, "GetAvtivityAndProducts_SUCCESS");
						LoadingDialog.dismissProgressDialog();
						// Stores the hot-sale array; getCount turns its length into blocks of
						// five.
						getAvtivityAndProductsIndexSuccess(jsonObject);

						break;
					case 163:
						LoadingDialog.dismissProgressDialog();
						break;

					// 广告列表
					case 168:
						LoadingDialog.dismissProgressDialog();
						// Builds the carousel and starts its timer.
						getAdvertisementSuccess(jsonObject);

						break;

					case ANIMATION:
					{
						// Advances one page per tick and wraps to 0. With mpage 3, curPageIndex
						// goes 0, 1, 2, 0. The tick then queues the next one 4000 ms later, for as
						// long as startAnimation stays true.
						if(startAnimation){
							Log.i(TAG,"handler-curPageIndex1="+curPageIndex+",mpage="+mpage);
							if(curPageIndex+1<mpage){
								curPageIndex=curPageIndex+1;
							}else{
								curPageIndex=0;
							}
							recommendView.guidePages.setCurrentItem(curPageIndex);
							handler.sendEmptyMessageDelayed(ANIMATION, ANIMATION_MAGIN_TIME);
						}
					}
					break;
				}

			} catch (JSONException e) {
				// Any JSONException, from the parse above or thrown out of a success method, is
				// treated as a timeout: the progress dialog closes, a toast appears and all tasks
				// are stopped.
				e.printStackTrace();
				LoadingDialog.dismissProgressDialog();
				Toast.makeText(mContext, getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();

			}
		}
	};



	/**
	 * Shares the product at pop_index without an integral value.
	 */
	public void onShare() {

		shareAppGoods();

	}
	/* Hot+ */
	public void onShowHot() {
		// Confirmation dialog for a hot block that is not of type "2": the positive button closes
		// it and opens LoginActivity, and the negative button only cancels it.
		final CommonTipDialog mDialog =new CommonTipDialog(mContext);
		mDialog.setPositiveBtnStr(mContext.getString(R.string.dialog_ok_roam));
		mDialog.setNegativeBtnStr(mContext.getString(R.string.dialog_cancel_roam));
		mDialog.setContainHeadVisi( View.GONE);
		mDialog.setOneContentViewVisi( View.VISIBLE);
		mDialog.setOneContentViewText(mContext.getString(R.string.Hot_roam));
		mDialog.setPositiveBtnListener(new View.OnClickListener() {

			public void onClick(View v) {
				mDialog.dismiss();
				Intent intent = new Intent(RoamActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		mDialog.setNegativeBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
		mDialog.show();
	}


	/* APP内分享 */
	private void shareAppGoods() {
		try {
			// Each key read below must exist, since getString throws and the catch abandons the
			// whole share; the values of "url" and the local storeId are never used in the share
			// text.
			JSONObject json = visibleJsonArray.getJSONObject(pop_index);

			String rebates = json.getString("rebates");
			String id = json.getString("id");
			String productName = json.getString("productName");
			String productImage = json.getString("productImage");
			String url = json.getString("url");
			String previewUrl = json.getString("previewUrl");
			String productPrice = json.getString("productPrice");
			String storeId = "137";

			// Keeps previewUrl up to and including its last '/' and appends a fixed page name plus
			// ".html"; for example "h/p/a.html" becomes "h/p/" followed by that name. Without any
			// '/', lastIndexOf gives -1 and only the fixed name remains.
			String realurl = previewUrl.substring(0,
					previewUrl.lastIndexOf("/") + 1) + "137"
					+ ".html";

			// The share platform view requires a listener; this one does nothing with the button
			// index.
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

				@Override
				public void onClick(int itembtn) {
				}
			};
			// Title is the product name, a price label and the price; flag true makes
			// setshareParam use the standard share message as the body text.
			OnekeyShare oks = setshareParam(productName + " "
					+ getString(R.string.MyShopActivity_price)
					+ productPrice, productImage, realurl,
					shareDialogOnClickListener, true, String.valueOf(storeId),
					id, rebates, null);

			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			// 设置分享对话框按钮
			setShareFrameBtnVisibility(oks, false, false, false, false);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void shareAppGoods(String integ) {
		try {
			// Same steps as the other shareAppGoods, but the store id comes from the item's
			// "storeid" key and the integral from handler message 60 is attached to the share.
			JSONObject json = visibleJsonArray.getJSONObject(pop_index);

			String rebates = json.getString("rebates");
			String id = json.getString("id");
			String productName = json.getString("productName");
			String productImage = json.getString("productImage");
			String url = json.getString("url");
			String previewUrl = json.getString("previewUrl");
			String productPrice = json.getString("productPrice");
			String storeId =json.getString("storeid");

			String realurl = previewUrl.substring(0,
					previewUrl.lastIndexOf("/") + 1) + "137"
					+ ".html";



			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

				@Override
				public void onClick(int itembtn) {
				}
			};
			OnekeyShare oks = setshareParam(productName + " "
					+ getString(R.string.MyShopActivity_price)
					+ productPrice, productImage, realurl,
					shareDialogOnClickListener, true, String.valueOf(storeId),
					id, rebates, integ);
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			// 设置分享对话框按钮
			setShareFrameBtnVisibility(oks, false, false, false, false);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/* 设置分享参数 */
	public OnekeyShare setshareParam(String info, String img, String url,
									 final MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener,
									 boolean flag, String sid, String pid, String rebates, String integ) {
		// Fills every share field from the arguments and returns the configured object without
		// showing it; setShareFrameBtnVisibility shows it afterwards.
		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActvity(mContext);
		oks.setShareDialogOnClickListener(shareDialogOnClickListener);
		oks.setShowShareCredit(false);
		oks.setNotification(R.drawable.ic_launcher,
				getResources().getString(R.string.app_name));
		oks.setTitle(info);
		oks.setTitleUrl(url);
		// When flag is true the body is the standard share message plus the url; otherwise it is
		// info plus the url.
		if (flag)
			oks.setText(getString(R.string.MyShopActivity_share_msg) + " "
					+ url);
		else
			oks.setText(info + " " + url);
		oks.setFlag(flag);
		// Null, empty or ".gif" image URLs fall back to the launcher icon under
		// Contents.url_image.
		if ((img == null) || TextUtils.isEmpty(img) || img.endsWith(".gif"))
			oks.setImageUrl(Contents.url_image + "images/ic_launcher.png");
		else
			oks.setImageUrl(img);
		oks.setUrl(url);
		oks.setSite(getResources().getString(R.string.app_name));

		oks.setSiteUrl(url);
		oks.setComment(getString(R.string.MyShopActivity_share_des));

		oks.setProductId(pid);
		oks.setStoreId(sid);
		// 启动分享菜单时是否启动动画
		oks.setSilent(false);
		// The caller name is set only when a product id is present, so shares without a product
		// skip the per-button share handling.
		if ((pid != null) && !pid.equals("")) {
			// 启动每个分享按钮的分享
			oks.setCaller("shareAppGoods");
		}
		// 获取分享返积分消息从主界面
		oks.setRebate(rebates);
		// Null for shares started from onShare; shares started by handler message 60 carry the
		// value from that message.
		oks.setIntegral(integ);


		// 获取分享消息自定义回调
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

		return oks;
	}
	/* 设置分享菜单功能按钮是否显示 */
	public void setShareFrameBtnVisibility(OnekeyShare oks,
										   boolean isBtnCopyInfoHidden, boolean isBtnPreHidden,
										   boolean isBtnEditHidden, boolean isBtnDelHidden) {
		// Applies the four hide flags, then shows the dialog; both callers in this class pass
		// false for all four, so every button stays visible.
		oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
		oks.setBtnPreHidden(isBtnPreHidden);
		oks.setBtnEditHidden(isBtnEditHidden);
		oks.setBtnDelHidden(isBtnDelHidden);

		oks.show(mContext);
	}

	public void onPreview() {
		try {
			// pop_index was set by clickListener from the tapped frame's tag.
			Log.i(TAG, "pop_index=" + pop_index);
			Intent intent = new Intent(mContext, GoodsDetailActivity.class);
			// Opens the detail page for the product's "id"; a bad index or missing key is caught
			// and the tap does nothing.
			intent.putExtra("id", visibleJsonArray.getJSONObject(pop_index).getString("id"));
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新界面
	 */
	public void resumeView() {
		Log.i(TAG, "resumeView");
		// Loads again only when nothing has been accumulated; runGetTodayRecommedTask then uses
		// the current page.
		if (allJsonArray == null || allJsonArray.length() == 0) {
			runGetTodayRecommedTask(true);
		}

	}
	private void getCategorySuccess(JSONObject jsonObject) throws JSONException {

		// Cleared first so a new category load can start even if the branch below throws.
		getCategoryTask = null;

		// Success needs ResultCode "1000" and a Data value that is neither the text "null" nor
		// empty; anything else shows the server Message instead.
		if (jsonObject.getString("ResultCode").equals("1000")
				&& !jsonObject.getString("Data").equalsIgnoreCase("null")
				&& jsonObject.getString("Data").length() > 0) {
			// The whole category response text is kept and passed to SortSaleActivity as
			// "list".
			list=jsonObject.toString();
			categoryJsonArray = jsonObject.getJSONArray("Data");
			// getItemType has to run before notifyDataSetChanged, because getCount adds
			// lstType.size() to the row total.
			getItemType();
			Log.i(TAG, "categoryJsonArray:"+categoryJsonArray.length());
			Log.i(TAG, "categoryJsonArray all data="+categoryJsonArray.toString());
			adapter.notifyDataSetChanged();

		} else {
			Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT)
					.show();
			ll_pullview.onRefreshComplete();
		}

	}
	private void getAvtivityAndProductsIndexSuccess(JSONObject jsonObject) throws JSONException {

		// Cleared first so runGetAvtivityAndProductsIndexTask can start again later.
		getAvtivityAndProductsIndexTask = null;

		if (jsonObject.getString("ResultCode").equals("1000")
				&& !jsonObject.getString("Data").equalsIgnoreCase("null")
				&& jsonObject.getString("Data").length() > 0) {

			try {
				// Replacing this array changes hCount on the next getCount: for example, 12 items
				// make 3 blocks.
				hotJsonArray = jsonObject.getJSONArray("Data");
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}

		} else {
			Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT)
					.show();
			ll_pullview.onRefreshComplete();
		}

	}
	/**
	 * Pairs categories into rows: even indexes open a new RecommendInfo as its left half, and odd
	 * indexes fill the right half and add the row. With 5 categories, indexes 0 and 1 form row
	 * one, 2 and 3 form row two, and index 4 forms row three with rightId -1.
	 */
	private void getItemType(){
		RecommendInfo itemRec=null;
		try {
			// Clearing the list first means an empty category array leaves no category rows at
			// all.
			if(lstType.size()!=0){
				lstType.clear();
			}
			for(int i=0;i<categoryJsonArray.length();i++){

				JSONObject jsonItem = categoryJsonArray.getJSONObject(i);
				String img=jsonItem.getString("ImgUrl");
				String name = jsonItem.getString("Name");
				String content=jsonItem.getString("Desc");
				int id=Integer.parseInt(jsonItem.getString("Id"));
				if(i%2==0){
					itemRec=new RecommendInfo();
					itemRec.leftId=id;
					itemRec.imgLeft=img;
					itemRec.leftTypeText=name;
					itemRec.leftTypeDes=content;
					// The last category of an odd-sized array has no partner; the empty right half
					// and rightId -1 tell addTypeItemView to hide ll_right.
					if((i+1)==categoryJsonArray.length()){
						itemRec.rightId=-1;
						itemRec.imgRight="";
						itemRec.rightTypeText="";
						itemRec.rightTypeDes="";
						lstType.add(itemRec);
					}
				}else{
					itemRec.rightId=id;
					itemRec.imgRight=img;
					itemRec.rightTypeText=name;
					itemRec.rightTypeDes=content;
					lstType.add(itemRec);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Cancels the recommend, category and add-products tasks with interruption, then shuts down
	 * the pool and drops the reference; the advertisement and hot-sale tasks are left running.
	 */
	private void stopAllTask() {
		if (getTodayRecommedTask != null) {
			getTodayRecommedTask.cancel(true);
			getTodayRecommedTask = null;
		}

		if (getCategoryTask!=null){
			getCategoryTask.cancel(true);
			getCategoryTask= null;
		}if (addProductsTask!=null){
			addProductsTask.cancel(true);
			addProductsTask= null;
		}

		// After shutdown the pool accepts no new work; with the field set to null, the guard in
		// onDestroy skips it.
		if (threadPool != null && !threadPool.isShutdown()) {
			threadPool.shutdown();
			threadPool = null;
		}
	}

	private void getTodayRecommedFailed() throws JSONException {

		getTodayRecommedTask = null;
		// The timeout toast appears only when no network is active; other failures stay silent.
		if (!HttpUtil.isNetworkActive(mContext)) {
			Toast.makeText(mContext,	getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
		}
	}


	private void getAdvertisementSuccess(JSONObject value) throws JSONException {
		// Cleared first so runGetAdvertiseListTask can start again.
		getAdvertisementListTask = null;

		if (value.getString("ResultCode").equals("1000")
				&& !value.getString("Data").equalsIgnoreCase("null")
				&& value.getString("Data").length() > 0) {
			actJsonArray = value.getJSONArray("Data");
			// A successful ad load also resets page to 1.
			page = 1;
			Log.i(TAG, " actJsonArray.length()=" + actJsonArray.length());
			// initViewPage builds into recommendView, whose views come from addActivitiesView, so
			// row 0 must already have been bound once.
			initViewPage();
			addListview();
			if(actJsonArray.length()>0){
				startAnimation=true;
				curPageIndex=0;
				// The hasMessages check keeps a single tick chain; two chains would each
				// reschedule themselves and the carousel would advance twice per interval.
				if (!handler.hasMessages(ANIMATION))
				{
					handler.sendEmptyMessageDelayed(ANIMATION,ANIMATION_MAGIN_TIME);
				}
			}

		} else {
			Toast.makeText(mContext, value.getString("Message"),
					Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}

	private void getTodayRecommedSuccess(JSONObject jsonObject)
			throws JSONException {
		Log.i("zzzz", " jsonObject:" + jsonObject.toString());
		// Cleared first so runGetTodayRecommedTask is not blocked by a stale reference.
		getTodayRecommedTask = null;

		if (jsonObject.getString("ResultCode").equals("1000")
				&& !jsonObject.getString("Data").equalsIgnoreCase("null")
				&& jsonObject.getString("Data").length() > 0) {
			page = 1;
			// allJsonArray starts out empty here and is filled only by
			// handleRefreshStoreProdListRet, so the product rows come from the server's Data array
			// for now.
			allJsonArray = new JSONArray();
			visibleJsonArray = new JSONArray();

			visibleJsonArray = jsonObject.getJSONArray("Data");
			addListview();

		} else {
			Toast.makeText(mContext, jsonObject.getString("Message"),
					Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}

	}

	/**
	 * 显示推荐广告页
	 *
	 * @throws JSONException
	 */
	private void initViewPage() throws JSONException {

		// Rebuilds the indicator dots and pages from scratch each time; the old dots are removed
		// first so repeated calls do not pile them up.
		if(recommendView.viewGroup.getChildCount()>0){
			recommendView.viewGroup.removeAllViews();
		}

		int i;
		if (actJsonArray != null && actJsonArray.length() > 0) {
			// mpage is set only when ads exist; with an empty actJsonArray the carousel keeps its
			// earlier pages and count.
			mpage=actJsonArray.length();
			Log.i(TAG," initViewPage="+mpage);
			//设置页下标
			imageViews = new ImageView[mpage];
			// Each dot is 6 by 6 pixels with 5 pixels of space on each side.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(6, 6);
			layoutParams.setMargins(5, 0, 5, 0);
			for (i = 0; i < mpage; i++) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(layoutParams);
				imageViews[i] = imageView;
				// Dot 0 gets no background here; onPageSelected(defpagenum) below paints the
				// selected dot.
				if (i != 0) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
				recommendView.viewGroup.addView(imageViews[i]);
			}

			//循环将需要显示的page添加到viewPage布局
			pageViews = new ArrayList<View>();
			for (i = 0; i < mpage; i++) {
				final JSONObject json= actJsonArray.getJSONObject(i);
				String productImage = json.getString("activityImage");
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.view_page_recomend, null);
				// Loads each page image with the 640 by 320 size given to DownloadImageFile.
				DownloadImageFile downloadImageFile = new DownloadImageFile(640, 320);
				downloadImageFile.reflash_tag = false;
				// The view's tag is set to the image URL before the load starts.
				view.setTag(productImage);
				downloadImageFile.loadimage(view, productImage, null);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						int vId = v.getId();
						Log.i(TAG, " imgpage-onClick");
						try {
							// secondType picks the target: "0" opens the web page with preview and
							// share extras, "1" opens the hot-sale detail with productID and type
							// "2", "2" does nothing, and "3" opens the product detail.
							String type=json.getString("secondType");
							//跳转web
							if(type.equals("0")){
								Intent intent = new Intent(mContext, WebActivity.class);
								intent.putExtra("url", json.getString("activityUrl"));
								intent.putExtra("preview_url",json.getString("activityUrl"));
								intent.putExtra("preview",true);
								intent.putExtra("sharenews",true);
								startActivity(intent);
							}
							//跳转Hot
							else if(type.equals("1")){
								Intent intent = new Intent(mContext, SalesBestDoubleActivity.class);

								intent.putExtra("hot_view", json.getString("productID"));
								intent.putExtra("isHotSale", "2");
								startActivity(intent);
								((Activity) mContext).overridePendingTransition(
										R.anim.slide_right_in, R.anim.slide_left_out);
							}
							//跳转分类
							else if(type.equals("2")){

							}
							//跳转商品详细
							else if(type.equals("3")){
								Intent intent = new Intent(mContext, GoodsDetailActivity.class);
								intent.putExtra("id", json.getString("productID"));
								startActivity(intent);
								((Activity) mContext).overridePendingTransition(
										R.anim.slide_right_in, R.anim.slide_left_out);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				pageViews.add(view);
			}

			// The adapter reports mpage + 1 pages; the extra last page is what lets the carousel
			// wrap.
			recommendView.guidePages.setAdapter(new GuidePageAdapter(pageViews));
			guidePageChangeListener = new GuidePageChangeListener(imageViews);
			recommendView.guidePages.setOnPageChangeListener(guidePageChangeListener);
			// Called directly so the dots are painted for the starting page at once, before any
			// swipe.
			guidePageChangeListener.onPageSelected(defpagenum);
			recommendView.guidePages.setCurrentItem(defpagenum);
			Log.i(TAG," mpage="+mpage);
		}
	}

	private void handleRefreshStoreProdListRet(JSONArray j) throws JSONException {

		// Appends only items not already present, then makes allJsonArray the list's source.
		if (j.length() > 0) {
			int index = allJsonArray.length();
			for (int i = 0; i < j.length(); i++) {
				// An item is skipped when its JSON text already occurs inside the serialized
				// allJsonArray, so a product repeated across pages appears once.
				if (!allJsonArray.toString().contains(j.get(i).toString())) {
					allJsonArray.put(index, j.get(i));
					index++;
				}
			}

			// Both fields now refer to the same array, so later merges show up in the list right
			// away.
			visibleJsonArray = allJsonArray;
			adapter.notifyDataSetChanged();
			ll_pullview.onRefreshComplete();
		}

	}

	/**
	 * 获取推荐商品.
	 *
	 * @param show
	 *            the show
	 */
	private void runGetTodayRecommedTask(boolean show) {
		//show: true 获取推荐商品填充ListView; false 启动推荐广告页动画
		if (show) {
			// Unlike the other loaders this has no null guard, so each call starts a new task for
			// the current page.
			getTodayRecommedTask = new GetRoamRecommedTask(mContext, handler);
			String[] par = { String.valueOf(page) };
			getTodayRecommedTask.executeOnExecutor(threadPool, par);
		}else{
			// With show false no request is made and only the carousel timer starts.
			StartAnimation();
		}
	}

	public void addListview() {
		// Refreshes the rows and resets the refresh widget; ad and recommend successes call it
		// after storing their arrays.
		adapter.notifyDataSetChanged();

		ll_pullview.onRefreshComplete();
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String addid;
		Log.i(TAG, " requestCode=" + requestCode + ",resultCode=" + resultCode
				+ ",data=" + data);

		switch (requestCode) {

			case RESULT_ADD_GOODS:

				// Only the add-goods request code with RESULT_OK and a non-null intent is
				// examined.
				if (resultCode == Activity.RESULT_OK && data != null) {
					addid = data.getStringExtra("add_goods_id");
					if (addid != null) {
						// The parsed number is discarded; a non-numeric id throws
						// NumberFormatException out of this method.
						Integer.parseInt(addid);
					}
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * getCount fills hCount, gCount and mCount, and getView reads them to map positions to
	 * sections, so both rely on ListView calling getCount after each notifyDataSetChanged before
	 * it binds rows.
	 */
	private class MyListAdapter extends BaseAdapter {
		private int mCount = 0;
		private int hCount = 0;
		private int gCount = 0;
		private int styleCount = 0;

		@Override
		public int getCount() {

			// Rows = ceil(products / 2) + ceil(hot items / 5) + category pairs + 1 carousel row.
			// For example, 7 products, 6 hot items and 3 category pairs give 4 + 2 + 3 + 1 = 10.
			mCount = 0;
			if (visibleJsonArray.length() % 2 == 0) {
				gCount = visibleJsonArray.length() / 2;
			} else {
				gCount = visibleJsonArray.length() / 2 + 1;
			}
			mCount += gCount;
			if (hotJsonArray.length() % 5 == 0) {
				hCount = hotJsonArray.length() / 5;
			} else {
				hCount = hotJsonArray.length() / 5 + 1;
			}

			mCount += hCount;

			mCount+=lstType.size();
			// 顶部广告页
			mCount+=1;


			return mCount;
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				// Indexes visibleJsonArray directly by list position; a position past its end
				// throws JSONException, which is caught, and null is returned.
				jsonObject = visibleJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 顺序：广告页、热卖、推荐商品、分类
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// With hCount 2 and gCount 4: position 0 is the carousel; 1 and 2 are hot blocks 0 and
			// 1; 3 to 6 are product pairs starting at items 0, 2, 4 and 6; from 7 up to mCount are
			// category rows.
			if (position == 0) {
				convertView =addActivitiesView(convertView);
				try {
					if (actJsonArray.length() > 0) {
						// Each time row 0 is bound, the carousel pages and dots are rebuilt from
						// actJsonArray.
						initViewPage();
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			} else if (position < hCount + 1) {
				convertView = addHotView(position - 1, convertView);


			} else if (position < hCount + 1 + gCount) {
				convertView = addGoodView((position - 1 - hCount) * 2, convertView);
			} else if (position< mCount) {
				convertView = addTypeItemView(position, convertView);
			}
			return convertView;
		}

		private View addTypeItem(View convertView){
			// Inflates a grid of eight fixed category slots and fills each slot from
			// categoryJsonArray by its index.
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_TYPE)) {

				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_recommend_type, null);
				FontUtil.setFont(convertView.findViewById(R.id.tv_title), mContext, "fonts/zhunyuan.ttf");
				final int[] ids={R.id.recommed_type_1,R.id.recommed_type_2,R.id.recommed_type_3
						,R.id.recommed_type_4,R.id.recommed_type_5,R.id.recommed_type_6
						,R.id.recommed_type_7,R.id.recommed_type_8};
					for(int i=0;i<8;i++){
						addOneTypeItem(ids,i,convertView);
					}
				ItemTag tag=new ItemTag();
				tag.type=ItemType.TYPE_RECOMMEND_TYPE;

				// The tag is set only when categories exist, so a view made before any data
				// arrives fails isTypeCorrect and is inflated again next time.
				if(categoryJsonArray.length()>0){
					convertView.setTag(tag);
				}
			}
			return  convertView;
		}

		/**
		 * Row p shows hot items p*5 to p*5+4, the first large on the left and the rest in four
		 * smaller slots. With 7 items, row 1 shows item 5 on the left and item 6 in slot 1, and
		 * slots 2 to 4 are hidden because 7, 8 and 9 are not less than 7.
		 */
		private View addHotView(int position, View convertView) {
			ItemTag tag;
			HotItemView itemView;
			if(convertView==null || !isTypeCorrect(convertView,ItemType.TYPE_RECOMMEND_HOT)){
				itemView=new HotItemView();
				convertView=LayoutInflater.from(mContext).inflate(R.layout.item_hot_view,null);
				itemView.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
				itemView.img_left_hot=(ImageView)convertView.findViewById(R.id.img_left_hot);
				itemView.img_right_hot_1=(ImageView)convertView.findViewById(R.id.img_right_hot_1);
				itemView.img_right_hot_2=(ImageView)convertView.findViewById(R.id.img_right_hot_2);
				itemView.img_right_hot_3=(ImageView)convertView.findViewById(R.id.img_right_hot_3);
				itemView.img_right_hot_4=(ImageView)convertView.findViewById(R.id.img_right_hot_4);
				itemView.frame_left_hot=(FrameLayout)convertView.findViewById(R.id.ll_left_hot);
				itemView.frame_right_hot_1=(FrameLayout)convertView.findViewById(R.id.ll_right_hot_1);
				itemView.frame_right_hot_2=(FrameLayout)convertView.findViewById(R.id.ll_right_hot_2);
				itemView.frame_right_hot_3=(FrameLayout)convertView.findViewById(R.id.ll_right_hot_3);
				itemView.frame_right_hot_4=(FrameLayout)convertView.findViewById(R.id.ll_right_hot_4);
				itemView.linear_right_hot_234=(LinearLayout)convertView.findViewById(R.id.ll_right_hot234);

				tag=new ItemTag();
				tag.type=ItemType.TYPE_RECOMMEND_HOT;
				tag.itemHot=itemView;
				convertView.setTag(tag);
			}else{
				tag = (ItemTag) convertView.getTag();
				itemView=tag.itemHot;
			}

			// The section title appears only on the first hot row.
			if(position==0){
				itemView.tv_title.setVisibility(View.VISIBLE);
			}else{
				itemView.tv_title.setVisibility(View.GONE);
			}

			try {
				FontUtil.setFont(itemView.tv_title, mContext, "fonts/zhunyuan.ttf");
				// The left item always exists, since ceil division in getCount creates row p only
				// when p*5 is less than the length.
				String productImage = hotJsonArray.getJSONObject(position*5).getString("activityImage");
				Drawable d = itemView.img_left_hot.getBackground();
				if (d != null) {
					d.setCallback(null);
					itemView.img_left_hot.destroyDrawingCache();
					itemView.img_left_hot.setBackgroundDrawable(null);
				}
				itemView.img_left_hot.setTag(productImage);
				DownloadImageFile downloadImageFile = new DownloadImageFile();
				////圆角
				downloadImageFile.rectangle_tag = true;
				downloadImageFile.pixels = 25;
				downloadImageFile.loadimage(itemView.img_left_hot, productImage, itemView.img_left_hot);
				// Frame tags hold hotJsonArray indexes, which clickListener parses to find the
				// tapped item.
				itemView.frame_left_hot.setTag(position*5);
				itemView.frame_left_hot.setOnClickListener(clickListener);

				// Each right slot is shown only when its index is inside the array; a hidden slot
				// keeps whatever tag and listener it had before.
				if(position*5+1<hotJsonArray.length()){
					itemView.img_right_hot_1.setVisibility(View.VISIBLE);
					productImage = hotJsonArray.getJSONObject(position*5+1).getString("activityImage");
					d = itemView.img_right_hot_1.getBackground();
					if (d != null) {
						d.setCallback(null);
						itemView.img_right_hot_1.destroyDrawingCache();
						itemView.img_right_hot_1.setBackgroundDrawable(null);
					}
					itemView.img_right_hot_1.setTag(productImage);
					DownloadImageFile downloadImageFile1 = new DownloadImageFile();
					////圆角
					downloadImageFile1.rectangle_tag = true;
					downloadImageFile1.pixels = 25;
					downloadImageFile1.loadimage(itemView.img_right_hot_1, productImage, itemView.img_right_hot_1);
					itemView.frame_right_hot_1.setTag(position*5+1);
					itemView.frame_right_hot_1.setOnClickListener(clickListener);
				}else{
					itemView.img_right_hot_1.setVisibility(View.GONE);
				}
				if(position*5+2<hotJsonArray.length()){
					itemView.img_right_hot_2.setVisibility(View.VISIBLE);
					productImage = hotJsonArray.getJSONObject(position*5+2).getString("activityImage");
					d = itemView.img_right_hot_2.getBackground();
					if (d != null) {
						d.setCallback(null);
						itemView.img_right_hot_2.destroyDrawingCache();
						itemView.img_right_hot_2.setBackgroundDrawable(null);
					}
					itemView.img_right_hot_2.setTag(productImage);
					DownloadImageFile downloadImageFile1 = new DownloadImageFile();
					////圆角
					downloadImageFile1.rectangle_tag = true;
					downloadImageFile1.pixels = 25;
					downloadImageFile1.loadimage(itemView.img_right_hot_2, productImage, itemView.img_right_hot_2);
					itemView.frame_right_hot_2.setTag(position*5+2);
					itemView.frame_right_hot_2.setOnClickListener(clickListener);
				}else{
					itemView.img_right_hot_2.setVisibility(View.GONE);
				}
				if(position*5+3<hotJsonArray.length()){
					itemView.img_right_hot_3.setVisibility(View.VISIBLE);
					productImage = hotJsonArray.getJSONObject(position*5+3).getString("activityImage");
					d = itemView.img_right_hot_3.getBackground();
					if (d != null) {
						d.setCallback(null);
						itemView.img_right_hot_3.destroyDrawingCache();
						itemView.img_right_hot_3.setBackgroundDrawable(null);
					}
					itemView.img_right_hot_3.setTag(productImage);
					DownloadImageFile downloadImageFile1 = new DownloadImageFile();
					////圆角
					downloadImageFile1.rectangle_tag = true;
					downloadImageFile1.pixels = 25;
					downloadImageFile1.loadimage(itemView.img_right_hot_3, productImage, itemView.img_right_hot_3);
					itemView.frame_right_hot_3.setTag(position*5+3);
					itemView.frame_right_hot_3.setOnClickListener(clickListener);
				}else{
					itemView.img_right_hot_3.setVisibility(View.GONE);
				}
				if(position*5+4<hotJsonArray.length()){
					itemView.img_right_hot_4.setVisibility(View.VISIBLE);
					productImage = hotJsonArray.getJSONObject(position*5+4).getString("activityImage");
					d = itemView.img_right_hot_4.getBackground();
					if (d != null) {
						d.setCallback(null);
						itemView.img_right_hot_4.destroyDrawingCache();
						itemView.img_right_hot_4.setBackgroundDrawable(null);
					}
					itemView.img_right_hot_4.setTag(productImage);
					DownloadImageFile downloadImageFile1 = new DownloadImageFile();
					////圆角
					downloadImageFile1.rectangle_tag = true;
					downloadImageFile1.pixels = 25;
					downloadImageFile1.loadimage(itemView.img_right_hot_4, productImage, itemView.img_right_hot_4);
					itemView.frame_right_hot_4.setTag(position*5+4);
					itemView.frame_right_hot_4.setOnClickListener(clickListener);
				}else{
					itemView.img_right_hot_4.setVisibility(View.GONE);
				}

			}catch (JSONException e){
				e.printStackTrace();
			}

			return convertView;
		}

		private View addTypeItemView(int position, View convertView) {
			ItemTag tag;
			ItemRecommendView itemView;
			// Row views for category pairs are cached through an ItemTag that holds their
			// ItemRecommendView, so a recycled row skips the findViewById calls.
			if (convertView==null||!isTypeCorrect(convertView,ItemType.TYPE_RECOMMEND_TYPE_NEW)){
				itemView = new ItemRecommendView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_type_new, null);
			itemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			itemView.ll_left = (LinearLayout) convertView.findViewById(R.id.ll_left);
			itemView.iv_left_type = (ImageView) convertView.findViewById(R.id.iv_left_type);
			itemView.tv_left_type_text = (TextView) convertView.findViewById(R.id.tv_left_type_text);
			itemView.tv_left_type_des = (TextView) convertView.findViewById(R.id.tv_left_type_des);
			itemView.ll_right = (LinearLayout) convertView.findViewById(R.id.ll_right);
			itemView.iv_right_type = (ImageView) convertView.findViewById(R.id.iv_right_type);
			itemView.tv_right_type_text = (TextView) convertView.findViewById(R.id.tv_right_type_text);
			itemView.tv_right_type_des = (TextView) convertView.findViewById(R.id.tv_right_type_des);
				tag=new ItemTag();
				tag.type=ItemType.TYPE_RECOMMEND_TYPE_NEW;
				tag.itemType=itemView;
				convertView.setTag(tag);
			}
			else {
				tag = (ItemTag) convertView.getTag();
				itemView=tag.itemType;
			}

			// The title appears only on the first category row, which sits right after the
			// carousel, hot and product rows.
			if(position==hCount+1 + gCount){
				itemView.tv_title.setVisibility(View.VISIBLE);
			}else{
				itemView.tv_title.setVisibility(View.GONE);
			}
			FontUtil.setFont(itemView.tv_title, mContext, "fonts/zhunyuan.ttf");
			FontUtil.setFont(itemView.tv_left_type_text, mContext, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_left_type_des, mContext, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_right_type_text, mContext, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_right_type_des, mContext, "fonts/xiyuan.ttf");
			// Converts the list position to a lstType index; with hCount 2 and gCount 4, position
			// 7 maps to 7 - 2 - 1 - 4 = 0.
			RecommendInfo recInfo=lstType.get(position - hCount-1-gCount);
			// Copied into final locals so the click listeners keep this row's values even after
			// the view is reused for another row.
			final int leftId=recInfo.leftId;
			final String leftTypeText=recInfo.leftTypeText;
			final int rightId=recInfo.rightId;
			final String rightTypeText=recInfo.rightTypeText;
			Drawable d=itemView.iv_left_type.getBackground();
			if(d!=null){
				d.setCallback(null);
				itemView.iv_left_type.destroyDrawingCache();
				itemView.iv_left_type.setBackgroundDrawable(null);
			}
			itemView.iv_left_type.setTag(recInfo.imgLeft);
			DownloadImageFile downloadImageFile=new DownloadImageFile();
			////圆角
			downloadImageFile.rectangle_tag=true;
			downloadImageFile.pixels=16;
			downloadImageFile.loadimage(itemView.iv_left_type,recInfo.imgLeft,itemView.iv_left_type);
			itemView.tv_left_type_text.setText(recInfo.leftTypeText);
			itemView.tv_left_type_des.setText(recInfo.leftTypeDes);
			itemView.ll_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SortSaleActivity.class);
					intent.putExtra("id", leftId);
					intent.putExtra("title", leftTypeText);
					intent.putExtra("isRoamShop", true);
					intent.putExtra("list", list);
					startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.slide_right_in, R.anim.slide_left_out);
				}
			});
			// A rightId of -1 marks the odd last category, so the right half is hidden.
			if(recInfo.rightId==-1){
				itemView.ll_right.setVisibility(View.GONE);
			}else{
				itemView.ll_right.setVisibility(View.VISIBLE);
				d=itemView.iv_right_type.getBackground();
				if(d!=null){
					d.setCallback(null);
					itemView.iv_right_type.destroyDrawingCache();
					itemView.iv_right_type.setBackgroundDrawable(null);
				}
				itemView.iv_right_type.setTag(recInfo.imgRight);
				DownloadImageFile downloadImageFile1=new DownloadImageFile();
				////圆角
				downloadImageFile1.rectangle_tag=true;
				downloadImageFile1.pixels=16;
				downloadImageFile1.loadimage(itemView.iv_right_type,recInfo.imgRight,itemView.iv_right_type);
				itemView.tv_right_type_text.setText(recInfo.rightTypeText);
				itemView.tv_right_type_des.setText(recInfo.rightTypeDes);
				itemView.ll_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, SortSaleActivity.class);
						intent.putExtra("id", rightId);
						intent.putExtra("title", rightTypeText);
						intent.putExtra("isRoamShop", true);
						intent.putExtra("list", list);
						startActivity(intent);
						((Activity) mContext).overridePendingTransition(
								R.anim.slide_right_in, R.anim.slide_left_out);
					}
				});
			}

			return convertView;
		}

		private View addBottomBlankItem(View convertView) {
			// A spacer as tall as the measured bottom bar; before layout the measured height is 0.
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_BLANK)) {
				convertView = new View(mContext);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						viewBottom.getMeasuredHeight());
				convertView.setLayoutParams(params);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_BLANK;
				convertView.setTag(tag);
			}
			return convertView;
		}

		private View addTopBlankItem(View convertView) {
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_BLANK)) {
				convertView = new View(mContext);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (viewTop.getMeasuredHeight() * 0.6));
				convertView.setLayoutParams(params);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_BLANK;
				convertView.setTag(tag);
			}
			return convertView;
		}

		private View addActivitiesView(View convertView) {
			// Stores the pager and dot container in the shared recommendView, which initViewPage
			// and the ANIMATION tick use, so this row has to exist before the carousel can be
			// built.
			if (convertView == null
					|| !isTypeCorrect(convertView, ItemType.TYPE_ACTIVITIES)) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.view_recommend, null);
				recommendView.guidePages=(MyViewPager) convertView.findViewById(R.id.guidePages);
				recommendView.viewGroup=(LinearLayout) convertView.findViewById(R.id.viewGroup);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_ACTIVITIES;
				convertView.setTag(tag);
			}
			return convertView;
		}

		/**
		 * position is an index into visibleJsonArray, already doubled by getView, and the row
		 * shows items position and position + 1.
		 */
		private View addGoodView(int position, View convertView) {
			ItemTag tag;
			GoodItemView itemView;
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_ITEM)) {
				itemView = new GoodItemView();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_recommend_view, null);
				itemView.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				itemView.tv_left_goods_name = (TextView) convertView
						.findViewById(R.id.tv_left_goods_name);
				itemView.tv_left_price = (TextView) convertView
						.findViewById(R.id.tv_left_price);
				itemView.tv_left_rebates = (TextView) convertView
						.findViewById(R.id.tv_left_rebates);
				itemView.tv_right_goods_name = (TextView) convertView
						.findViewById(R.id.tv_right_goods_name);
				itemView.tv_right_price = (TextView) convertView
						.findViewById(R.id.tv_right_price);
				itemView.tv_right_rebates = (TextView) convertView
						.findViewById(R.id.tv_right_rebates);

				itemView.img_left = (ImageView) convertView
						.findViewById(R.id.img_left);
				itemView.img_right = (ImageView) convertView
						.findViewById(R.id.img_right);

				itemView.ll_left = (LinearLayout) convertView
						.findViewById(R.id.ll_left);
				itemView.img_left_recommend_share = (LinearLayout) convertView
						.findViewById(R.id.img_left_recommend_share);
				itemView.img_left_recommend_add = (LinearLayout) convertView
						.findViewById(R.id.img_left_recommend_add);
				itemView.ll_right = (LinearLayout) convertView
						.findViewById(R.id.ll_right);
				itemView.img_right_recommend_share = (LinearLayout) convertView
						.findViewById(R.id.img_right_recommend_share);
				itemView.img_right_recommend_add = (LinearLayout) convertView
						.findViewById(R.id.img_right_recommend_add);

				itemView.frame_left = (FrameLayout) convertView
						.findViewById(R.id.frame_left);
				itemView.frame_right = (FrameLayout) convertView
						.findViewById(R.id.frame_right);
				tag = new ItemTag();
				tag.type = ItemType.TYPE_RECOMMEND_ITEM;
				tag.item = itemView;
				convertView.setTag(tag);
			} else {
				tag = (ItemTag) convertView.getTag();
				itemView = tag.item;
			}

			// The section title appears only on the first product row, the one that starts at item
			// 0.
			if (position == 0) {
				itemView.tv_title.setVisibility(View.VISIBLE);
			} else {
				itemView.tv_title.setVisibility(View.GONE);
			}

			try {
				FontUtil.setFont(itemView.tv_title, mContext,
						"fonts/zhunyuan.ttf");

				FontUtil.setFont(itemView.tv_left_goods_name, mContext,
						"fonts/xiyuan.ttf");
				FontUtil
						.setFont(itemView.tv_left_price, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_left_rebates, mContext,
						"fonts/xiyuan.ttf");

				FontUtil.setFont(itemView.tv_right_goods_name, mContext,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_right_price, mContext,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_right_rebates, mContext,
						"fonts/xiyuan.ttf");

				JSONObject json = visibleJsonArray.getJSONObject(position);

				String productName = json.getString("productName");
				// These reads discard their values, but getString throws when a key is missing, so
				// an item lacking any of them stops the row part way through filling.
				json.getString("stock");
				String rebates = json.getString("rebates");
				json.getString("url");
				String productImage = json
						.getString("productImage_300_300");
				json.getString("productDescription");
				json.getString("id");
				String productPrice = json.getString("productPrice");

				itemView.tv_left_goods_name.setText(productName);
				itemView.tv_left_price
						.setText(getString(R.string.menu_sliding_unit)
								+ productPrice);
				itemView.tv_left_rebates
						.setText(getString(R.string.FragmentRecommend_rebate)
								+ rebates);
				// The left frame and its share button carry the product index that clickListener
				// stores into pop_index.
				itemView.img_left.setTag(position);
				itemView.frame_left.setTag(position);
				itemView.img_left_recommend_share.setTag(position);
				itemView.frame_left.setOnClickListener(clickListener);
				itemView.img_left_recommend_share
						.setOnClickListener(clickListener);

				Drawable d = itemView.img_left.getBackground();
				if (d != null) {
					d.setCallback(null);
					itemView.img_left.destroyDrawingCache();
					itemView.img_left.setBackgroundDrawable(null);
				}
				itemView.img_left.setTag(productImage);
				DownloadImageFile downloadImageFile = new DownloadImageFile();
				downloadImageFile.rectangle_tag = true;
				downloadImageFile.pixels = 16;
				downloadImageFile.loadimage(itemView.img_left, productImage, itemView.img_left);

				// The right half is hidden when position is the last index; with 7 items, the row
				// starting at 6 shows only item 6.
				if (visibleJsonArray.length() - 1 <= position) {
					itemView.ll_right.setVisibility(View.GONE);
				} else {
					itemView.ll_right.setVisibility(View.VISIBLE);
					JSONObject json2 = visibleJsonArray.getJSONObject(position + 1);

					String productName2 = json2.getString("productName");
					json2.getString("stock");
					String rebates2 = json2.getString("rebates");
					json2.getString("url");
					String productImage2 = json2
							.getString("productImage_300_300");
					json2.getString("productDescription");
					json2.getString("id");
					String productPrice2 = json2.getString("productPrice");

					// In rows with two products, both share buttons are shown and both add buttons
					// hidden.
					itemView.img_left_recommend_share.setVisibility(View.VISIBLE);
					itemView.img_left_recommend_add.setVisibility(View.GONE);

					itemView.img_right_recommend_share
							.setVisibility(View.VISIBLE);
					itemView.img_right_recommend_add.setVisibility(View.GONE);
					itemView.tv_right_goods_name.setText(productName2);
					itemView.tv_right_price
							.setText(getString(R.string.menu_sliding_unit)
									+ productPrice2);
					itemView.tv_right_rebates
							.setText(getString(R.string.FragmentRecommend_rebate)
									+ rebates2);
					itemView.img_right.setTag(position + 1);
					itemView.frame_right.setTag(position + 1);
					itemView.img_right_recommend_share.setTag(position + 1);
					itemView.frame_right.setOnClickListener(clickListener);
					itemView.img_right_recommend_share
							.setOnClickListener(clickListener);

					d = itemView.img_right.getBackground();
					if (d != null) {
						d.setCallback(null);
						itemView.img_right.destroyDrawingCache();
						itemView.img_right.setBackgroundDrawable(null);
					}
					itemView.img_right.setTag(productImage2);

					DownloadImageFile downloadImageFile1 = new DownloadImageFile();
					////圆角
					downloadImageFile1.rectangle_tag = true;
					downloadImageFile1.pixels = 16;
					downloadImageFile1.loadimage(itemView.img_right, productImage2,
							itemView.img_right);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * A recycled view is reused only when its ItemTag type matches; null views and views
		 * without a tag make the caller inflate a new one.
		 */
		private boolean isTypeCorrect(View convertView, int type) {
			boolean flag = false;
			if (convertView != null && convertView.getTag() != null) {
				ItemTag tag = (ItemTag) convertView.getTag();
				if (tag.type == type)
					flag = true;
			}
			return flag;
		}
	}
	/**
	 * Enables the tick and queues the first one unless one is already pending, keeping a single
	 * chain.
	 */
	public void StartAnimation(){
		Log.i(TAG,"StartAnimation");
		startAnimation=true;
		if (!handler.hasMessages(ANIMATION))
		{
			handler.sendEmptyMessageDelayed(ANIMATION,ANIMATION_MAGIN_TIME);
		}
	}

	/**
	 * Clears the flag and removes any queued tick, so the carousel stops until StartAnimation is
	 * called again.
	 */
	public void pauseAnimation(){
		Log.i(TAG,"pauseAnimation");
		startAnimation=false;
		if (handler.hasMessages(ANIMATION))
		{
			Log.i(TAG,"andler.hasMessages(ANIMATION)");
			handler.removeMessages(ANIMATION);
		}
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		// Only the recommend task is cancelled here; the other tasks keep running and post to
		// handler.
		if (getTodayRecommedTask != null) {
			getTodayRecommedTask.cancel(true);
			getTodayRecommedTask = null;

		}
		super.onStop();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Stops the carousel first so no queued tick reaches the pager after destruction, then
		// shuts the pool and releases images.
		pauseAnimation();
		if (threadPool != null && !threadPool.isShutdown()) {
			threadPool.shutdown();
		}
		destoryImageBackGround();
		super.onDestroy();
	}

	/**
	 * 图片内存释放
	 */
	private void destoryImageBackGround() {
		// Passes the activity and the back-to-top button to VpAux.destroyView to release their
		// images.
		VpAux.destroyView(this);

		VpAux.destroyView(findViewById(R.id.img_top));
	}

	private void destroyView(View v) {
		// Drops the background drawable and its callback from one view, and ignores any failure
		// while doing so.
		if (v != null) {
			try {
				Drawable d = v.getBackground();
				if (d != null) {
					d.setCallback(null);
					v.destroyDrawingCache();
					v.setBackgroundDrawable(null);
					v.setBackgroundResource(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class GuidePageChangeListener implements
			ViewPager.OnPageChangeListener {
		/**
		 * Dot views captured when the carousel was built; a rebuild creates a new listener with
		 * new dots.
		 */
		private ImageView[] mImageViews;

		public GuidePageChangeListener(ImageView[] imageViews) {
			mImageViews = imageViews;
		}

		/**
		 * 由ViewPager的滑动状态改变所激发的动作 state= 0 为当前页面没有滑动 state= 1 为当前界面正在滑动或者正在执行setCurrentItem
		 * state= 2 为当前界面已经滑动完毕
		 */

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * 当页面正在滑动的时候，以下方法会被回调 param arg0 表示当前选中页的页码 param arg1 表示手指在当前页面滑动的百分比
		 * param arg2 是用手指滑动时的像素大小，若向右滑动的时像素值逐渐变小，向左滑动逐渐增大。若是像素大小为0，表示滑动结束。
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * 页面选中时回调，arg0 表示当前选中页的页码
		 */
		@Override
		public void onPageSelected(int arg0) {
			Log.i(TAG,"recomendfragment-onPageSelected-arg0="+arg0);
			// Index mpage is the extra last page; selecting it jumps back to page 0, so swiping or
			// ticking past the end wraps.
			if(arg0!=mpage){
				curPageIndex=arg0;
			}else{
				curPageIndex=0;
				arg0=0;
				recommendView.guidePages.setCurrentItem(arg0);
			}


			for (int i = 0; i < mImageViews.length; i++) {
				// Each pass marks dot arg0 as selected and resets every other dot, so exactly one
				// dot ends up highlighted.
				mImageViews[arg0]
						.setBackgroundResource(R.drawable.page_indicator_sel);

				if (arg0 != i) {
					mImageViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}

			}

		}

	}

	/**
	 * Pager adapter over the ad page views with one extra slot at the end, which instantiateItem
	 * fills by wrapping around to an earlier page.
	 */
	private class GuidePageAdapter extends PagerAdapter {

		ArrayList<View> mlistview;

		public GuidePageAdapter(ArrayList<View> pageViews) {
			this.mlistview = pageViews;

		}

		@Override
		public int getCount() {
			// One more than the number of real pages; with 3 ads the pager has 4 slots.
			return mlistview.size()+1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {

			Log.i(TAG, "destroyItem-arg1=" + arg1);
			// The extra slot has no view of its own to remove.
			if (arg1 < mlistview.size()) {
				((ViewPager) arg0).removeView(mlistview.get(arg1));
			}
		}

		/**
		 * 把listview里的图片逐个的读出来，然后放在ViewPager里
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			Log.i(TAG, "instantiateItem-arg1=" + position);
			int newPosition = position;
			// Positions past the last real page wrap around; with 3 pages, position 3 becomes 0.
			if(position>=mlistview.size()){
				newPosition = position % mlistview.size();
				Log.i(TAG, "instantiateItem-newPosition=" + newPosition);
			}
			// An exception from addView, such as when the wrapped view is already attached, is
			// ignored, and the same view is still returned as the page key.
			try {
				((ViewPager) container).addView(mlistview.get(newPosition));
			} catch (Exception e) {
			}

			return mlistview.get(newPosition);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * Distinct row kinds stored in ItemTag.type; isTypeCorrect compares them to decide whether a
	 * recycled row view can be reused.
	 */
	private class ItemType {
		public static final int TYPE_BLANK = 0;
		public static final int TYPE_ACTIVITIES = 1;
		public static final int TYPE_RECOMMEND_TYPE = 2;
		public static final int TYPE_RECOMMEND_ITEM = 3;
		public static final int TYPE_RECOMMEND_HOT = 4;
		public static final int TYPE_RECOMMEND_TYPE_NEW = 5;
	}

	/**
	 * Attached to each row view: the row kind, plus the holder for the kinds that cache their
	 * child views.
	 */
	private class ItemTag {
		int type;
		GoodItemView item;
		HotItemView itemHot;
		ItemRecommendView itemType;
	}

	/**
	 * Cached child views of one hot row: the large left slot and four smaller right slots, each an
	 * image inside a clickable frame.
	 */
	private class HotItemView {
		TextView tv_title;
		FrameLayout frame_left_hot;
		FrameLayout frame_right_hot_1;
		FrameLayout frame_right_hot_2;
		FrameLayout frame_right_hot_3;
		FrameLayout frame_right_hot_4;
		ImageView img_left_hot;
		ImageView img_right_hot_1;
		ImageView img_right_hot_2;
		ImageView img_right_hot_3;
		ImageView img_right_hot_4;
		LinearLayout linear_right_hot_234;
	}

	private class ItemRecommendView {
		TextView tv_title;
		TextView tv_left_type_text;
		TextView tv_left_type_des;
		TextView tv_right_type_text;
		TextView tv_right_type_des;
		ImageView iv_left_type;
		ImageView iv_right_type;
		LinearLayout ll_left;
		LinearLayout ll_right;
	}
	/**
	 * One category row: left and right category id, image URL, name and description, with rightId
	 * -1 when the right half is empty.
	 */
	private class RecommendInfo{
		String imgLeft;
		String leftTypeText;
		String leftTypeDes;
		String imgRight;
		String rightTypeText;
		String rightTypeDes;
		int leftId;
		int rightId;

	}

	/**
	 * Cached child views of one product row, two products side by side, each with name, price,
	 * rebate, image, a clickable frame and share and add buttons.
	 */
	private class GoodItemView {
		TextView tv_title;
		TextView tv_left_goods_name;
		TextView tv_right_goods_name;
		TextView tv_left_price;
		TextView tv_left_rebates;
		TextView tv_right_price;
		TextView tv_right_rebates;
		ImageView img_left;
		ImageView img_right;
		FrameLayout frame_left;
		FrameLayout frame_right;
		LinearLayout ll_left;
		LinearLayout ll_right;
		LinearLayout img_left_recommend_add;
		LinearLayout img_right_recommend_add;
		LinearLayout img_left_recommend_share;
		LinearLayout img_right_recommend_share;
	}
	/**
	 * Pager and dot container of the carousel row, filled by addActivitiesView and used by
	 * initViewPage and the ANIMATION tick.
	 */
	private class RecommendView {
		LinearLayout viewGroup;
		MyViewPager guidePages;
	}

}
