/*
 * Shows a paged list of library products that a shop can pick from, narrowed by a category menu, a
 * brand menu, search text and a sort header, and sends the checked products' ids in one add
 * request. Every product request is a seven-value array of store id, page, brand selection,
 * category selection, search text, sort code and direction, built from fields that the menus,
 * search box and headers change. Background tasks report back through one Handler, which switches
 * on the message code to replace, append to or prune the rows in AllJsonArray. Checked rows are
 * kept by position in markCheckStatue, so every reset of the rows also clears that map.
 */
package com.talletia.weidian.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.bean.Business;
import com.talletia.weidian.bean.Category;
import com.talletia.weidian.bean.SubCategory;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.AddProductsTask;
import com.talletia.weidian.task.GetBusinessTask;
import com.talletia.weidian.task.GetCategoryTask;
import com.talletia.weidian.task.GetProductLibraryTask;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext and destroyView are not declared in this class and come from BaseActivity; onCreate
 * assigns mContext before any setup code reads it.
 */
public class AddNewGoodsActivity extends BaseActivity {

	/**
	 * Request code tested in onActivityResult; a result arriving under any other code is ignored.
	 */
	private static final int RESULT_ADD_GOODS = 1;

	/**
	 * FreshFrom holds one of these five values to record which action last loaded the list; the
	 * page-refresh, add-result and activity-result paths switch on it to build their next request.
	 */
	private static final int FRESH_FROM_DEFAULT = 1;
	private static final int FRESH_FROM_BUSINESS = 2;
	private static final int FRESH_FROM_CATEGORY = 3;
	private static final int FRESH_FROM_SEARCH = 4;
	private static final int FRESH_FROM_Type = 5;

	private String TAG = "AddNewGoodsActivity";
	/**
	 * Direction value, 1 or 0, last computed for each sort header; the header's click branch
	 * copies it into sequence.
	 */
	private int priceCurrSequence = 1; // 0:升序，1：降序
	private int rebateCurrSequence = 1; // 0:升序，1：降序
	private int salenumCurrSequence = 1; // 0:升序，1：降序
	private int stockCurrSequence = 1; // 0:升序，1：降序
	/**
	 * Read from shared preferences in initValue: 0 makes the right title a brand menu, 1 makes it
	 * a sales-sort button, and any other value leaves that title with the layout's text and no
	 * click action.
	 */
	private int orgType = 0; // 商家类型 : 0品牌商，1分销商；

	/**
	 * Per-header toggle: a tap that finds false sends direction 1 and stores true, a tap that
	 * finds true sends 0 and stores false.
	 */
	private boolean clickPriceState = false;
	private boolean clickRebateState = false;
	private boolean clickSaleNumState = false;
	private boolean clickStockState = false;

	/**
	 * Set true when another header is tapped; the next tap on this header first restores its state
	 * from the matching LastState field before toggling.
	 */
	private boolean clickPriceSwift = false; // false为cur点击，true代表lastclick点击
	private boolean clickRebateSwift = false; // false为cur点击，true代表lastclick点击
	private boolean clickSaleNumSwift = false; // false为cur点击，true代表lastclick点击
	private boolean clickStockSwift = false; // false为cur点击，true代表lastclick点击

	/**
	 * Each header's state as it stood just before its most recent tap, which is what the Swift
	 * path restores.
	 */
	private boolean clickPriceLastState = false; // 前一次点击状态，默认降序
	private boolean clickRebateLastState = false; // 前一次点击状态，默认降序
	private boolean clickSaleNumLastState = false; // 前一次点击状态，默认降序
	private boolean clickStockLastState = false; // 前一次点击状态，默认降序

	/**
	 * Direction sent as the last request value; it starts at 1 and each header tap copies that
	 * header's direction in.
	 */
	private int sequence = 1;
	private LinearLayout ll_back;
	private LinearLayout ll_title_left;
	private LinearLayout ll_title_right;
	private ImageView img_dropmenu_left;
	private ImageView img_dropmenu_right;
	private TextView tvTopTitle = null;
	private Button btn_search;
	private Button btn_business;
	private Button btn_category;
	private Button btn_onekeyadd;
	private LinearLayout ll_null_goods;// 没有产品的显示布局
	private LinearLayout ll_goods_listview;// 含有产品的显示布局
	private String mRebates;
	/**
	 * Store id sent first in every request; no shown code changes it from 0.
	 */
	private int storeId = 0;
	private int item = 0;
	/**
	 * Page sent second: set to 1 by every new filter, search or sort, raised by one on each pull
	 * from the list end, and set back to 1 by messages 74 and 75.
	 */
	private int page = 1;
	/**
	 * Index of the row that onActivityResult drops from AllJsonArray after an OK result.
	 */
	private int pop_index = 0;// 记录跳转至商品详情页面的商品编号
	private int pop_index_for_addbackground = 0;// 标记从商品详情添加商品的编号！

	public String productId = null;

	private ListView listview = null;
	private PullToRefreshListView ll_pullview; // 上拉刷新
	private MyListAdapter adapter = null;
	private TextView tvStock = null;
	private TextView tvRebates = null;
	private TextView tvPrice = null;
	private TextView tvSales = null;
	// top menu 1
	private TextView tv_title_type = null;
	private TextView tv_title_brand = null;

	private String categoryParentName = null;
	private String busParentName = null;

	private List<JSONObject> listjson = new ArrayList<JSONObject>();
	// 拼合全部Json为一个JsonArray
	private JSONArray AllJsonArray = new JSONArray();

	private ListView listview_pars = null;
	private ListView listview_son = null;

	/**
	 * Adapters for the shared first-level list; whichever menu opens last installs its own adapter
	 * and click listener on listview_pars.
	 */
	private CatgFMenuListAdapter catgFlistAdp = null;
	private BusinessFMenuListAdapter busFlistAdp = null;
	private SecondMenuListAdapter secdlistAdp = null;

	// overallLinearLayout
	private LinearLayout lay_menu_bg = null;
	private RelativeLayout lay_goods = null;
	private LinearLayout lay_menu = null;

	private LinearLayout Top = null;
	private LinearLayout ll_search = null;
	private EditText et_search = null;

	// select mark

	private String busifmenu_select = "0";
	/**
	 * Brand and category ids sent at request positions 2 and 3; the "all" rows of both first-level
	 * menus reset both to "0".
	 */
	private String catgfmenu_select = "0";

	/**
	 * True while the brand or category menu is open; these flags decide which selection a
	 * second-level tap writes and whether Back closes a menu or leaves the screen.
	 */
	private boolean busiBTselect = false;
	private boolean catgBTselect = false;

	private ArrayList<Business> business = null;// 品牌
	private ArrayList<Category> category = null;// 分类

	private String addProID = null;

	/**
	 * Comma-joined ids of the checked rows, built by onAddGoods and sent as the add task's only
	 * parameter.
	 */
	private String addProIDs = null;

	/**
	 * One of the FRESH_FROM values; starts as the default path.
	 */
	private int FreshFrom = 1;

	/**
	 * Sort code sent at position 5: 0 until a header is tapped, then 1 for stock, 2 for rebates, 3
	 * for price and 4 for sales, as passed to getProductLibraryBySort.
	 */
	private int mSort = 0;// 默认不排序
	/**
	 * Id of the last first-level category or brand row tapped; a later tap on that item's
	 * second-level "all" row sends it so the request keeps the parent filter.
	 */
	private String temp_id = "0";// 用于转存id，防止分类成为商品总类！！

	/**
	 * Set on each successful add; onBackPressed and onDestroy reset it.
	 */
	private boolean addgoodSuc = false;
	/**
	 * Each reference doubles as a busy guard: while non-null it blocks a second add, brand or
	 * category request, until a handler message or stopAllTask clears it.
	 */
	private AddProductsTask addProductsTask = null;
	private GetBusinessTask getBusinessTask = null;
	private GetCategoryTask getCategoryTask = null;
	private GetProductLibraryTask getProductLibraryTask_ = null;

	ListView actualListView = null;

	/**
	 * 混合模式存储，非一次获取模式获得数据
	 */
	private boolean chChoiseChecked = false;
	/**
	 * Maps a row position to true for each checked row; unchecking removes the key, so keySet is
	 * exactly the checked positions and chChoiseChecked is the answer for any other row.
	 */
	private HashMap<Integer, Boolean> markCheckStatue = new HashMap<Integer, Boolean>();

	HashMap<String, ArrayList<SubCategory>> subsMap = new HashMap<String, ArrayList<SubCategory>>();

	/**
	 * Opens the product detail screen for one row, passing the row's product id and this
	 * activity's name as extras.
	 */
	class GoodsOnClickListener implements OnClickListener {
		String id;

		public GoodsOnClickListener(String id) {
			super();
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, GoodsDetailActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("launchActivity", "AddNewGoodsActivity");
			startActivity(intent);
		}
	}

	/**
	 * On an OK result, drops the row at pop_index from AllJsonArray and requests the current page
	 * again with the current filters. A numeric "add_goods_id" extra above 0 first copies
	 * pop_index_for_addbackground into pop_index; a non-numeric one makes parseInt throw
	 * NumberFormatException.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_ADD_GOODS:
			if (resultCode == Activity.RESULT_OK) {
				int addproductid = 0;
				if (data != null) {
					String addid = data.getStringExtra("add_goods_id");// 点击list去详情添加到背景
					if (addid != null) {
						addproductid = Integer.parseInt(addid);
					}
				}
				if (addproductid > 0) {
					// 若能知道是哪一条添加到背景则重新给其赋位置
					pop_index = pop_index_for_addbackground;
				}
				addgoodSuc = true;
				String[] par = null;
				// Each branch builds the same seven-value layout, and the two build helpers return
				// it too; a FreshFrom outside the five values leaves par null.
				switch (FreshFrom) {
				case FRESH_FROM_DEFAULT:
					par = new String[] { String.valueOf(storeId), String.valueOf(page), busifmenu_select,
							catgfmenu_select, et_search.getText().toString().trim(), mSort + "",
							String.valueOf(sequence) };
					break;
				case FRESH_FROM_BUSINESS:
					par = buildRefreshParmsFromBusi();
					break;
				case FRESH_FROM_CATEGORY:
					par = buildRefreshParmsFromCatg();
					break;
				case FRESH_FROM_SEARCH: {
					par = new String[] { String.valueOf(storeId), String.valueOf(page), busifmenu_select,
							catgfmenu_select, et_search.getText().toString().trim(), mSort + "",
							String.valueOf(sequence) };
				}
					break;
				case FRESH_FROM_Type: { // 升序/降序 点击之后刷新页面赋值
					par = new String[] { String.valueOf(storeId), String.valueOf(page), busifmenu_select,
							catgfmenu_select, et_search.getText().toString().trim(), mSort + "",
							String.valueOf(sequence) };
				}
					break;

				default:
					break;
				}

				// Rebuilds the array without index pop_index rather than editing in place.
				// Example: five rows and pop_index 2 leave rows 0, 1, 3 and 4, now at indexes 0 to
				// 3.
				JSONArray tmpJA = new JSONArray();
				for (int i = 0; i < AllJsonArray.length(); i++) {
					if (i != pop_index) {
						try {
							tmpJA.put(AllJsonArray.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				AllJsonArray = tmpJA;
				runGetAddGoodsTask(par);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Setup order matters: initTitleBar binds et_search and initView creates the list adapter
	 * before initValue starts the first product request, which reads the search text.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed on entry even though the search box is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_add_newgoods);
		mContext = this;
		initTitleBar();
		initView();
		initValue();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		// The static flag lets another screen ask for a reload; clearing it before the request
		// means one signal causes one reload.
		if (needRefreshMyGoods) {
			needRefreshMyGoods = false;
			initParaAndRunGetGoodsTask();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/** 初始化top Bar */
	private void initTitleBar() {
		Top = (LinearLayout) findViewById(R.id.title_layout);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setOnClickListener(mListener);
		ll_search.setVisibility(View.VISIBLE);

		et_search = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.top_search_bar).setVisibility(View.VISIBLE);
		et_search.setVisibility(View.VISIBLE);
		// The keyboard's action key runs the same search as tapping ll_search, except that empty
		// or all-blank text only shows a hint toast.
		et_search.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter calls this on key down and again on key up; only key down searches.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
					Toast.makeText(mContext, getString(R.string.search_hit), Toast.LENGTH_SHORT).show();
				} else {
					searchProduct();
				}
				return true;
			}
		});
	}

	/** 初始化widget */
	private void initView() {
		img_dropmenu_left = (ImageView) findViewById(R.id.img_drop_menu_left);
		img_dropmenu_right = (ImageView) findViewById(R.id.img_drop_menu_right);
		ll_title_left = (LinearLayout) findViewById(R.id.title_layout_left);
		ll_title_right = (LinearLayout) findViewById(R.id.title_layout_right);
		ll_null_goods = (LinearLayout) findViewById(R.id.ll_null_goods);
		// top menu 1
		tv_title_type = (TextView) findViewById(R.id.tv_title_type);
		FontUtil.setFont(tv_title_type, mContext, "fonts/zhunyuan.ttf");

		tv_title_brand = (TextView) findViewById(R.id.tv_title_brand);
		FontUtil.setFont(tv_title_brand, mContext, "fonts/zhunyuan.ttf");

		btn_onekeyadd = (Button) findViewById(R.id.btn_onekeyadd);
		btn_onekeyadd.setOnClickListener(mListener);
		ll_title_left.setOnClickListener(mListener);
		ll_title_right.setOnClickListener(mListener);

		lay_menu_bg = (LinearLayout) findViewById(R.id.lay_menu_bg);
		lay_menu = (LinearLayout) findViewById(R.id.lay_menu);
		listview_pars = (ListView) findViewById(R.id.list_menu_parents);
		listview_son = (ListView) findViewById(R.id.list_menu_son);

		lay_menu_bg.setOnClickListener(mListener);
		lay_menu.setOnClickListener(mListener);

		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_add_list);
		// Pulling past the end loads the next page: page rises before the request, so it asks for
		// the following page with the filters of the current load, and message 76 appends the
		// result.
		ll_pullview.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				String[] par = null;
				switch (FreshFrom) {
				case FRESH_FROM_DEFAULT:

					par = new String[] { String.valueOf(storeId), String.valueOf(page), busifmenu_select,
							catgfmenu_select, et_search.getText().toString().trim(), mSort + "",
							String.valueOf(sequence) };
					break;
				case FRESH_FROM_BUSINESS:
					par = buildRefreshParmsFromBusi();
					break;
				case FRESH_FROM_CATEGORY:
					par = buildRefreshParmsFromCatg();
					break;
				case FRESH_FROM_SEARCH: {
					par = new String[] { String.valueOf(storeId), String.valueOf(page), busifmenu_select,
							catgfmenu_select, et_search.getText().toString().trim(), mSort + "",
							String.valueOf(sequence) };
				}
					break;
				case FRESH_FROM_Type: {
					par = new String[] { String.valueOf(storeId), String.valueOf(page), busifmenu_select,
							catgfmenu_select, et_search.getText().toString().trim(), mSort + "",
							String.valueOf(sequence) };
				}
					break;

				default:
					break;
				}
				runGetAddGoodsTask(par);
			}
		});
		adapter = new MyListAdapter(mContext);
		// PULL_FROM_END means only pulling past the last row fires onRefresh; the top of the list
		// does nothing.
		ll_pullview.setMode(Mode.PULL_FROM_END);
		actualListView = ll_pullview.getRefreshableView();
		actualListView.setAdapter(adapter);

		tvStock = (TextView) findViewById(R.id.tv_stock);
		FontUtil.setFont(tvStock, mContext, "fonts/xiyuan.ttf");
		tvStock.setOnClickListener(mListener);
		tvRebates = (TextView) findViewById(R.id.tv_rebates);
		FontUtil.setFont(tvRebates, mContext, "fonts/xiyuan.ttf");
		tvRebates.setOnClickListener(mListener);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		FontUtil.setFont(tvPrice, mContext, "fonts/xiyuan.ttf");
		tvPrice.setOnClickListener(mListener);
		tvSales = (TextView) findViewById(R.id.tv_sales);
		FontUtil.setFont(tvSales, mContext, "fonts/xiyuan.ttf");
		tvSales.setOnClickListener(mListener);
	}

	/** 初始化value */
	private void initValue() {
		tv_title_type.setText(R.string.CkGoods_title_type);

		orgType = SharedPreferencesUtil.getInstance(mContext).getIntegerValue("orgtype");
		// Values other than 0 and 1 match no case, so the brand title keeps the layout's text.
		switch (orgType) {
		case 0:
			tv_title_brand.setText(R.string.CkGoods_title_brand);
			break;
		case 1:
			tv_title_brand.setText(R.string.myshop_sales);
			break;
		}

		getMenuInitValue();
	}

	/**
	 * Starts three independent loads: products, brands and categories from cache or network; their
	 * results reach the handler in whatever order they finish.
	 */
	private void getMenuInitValue() {
		initParaAndRunGetGoodsTask();
		runGetBusinessTask();
		initCategoryData();
	}

	/**
	 * Request layout: store id, page, brand selection, category selection, trimmed search text,
	 * sort code, direction. Example: the first load sends "0", "1", "0", "0", "", "0", "1".
	 */
	private void initParaAndRunGetGoodsTask() {
		String[] par = new String[] { String.valueOf(storeId), String.valueOf(page), busifmenu_select, catgfmenu_select,
				et_search.getText().toString().trim(), mSort + "", String.valueOf(sequence) };
		runGetAddGoodsTask(par);
	}

	/**
	 * Category JSON cached under "category_data" by message 72 avoids a request. A non-empty cache
	 * is refetched here only when it does not yield a category list. A parse failure leaves
	 * category as it was.
	 */
	private void initCategoryData() {
		SharedPreferencesUtil sharedUtil = SharedPreferencesUtil.getInstance(mContext);
		String list = sharedUtil.getStringValue("category_data");
		// A non-empty cached string skips the network; a cached "[]" parses to an empty, non-null
		// list, so no request is made for it.
		if (list != null && list.length() > 0) {
			try {
				category = parseCategory(new JSONArray(list));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (category == null) {
				runGetCategoryTask();
			}
		} else {
			runGetCategoryTask();

		}

	}

	private void runGetCategoryTask() {
		// Guarded like the brand task: a non-null reference, cleared by message 72 or stopAllTask,
		// blocks a second category request.
		if (getCategoryTask == null) {
			String[] categoryPar = new String[] { "1", "1" };
			getCategoryTask = new GetCategoryTask(mContext, handler);
			getCategoryTask.execute(categoryPar);
		}
	}

	private void runGetBusinessTask() {
		// A non-null task blocks a second request. Message 70 and stopAllTask clear the
		// reference.
		if (getBusinessTask == null) {
			getBusinessTask = new GetBusinessTask(mContext, handler);
			getBusinessTask.execute(new String[] {});
		}
	}

	/**
	 * One click handler shared by the titles, headers, menu background, search area and add
	 * button, dispatching on the view id.
	 */
	private View.OnClickListener mListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.lay_topbar: {
				drawbackAllMenu();
			}
				break;
			case R.id.lay_menu_bg: {
				drawbackAllMenu();
			}
				break;
			// Left title: closes the brand menu if open, then closes the category menu if it was
			// open, else opens it, or with no categories yet loads them so a later tap can open
			// it.
			case R.id.title_layout_left: {
				setTextColor(R.id.title_layout_left);

				if (busiBTselect) {
					drawbackBusinessBT();
				}
				if (catgBTselect)
					drawbackCategoryBT();
				else {
					if (category != null && category.size() > 0) {
						expandCatgMenu();
					} else {
						initCategoryData();// 当分类请求数据空时在进去分类点击在请求一次！！
					}
				}
			}
				break;
			// Right title: with orgType 0 it toggles the brand menu the same way the left title
			// toggles categories; with orgType 1 it sorts by sales with code 4, repeating the
			// sales header's steps.
			case R.id.title_layout_right: {
				switch (orgType) {
				case 0: {
					setTextColor(R.id.title_layout_right);
					{
						if (catgBTselect)
							drawbackCategoryBT();
						if (busiBTselect)
							drawbackBusinessBT();
						else {
							if (business != null && business.size() > 0) {
								expendBusMenu();
							} else {
								getBusinessInitValue();
							}
						}
					}
				}
					break;
				case 1: {
					if (clickSaleNumSwift) {
						clickSaleNumState = clickSaleNumLastState;
					}
					clickSaleNumLastState = clickSaleNumState;
					// 销量: !clickSaleNumState == 1 降序
					if (!clickSaleNumState) {
						salenumCurrSequence = 1;
						clickSaleNumState = true;
					} else {
						salenumCurrSequence = 0;
						clickSaleNumState = false;
					}

					sequence = salenumCurrSequence;
					clickPriceSwift = true;
					clickRebateSwift = true;
					clickSaleNumSwift = false;
					clickStockSwift = true;
					setTextColor(R.id.tv_sales);
					if (busiBTselect)
						drawbackBusinessBT();
					if (catgBTselect)
						drawbackCategoryBT();
					// 根据销量排序进行请求获取服务器数据！！
					getProductLibraryBySort(4);

				}
					break;
				}
			}
				break;
			// Each of the four header branches follows the same steps: restore state if another
			// header was tapped since, save the state, toggle, copy the direction into sequence,
			// mark the other headers, recolor, close menus and reload sorted.
			case R.id.tv_stock: {
				// 库存: !clickStockState == 1 降序
				if (clickStockSwift) {
					clickStockState = clickStockLastState;
				}
				clickStockLastState = clickStockState;
				if (!clickStockState) {
					stockCurrSequence = 1;
					clickStockState = true;
				} else {
					stockCurrSequence = 0;
					clickStockState = false;
				}

				sequence = stockCurrSequence;
				// Marks the other three headers so their next tap restores rather than toggles.
				clickPriceSwift = true;
				clickRebateSwift = true;
				clickSaleNumSwift = true;
				clickStockSwift = false;
				setTextColor(R.id.tv_stock);
				// Open menus are closed so the reloaded list is not hidden behind lay_menu_bg.
				if (busiBTselect)
					drawbackBusinessBT();
				if (catgBTselect)
					drawbackCategoryBT();
				// 根据库存排序进行请求获取服务器数据！！
				getProductLibraryBySort(1);
			}
				break;
			case R.id.tv_rebates: {
				// 折扣: !clickRebateState == 1 降序

				if (clickRebateSwift) {
					clickRebateState = clickRebateLastState;
				}

				clickRebateLastState = clickRebateState;
				if (!clickRebateState) {
					rebateCurrSequence = 1;
					clickRebateState = true;
				} else {
					rebateCurrSequence = 0;
					clickRebateState = false;
				}
				sequence = rebateCurrSequence;
				clickPriceSwift = true;
				clickRebateSwift = false;
				clickSaleNumSwift = true;
				clickStockSwift = true;
				setTextColor(R.id.tv_rebates);
				if (busiBTselect)
					drawbackBusinessBT();
				if (catgBTselect)
					drawbackCategoryBT();
				getProductLibraryBySort(2);
			}
				break;
			// Worked trace: the first price tap sends 1 and the second sends 0. If rebates is
			// tapped next, the following price tap restores the state saved before the last price
			// tap (true), so it sends 0 again; returning to a header repeats its last direction
			// instead of flipping it.
			case R.id.tv_price: {
				// 价格: !clickPriceState == 1 降序

				if (clickPriceSwift) {// last price click state
					clickPriceState = clickPriceLastState;
				}
				clickPriceLastState = clickPriceState;

				if (!clickPriceState) {
					priceCurrSequence = 1;
					clickPriceState = true;
				} else {
					priceCurrSequence = 0;
					clickPriceState = false;
				}
				sequence = priceCurrSequence;
				clickPriceSwift = false;
				clickRebateSwift = true;
				clickSaleNumSwift = true;
				clickStockSwift = true;
				setTextColor(R.id.tv_price);
				if (busiBTselect)
					drawbackBusinessBT();
				if (catgBTselect)
					drawbackCategoryBT();

				getProductLibraryBySort(3);
			}
				break;
			case R.id.tv_sales: {
				// 销量: !clickSaleNumState == 1 降序

				if (clickSaleNumSwift) {
					clickSaleNumState = clickSaleNumLastState;
				}
				clickSaleNumLastState = clickSaleNumState;

				if (!clickSaleNumState) {
					salenumCurrSequence = 1;
					clickSaleNumState = true;
				} else {
					salenumCurrSequence = 0;
					clickSaleNumState = false;
				}

				sequence = salenumCurrSequence;
				clickPriceSwift = true;
				clickRebateSwift = true;
				clickSaleNumSwift = false;
				clickStockSwift = true;
				setTextColor(R.id.tv_sales);
				if (busiBTselect)
					drawbackBusinessBT();
				if (catgBTselect)
					drawbackCategoryBT();
				getProductLibraryBySort(4);
				break;
			}
			// Submits every checked row in one add request.
			case R.id.btn_onekeyadd: {
				onAddGoods();
			}
				break;
			case R.id.ll_search:
				searchProduct();
				break;
			}
		}
	};

	/**
	 * Gives the tapped header default_color_main and the other three default_text_content; the two
	 * title cases also recolor the title texts. An id with no case changes no color.
	 */
	private void setTextColor(int id) {
		switch (id) {
		case R.id.tv_title_type: {
			tvStock.setTextColor(getResources().getColor(R.color.default_text_content));
			tvRebates.setTextColor(getResources().getColor(R.color.default_text_content));
			tvPrice.setTextColor(getResources().getColor(R.color.default_text_content));
			tvSales.setTextColor(getResources().getColor(R.color.default_text_content));
			tv_title_brand.setTextColor(getResources().getColor(R.color.default_text_content));
			tv_title_type.setTextColor(getResources().getColor(R.color.default_color_main));
		}
			break;
		case R.id.tv_title_brand: {
			tvStock.setTextColor(getResources().getColor(R.color.default_text_content));
			tvRebates.setTextColor(getResources().getColor(R.color.default_text_content));
			tvPrice.setTextColor(getResources().getColor(R.color.default_text_content));
			tvSales.setTextColor(getResources().getColor(R.color.default_text_content));
			tv_title_brand.setTextColor(getResources().getColor(R.color.default_color_main));
			tv_title_type.setTextColor(getResources().getColor(R.color.default_text_content));
		}
			break;
		case R.id.tv_sales: {
			tvStock.setTextColor(getResources().getColor(R.color.default_text_content));
			tvRebates.setTextColor(getResources().getColor(R.color.default_text_content));
			tvPrice.setTextColor(getResources().getColor(R.color.default_text_content));
			tvSales.setTextColor(getResources().getColor(R.color.default_color_main));
		}
			break;
		case R.id.tv_rebates: {
			tvStock.setTextColor(getResources().getColor(R.color.default_text_content));
			tvRebates.setTextColor(getResources().getColor(R.color.default_color_main));
			tvPrice.setTextColor(getResources().getColor(R.color.default_text_content));
			tvSales.setTextColor(getResources().getColor(R.color.default_text_content));
		}
			break;
		case R.id.tv_price: {
			tvStock.setTextColor(getResources().getColor(R.color.default_text_content));
			tvRebates.setTextColor(getResources().getColor(R.color.default_text_content));
			tvPrice.setTextColor(getResources().getColor(R.color.default_color_main));
			tvSales.setTextColor(getResources().getColor(R.color.default_text_content));
		}
			break;
		case R.id.tv_stock: {
			tvStock.setTextColor(getResources().getColor(R.color.default_color_main));
			tvRebates.setTextColor(getResources().getColor(R.color.default_text_content));
			tvPrice.setTextColor(getResources().getColor(R.color.default_text_content));
			tvSales.setTextColor(getResources().getColor(R.color.default_text_content));
		}
			break;
		default:
			break;
		}

	}

	// 增加根据价格、返利、库存、销量排序进行请求获取服务器数据
	private void getProductLibraryBySort(int sort) {
		FreshFrom = FRESH_FROM_Type;
		mSort = sort;
		page = 1;
		String[] par = new String[] { String.valueOf(storeId), String.valueOf(page), busifmenu_select, catgfmenu_select,
				et_search.getText().toString().trim(), mSort + "", String.valueOf(sequence) };
		AllJsonArray = new JSONArray();
		markCheckStatue.clear();
		adapter.notifyDataSetChanged();
		runGetAddGoodsTask(par);
	}

	/**
	 * Same guarded brand request as runGetBusinessTask, used when the right title is tapped with
	 * no brands loaded.
	 */
	private void getBusinessInitValue() {
		if (getBusinessTask == null) {
			getBusinessTask = new GetBusinessTask(mContext, handler);
			getBusinessTask.execute(new String[] {});
		}
	}

	/**
	 * Hiding lay_menu_bg hides both menu lists at once; clearing both flags lets Back leave the
	 * screen and stops a late second-level tap from writing either selection.
	 */
	private void drawbackAllMenu() {
		catgBTselect = false;
		busiBTselect = false;
		lay_menu_bg.setVisibility(LinearLayout.GONE);
	}

	private void drawbackBusinessBT() {
		busiBTselect = false;
		lay_menu_bg.setVisibility(LinearLayout.GONE);
	}

	private void drawbackCategoryBT() {
		catgBTselect = false;
		lay_menu_bg.setVisibility(LinearLayout.GONE);
	}

	// back键的重写
	public void onBackPressed() {
		// Back first closes any open menu; only with no menu open does it leave the screen.
		if (busiBTselect || catgBTselect)
			drawbackAllMenu();
		else {
			// 供退出的时候判断
			if (addgoodSuc)
				addgoodSuc = false;
			super.onBackPressed();
		}
	}

	// 资源回收
	public void onDestroy() {

		// Tasks are cancelled before views are torn down, and the whole teardown sits in a try so
		// a failure still reaches super.onDestroy.
		if (addgoodSuc)
			addgoodSuc = false;
		try {
			stopAllTask();
			// 开始一个个删除后尝试删除全部可见的view
			for (int i = 0; i < actualListView.getChildCount(); i++) {
				// Only the attached child rows are visited, since getChildCount counts the views
				// on screen rather than all adapter rows.
				View view_ = actualListView.getChildAt(i).findViewById(R.id.iv_image);
				destroyView(view_);
			}
			actualListView.removeAllViewsInLayout();

			actualListView.destroyDrawingCache();

			ll_pullview.removeAllViewsInLayout();

			ll_pullview.destroyDrawingCache();

			// 返利、购买是文本view清除背景
			destroyView(tvStock);
			destroyView(tvRebates);
			destroyView(tvPrice);
			destroyView(tvSales);

			destroyView(img_dropmenu_left);
			destroyView(img_dropmenu_right);
			destroyView(ll_title_left);
			destroyView(ll_title_right);

			destroyView(lay_menu);

			unregisterForContextMenu(actualListView);

			// TopBar
			destroyView(Top.findViewById(R.id.img_top_back_back));
			destroyView(Top.findViewById(R.id.img_top_menu_logo));
			destroyView(Top.findViewById(R.id.et_search_text));
			destroyView(Top.findViewById(R.id.img_search_clear));
			destroyView(Top.findViewById(R.id.img_top_share));
			destroyView(Top.findViewById(R.id.img_top_add));
			destroyView(Top.findViewById(R.id.img_top_preview));
			destroyView(Top.findViewById(R.id.img_top_find));
			Top.removeAllViews();
			Top.removeAllViewsInLayout();
			getResources().flushLayoutCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// add for search search_action
	private void searchProduct() {
		// A search keeps the current menu selections and sort, restarts at page 1 with empty rows
		// and no checks, and closes any open menu.
		FreshFrom = FRESH_FROM_SEARCH;
		drawbackAllMenu();
		page = 1;
		String[] par = new String[] { String.valueOf(storeId), String.valueOf(page), busifmenu_select, catgfmenu_select,
				et_search.getText().toString().trim(), mSort + "", String.valueOf(sequence) };
		AllJsonArray = new JSONArray();
		markCheckStatue.clear();
		adapter.notifyDataSetChanged();
		runGetAddGoodsTask(par);

	}

	/**
	 * Opens the brand menu on the shared first-level list, hiding the second-level list until a
	 * brand with subcategories is tapped. An empty brand list sets the flag but shows nothing;
	 * callers check for null first.
	 */
	public void expendBusMenu() {
		busiBTselect = true;
		if (business.size() > 0) {
			lay_menu_bg.setVisibility(LinearLayout.VISIBLE);
			listview_pars.setVisibility(LinearLayout.VISIBLE);
			listview_son.setVisibility(LinearLayout.GONE);
			listview_pars.setOnItemClickListener(new BusFirstMenuListOnItemClickListener());
			// 添加到list_menu_params
			busFlistAdp = new BusinessFMenuListAdapter(mContext);
			listview_pars.setAdapter(busFlistAdp);
		}
	}

	/**
	 * Category counterpart of expendBusMenu; category must be non-null, which the left-title
	 * branch checks.
	 */
	public void expandCatgMenu() {
		catgBTselect = true;
		if (category.size() > 0) {
			lay_menu_bg.setVisibility(LinearLayout.VISIBLE);
			listview_pars.setVisibility(LinearLayout.VISIBLE);
			listview_son.setVisibility(LinearLayout.GONE);
			listview_pars.setOnItemClickListener(new CatgFirstMenuListOnItemClickListener());
			catgFlistAdp = new CatgFMenuListAdapter(mContext);
			listview_pars.setAdapter(catgFlistAdp);
		}
	}

	/**
	 * Second-level tap. In category mode row 0, the "all" entry, sends the parent id saved in
	 * temp_id and any other row sends its own id, with brand "0". In brand mode the brand is
	 * temp_id and the category is the row id, or "0" for row 0. Example: brand "12" then a row
	 * with id "5" sends brand "12" and category "5".
	 */
	class SecdMenuListOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {

			String[] par = null;

			// The row's holder carries the bound SubCategory, because
			// SecondMenuListAdapter.getItem returns null.
			SonItemView itemView = (SonItemView) v.getTag();
			SubCategory subc = itemView.subCategory;
			String categoryName = subc.subCategoryName;
			Log.i(TAG, "subc.subCategoryId=" + subc.subCategoryId + ",subc.subCategoryName=" + subc.subCategoryName);
			Log.i(TAG, "mSort=" + mSort + ",  sequence=" + sequence);
			if (catgBTselect) {
				if (pos != 0) {
					catgfmenu_select = subc.subCategoryId;
				} else {
					catgfmenu_select = temp_id;
				}
				busifmenu_select = "0";
				tv_title_brand.setTextColor(getResources().getColor(R.color.default_text_content));
				tv_title_type.setTextColor(getResources().getColor(R.color.default_color_main));
				if (pos == 0)
					tv_title_type.setText(categoryParentName);
				else
					tv_title_type.setText(categoryName);
				switch (orgType) {
				case 0:
					tv_title_brand.setText(R.string.CkGoods_title_brand);
					break;
				case 1:
					tv_title_brand.setText(R.string.myshop_sales);
					break;
				}
				page = 1;
				par = buildRefreshParmsFromCatg();
			} else if (busiBTselect) {
				if (pos != 0) {
					catgfmenu_select = subc.subCategoryId;
				} else {
					catgfmenu_select = "0";
				}
				busifmenu_select = temp_id;
				tv_title_brand.setTextColor(getResources().getColor(R.color.default_color_main));
				tv_title_type.setTextColor(getResources().getColor(R.color.default_text_content));
				switch (orgType) {
				case 0: {
					if (pos == 0)
						tv_title_brand.setText(busParentName);
					else
						tv_title_brand.setText(categoryName);
				}
					break;
				case 1: {
					tv_title_brand.setText(R.string.myshop_sales);
				}
					break;
				}
				tv_title_type.setText(R.string.CkGoods_title_type);
				page = 1;
				par = buildRefreshParmsFromBusi();
			}
			// Any tap, in either mode, starts a fresh load from page 1 with no rows and no checks,
			// then closes the menus.
			AllJsonArray = new JSONArray();
			markCheckStatue.clear();
			adapter.notifyDataSetChanged();
			runGetAddGoodsTask(par);
			drawbackAllMenu();
		}
	}

	/**
	 * First-level category tap: row 0 clears both filters and loads all goods at once; any other
	 * row only saves the category's id and name and shows its subcategories, and the load waits
	 * for a second-level tap.
	 */
	class CatgFirstMenuListOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {

			// Invalidating redraws every row so only the tapped one is drawn selected.
			catgFlistAdp.setSelectedPosition(pos);
			catgFlistAdp.notifyDataSetInvalidated();
			if (pos == 0) {
				busifmenu_select = "0";
				catgfmenu_select = "0";
				selectAllGoods();
				tv_title_type.setText(R.string.CkGoods_title_type);

				tv_title_type.setTextColor(getResources().getColor(R.color.default_color_main));
			} else {
				CatgParsItemView itemView = (CatgParsItemView) v.getTag();
				Category cate = itemView.category;
				temp_id = cate.categoryId;
				// Parsed categories always carry at least their "all goods" subcategory, so this
				// list opens for any parsed category.
				if (cate.subcategory.size() > 0) {
					FreshFrom = FRESH_FROM_CATEGORY;
					categoryParentName = cate.categoryName;
	
					listview_son.setVisibility(LinearLayout.VISIBLE);
					listview_son.setOnItemClickListener(new SecdMenuListOnItemClickListener());

					listview_son.setAdapter(new SecondMenuListAdapter(mContext, cate.subcategory));
				}
			}

		}
	}

	/**
	 * First-level adapter for categories; getCount reads category directly, so it must be non-null
	 * while attached, and getItem returns null, so click listeners read the Category from the row
	 * tag instead.
	 */
	public class CatgFMenuListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;
		private int selectedPosition = -1;

		public CatgFMenuListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return category.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int pos) {
			selectedPosition = pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CatgParsItemView itemView;
			if (convertView == null) {

				itemView = new CatgParsItemView();
				convertView = layoutInflater.inflate(R.layout.item_parents_menu, null);
				itemView.tvLayout = (LinearLayout) convertView.findViewById(R.id.LineLayParsItem);
				itemView.tv_parents_munu = (TextView) convertView.findViewById(R.id.tv_parents_munu);
				FontUtil.setFont(itemView.tv_parents_munu, mContext, "fonts/xiyuan.ttf");
				convertView.setTag(itemView);
			} else {
				itemView = (CatgParsItemView) convertView.getTag();
			}
			// Binding the Category on every call keeps the tag right when a reused row view moves
			// to another position.
			itemView.category = category.get(position);
			itemView.tv_parents_munu.setText(" " + itemView.category.categoryName);
			if (selectedPosition == position) {
				itemView.tv_parents_munu.setSelected(true);
				itemView.tv_parents_munu.setPressed(true);
			} else {
				itemView.tv_parents_munu.setSelected(false);
				itemView.tv_parents_munu.setPressed(false);
			}

			return convertView;
		}

	}

	/**
	 * First-level brand tap: row 0 clears both filters and loads all goods; other rows save the
	 * brand id and name and show its subcategories, and the load waits for a second-level tap.
	 */
	class BusFirstMenuListOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {

			busFlistAdp.setSelectedPosition(pos);
			busFlistAdp.notifyDataSetInvalidated();
			if (pos == 0) {
				busifmenu_select = "0";
				catgfmenu_select = "0";
				selectAllGoods();
				switch (orgType) {
				case 0:
					tv_title_brand.setText(R.string.CkGoods_title_brand);
					break;
				case 1:
					tv_title_brand.setText(R.string.myshop_sales);
					break;
				}
				tv_title_brand.setTextColor(getResources().getColor(R.color.default_color_main));
			} else {
				BusParsItemView itemView = (BusParsItemView) v.getTag();
				Business busniss = itemView.business;
				temp_id = busniss.id;
				busParentName = busniss.businessName;
				if (busniss.subcategory.size() > 0) {
					FreshFrom = FRESH_FROM_BUSINESS;

					listview_son.setVisibility(LinearLayout.VISIBLE);
					listview_son.setOnItemClickListener(new SecdMenuListOnItemClickListener());

					listview_son.setAdapter(new SecondMenuListAdapter(mContext, busniss.subcategory));
				}

			}

		}
	}

	/**
	 * Brand counterpart of CatgFMenuListAdapter, reading business directly, with the selection
	 * drawing split into setSelectBGColor.
	 */
	public class BusinessFMenuListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;
		private int selectedPosition = -1;

		public BusinessFMenuListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return business.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int pos) {
			selectedPosition = pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BusParsItemView itemView;
			if (convertView == null) {

				itemView = new BusParsItemView();
				convertView = layoutInflater.inflate(R.layout.item_parents_menu, null);
				itemView.tvLayout = (LinearLayout) convertView.findViewById(R.id.LineLayParsItem);
				itemView.tv_parents_munu = (TextView) convertView.findViewById(R.id.tv_parents_munu);
				FontUtil.setFont(itemView.tv_parents_munu, mContext, "fonts/xiyuan.ttf");
				convertView.setTag(itemView);
			} else {
				itemView = (BusParsItemView) convertView.getTag();
			}
			Business busin = business.get(position);
			itemView.tv_parents_munu.setText(" " + busin.businessName);
			itemView.business = busin;

			setSelectBGColor(position, itemView);

			return convertView;
		}

		private void setSelectBGColor(int position, BusParsItemView itemView) {
			if (selectedPosition == position) {
				itemView.tv_parents_munu.setSelected(true);
				itemView.tv_parents_munu.setPressed(true);
			} else {
				itemView.tv_parents_munu.setSelected(false);
				itemView.tv_parents_munu.setPressed(false);
			}
		}
	}

	/**
	 * Second-level adapter over the list it was built with; the first-level listeners pass the
	 * tapped item's subcategory list when creating it.
	 */
	public class SecondMenuListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;
		ArrayList<SubCategory> subcategory = null;

		public SecondMenuListAdapter(Context context, ArrayList<SubCategory> subcategory) {
			layoutInflater = LayoutInflater.from(context);
			this.subcategory = subcategory;
		}

		@Override
		public int getCount() {
			return subcategory.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SonItemView itemView;
			if (convertView == null) {
				itemView = new SonItemView();
				convertView = layoutInflater.inflate(R.layout.item_son_menu, null);
				itemView.tv_son_munu = (TextView) convertView.findViewById(R.id.tv_son_munu);
				FontUtil.setFont(itemView.tv_son_munu, mContext, "fonts/xiyuan.ttf");
				convertView.setTag(itemView);
			} else {
				itemView = (SonItemView) convertView.getTag();
			}
			itemView.subCategory = subcategory.get(position);
			itemView.tv_son_munu.setText("   " + itemView.subCategory.subCategoryName);

			return convertView;
		}

	}

	/**
	 * Both callers set both selections to "0" first, so request positions 2 and 3 both carry "0"
	 * here. FreshFrom is set after the array is built, so it only affects later pulls and
	 * refreshes.
	 */
	private void selectAllGoods() {
		page = 1;
		String[] par = new String[] { String.valueOf(storeId), String.valueOf(page), catgfmenu_select, busifmenu_select,
				et_search.getText().toString().trim(), mSort + "", String.valueOf(sequence) };
		AllJsonArray = new JSONArray();
		markCheckStatue.clear();
		adapter.notifyDataSetChanged();
		runGetAddGoodsTask(par);
		FreshFrom = FRESH_FROM_DEFAULT;
		drawbackAllMenu();
	}

	/**
	 * Same seven-value layout as the default path, read from the current fields at call time.
	 */
	private String[] buildRefreshParmsFromBusi() {
		String[] par = new String[] { String.valueOf(storeId), String.valueOf(page), busifmenu_select, catgfmenu_select,
				et_search.getText().toString().trim(), mSort + "", String.valueOf(sequence) };
		return par;
	}

	private String[] buildRefreshParmsFromCatg() {
		String[] par = new String[] { String.valueOf(storeId), String.valueOf(page), busifmenu_select, catgfmenu_select,
				et_search.getText().toString().trim(), mSort + "", String.valueOf(sequence) };
		return par;
	}

	/**
	 * Cancels each running task and clears its reference, so the busy guards let new requests
	 * start again.
	 */
	private void stopAllTask() {
		if (addProductsTask != null) {
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
		if (getBusinessTask != null) {
			getBusinessTask.cancel(true);
			getBusinessTask = null;
		}
		if (getCategoryTask != null) {
			getCategoryTask.cancel(true);
			getCategoryTask = null;
		}
		if (getProductLibraryTask_ != null) {
			getProductLibraryTask_.cancel(true);
			getProductLibraryTask_ = null;
		}
	}

	/**
	 * Puts an "all goods" category with id "" at index 0, then one entry per object, copying "Id"
	 * into both id and sort id. Each category gets an "all goods" subcategory ahead of its
	 * "Childs". An empty array returns an empty list; any missing key or bad "Childs" text returns
	 * null. Example: two categories with 3 and 0 children give three entries, with 4 and 1
	 * subcategories.
	 */
	private ArrayList<Category> parseCategory(JSONArray ja) {
		Category cg = null;
		JSONObject jo = null;
		ArrayList<Category> list = null;
		try {

			list = new ArrayList<Category>();
			for (int i = 0; i < ja.length(); i++) {
				jo = ja.getJSONObject(i);

				if (i == 0) {
					// 首插全部商品类
					cg = new Category();
					cg.categoryId = "";// 全部商品
					cg.categoryName = getString(R.string.CkGoods_all_goods);
					cg.categoryParentId = "0";
					cg.categorySortId = "0";

					list.add(cg);
				}

				cg = new Category();
				cg.categoryId = jo.getString("Id");
				cg.categoryName = jo.getString("Name");
				cg.categoryParentId = jo.getString("Pid");
				cg.categorySortId = jo.getString("Id");

				// "Childs" is read as text and parsed again, which works whether the value is an
				// array or a string holding one.
				JSONArray subja = new JSONArray(jo.getString("Childs"));

				// 添加全部商品项目
				SubCategory scg = new SubCategory();
				scg.subCategoryId = "";// 全部商品
				scg.subCategoryName = getString(R.string.CkGoods_all_goods);
				scg.subCategorySortId = "0";

				cg.subcategory.add(scg);

				for (int j = 0; j < subja.length(); j++) {
					jo = subja.getJSONObject(j);
					scg = new SubCategory();
					scg.subCategoryId = jo.getString("Id");
					scg.subCategoryName = jo.getString("Name");
					scg.subCategoryParentId = jo.getString("Pid");
					scg.subCategorySortId = "0";
					cg.subcategory.add(scg);
				}
				list.add(cg);
			}

		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * Orders subcategories with the "all goods" name first, then by ascending numeric sort id.
	 * Example: sort ids "3" and "1" compare as 3 - 1 = 2, so "1" comes first; a non-numeric id
	 * makes parseInt throw.
	 */
	private void sortCategorySubCategory(Category cg) {
		Comparator<SubCategory> subCategory = new Comparator<SubCategory>() {
			public int compare(SubCategory lhs, SubCategory rhs) {
				int flag = 0;
				if (lhs.subCategoryName.equals(getString(R.string.CkGoods_all_goods))) {
					flag = -1;
				} else if (rhs.subCategoryName.equals(getString(R.string.CkGoods_all_goods))) {
					flag = 1;
				} else {
					int subCategoryLhs = Integer.parseInt(lhs.subCategorySortId);
					int subCategoryRhs = Integer.parseInt(rhs.subCategorySortId);
					if (subCategoryLhs != subCategoryRhs) {
						flag = subCategoryLhs - subCategoryRhs;
					} else {
						flag = 0;
					}
				}
				return flag;
			}
		};
		Collections.sort(cg.subcategory, subCategory);
	}

	/**
	 * Orders categories by ascending numeric categorySortId; equal ids keep their order, as
	 * Collections.sort is stable.
	 */
	private void sortCategory(ArrayList<Category> result) {
		Comparator<Category> categoryComparator = new Comparator<Category>() {
			public int compare(Category lhs, Category rhs) {
				int s1 = Integer.parseInt(lhs.categorySortId);
				int s2 = Integer.parseInt(rhs.categorySortId);
				int result = 0;
				if (s1 != s2) {
					result = s1 - s2;
				} else {
					result = 0;
				}
				return result;
			}
		};
		Collections.sort(result, categoryComparator);
	}

	/**
	 * A "Data" value that is empty or the text "null" gives an empty list with no "all" row.
	 * Otherwise each brand's "Categorys" follow an "all goods" subcategory with id "0", and an
	 * "all brands" entry with id "0" goes first. Example: two brands give three entries. Any JSON
	 * error returns null.
	 */
	private ArrayList<Business> parseBusiness(JSONObject json) {
		Business bs = null;
		JSONObject jo = null;
		ArrayList<Business> list = null;
		try {
			subsMap.clear();
			list = new ArrayList<Business>();
			jo = json;
			if ((!jo.getString("Data").equalsIgnoreCase("null")) && jo.getString("Data").length() > 0) {
				JSONArray ja = new JSONArray(jo.getString("Data"));
				for (int i = 0; i < ja.length(); i++) {
					bs = new Business();
					bs.id = ja.getJSONObject(i).getString("BrandId");
					bs.businessName = ja.getJSONObject(i).getString("BrandName");
					bs.businessSortId = ja.getJSONObject(i).getString("BrandId");
					JSONArray subja = ja.getJSONObject(i).getJSONArray("Categorys");
					for (int j = 0; j < subja.length(); j++) {
						JSONObject temp = subja.getJSONObject(j);
						SubCategory scg = new SubCategory();
						scg.subCategoryId = temp.getString("Id");
						scg.subCategoryName = temp.getString("Name");
						scg.subCategorySortId = "0";
						bs.subcategory.add(scg);
					}

					SubCategory scg = new SubCategory();
					scg.subCategoryId = "0";
					scg.subCategoryName = getString(R.string.CkGoods_all_goods);// 全部产品
					scg.subCategorySortId = "0";
					bs.subcategory.add(0, scg);

					list.add(bs);
				}
				// 首插全部品牌
				bs = new Business();
				bs.id = "0";
				bs.businessName = getString(R.string.CkGoods_title_brand);
				bs.businessSortId = "0";
				list.add(0, bs);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * Reads brands from a "business" key in a different shape: an "all goods" entry with id ""
	 * comes first, each brand's subcategories are sorted by sortBussSubCategory, and the list is
	 * sorted by businessSortId. The "all" entry's sort id "0" places it ahead of brands with
	 * higher ids.
	 */
	private ArrayList<Business> parseBusinessOld(JSONObject json) {
		Business bs = null;
		JSONObject jo = null;
		ArrayList<Business> list = null;
		try {
			list = new ArrayList<Business>();
			jo = json;
			JSONArray ja = new JSONArray(jo.getString("business"));
			for (int i = 0; i < ja.length(); i++) {
				jo = ja.getJSONObject(i);
				if (i == 0) {
					bs = new Business();
					bs.id = "";
					bs.businessName = getString(R.string.CkGoods_all_goods);
					bs.businessSortId = "0";
					list.add(bs);
				}
				bs = new Business();
				bs.id = jo.getString("id");
				bs.businessName = jo.getString("businessName");
				bs.businessSortId = jo.getString("businessSortId");
				JSONArray subja = new JSONArray(jo.getString("category"));
				SubCategory scg = new SubCategory();
				scg.subCategoryId = "";
				scg.subCategoryName = getString(R.string.CkGoods_all_goods);
				scg.subCategorySortId = "0";
				bs.subcategory.add(scg);
				for (int j = 0; j < subja.length(); j++) {
					jo = subja.getJSONObject(j);
					scg = new SubCategory();
					scg.subCategoryId = jo.getString("categoryId");
					scg.subCategoryName = jo.getString("categoryName");
					scg.subCategorySortId = jo.getString("categorySortId");
					bs.subcategory.add(scg);
				}
				sortBussSubCategory(bs);
				list.add(bs);
			}
			sortBussiness(list);
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * Ascending numeric businessSortId; equal ids keep their order, as Collections.sort is stable.
	 */
	private void sortBussiness(ArrayList<Business> result) {
		Comparator<Business> bussinessComparator = new Comparator<Business>() {
			public int compare(Business lhs, Business rhs) {
				int s1 = Integer.parseInt(lhs.businessSortId);
				int s2 = Integer.parseInt(rhs.businessSortId);
				int result = 0;
				if (s1 != s2) {
					result = s1 - s2;
				} else {
					result = 0;
				}
				return result;
			}
		};
		Collections.sort(result, bussinessComparator);
	}

	/**
	 * Same rule as sortCategorySubCategory: the "all goods" name first, then ascending numeric
	 * sort id.
	 */
	private void sortBussSubCategory(Business bs) {
		Comparator<SubCategory> subCategoryComparator = new Comparator<SubCategory>() {
			public int compare(SubCategory lhs, SubCategory rhs) {
				int result = 0;
				if (lhs.subCategoryName.equals(getString(R.string.CkGoods_all_goods))) {
					result = -1;
				} else if (rhs.subCategoryName.equals(getString(R.string.CkGoods_all_goods))) {
					result = 1;
				} else {
					int s1 = Integer.parseInt(lhs.subCategorySortId);
					int s2 = Integer.parseInt(rhs.subCategorySortId);
					if (s1 != s2) {
						result = s1 - s2;
					} else {
						result = 0;
					}
				}
				return result;
			}
		};
		Collections.sort(bs.subcategory, subCategoryComparator);
	}

	/**
	 * View holder for one product row, stored as the row view's tag.
	 */
	private static class ItemView {
		LinearLayout ll_goods;
		ImageView iv_header;
		TextView tv_name;
		TextView tv_sales;
		TextView tv_price;
		CheckBox cb_add_good;
	}

	/**
	 * Returns the stored state for a position, or chChoiseChecked (false unless changed) when the
	 * position has no entry; since the map stores only true, unchecked rows fall to that default.
	 */
	private boolean setMarkCheckedState(int position) {
		if (markCheckStatue == null) {
			return chChoiseChecked;
		}
		if (markCheckStatue.containsKey(position)) {
			return markCheckStatue.get(position);
		} else {
			return chChoiseChecked;
		}
	}

	/**
	 * Product list adapter reading rows straight from AllJsonArray, so each reassignment of that
	 * field shows up on the next notifyDataSetChanged.
	 */
	private class MyListAdapter extends BaseAdapter {

		LayoutInflater layoutInflater;

		public MyListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return AllJsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = AllJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			if (convertView == null) {
				itemView = new ItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_goods, null);
				itemView.ll_goods = (LinearLayout) convertView.findViewById(R.id.ll_goods);
				itemView.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
				itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				itemView.tv_sales = (TextView) convertView.findViewById(R.id.tv_sales);
				itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				FontUtil.setFont(itemView.tv_name, mContext, "fonts/zhunyuan.ttf");
				FontUtil.setFont(itemView.tv_sales, mContext, "fonts/zhunyuan.ttf");
				FontUtil.setFont(itemView.tv_price, mContext, "fonts/zhunyuan.ttf");
				itemView.cb_add_good = (CheckBox) convertView.findViewById(R.id.cb_add_good);
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}

			try {

				// A row missing any of the five keys throws; the catch only logs, so a reused view
				// keeps what it last showed.
				JSONObject json = AllJsonArray.getJSONObject(position);
				String productName = json.getString("productName");
				String id = json.getString("id");
				String productPrice = json.getString("productPrice");
				String sales = json.getString("sales");
				String productImage = json.getString("productImage");

				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(productImage, itemView.iv_header, options);// 图片
				itemView.tv_name.setText(productName);// 商品名称
				itemView.tv_sales.setText("销量" + sales + "件");// 销量
				itemView.tv_price.setText(getResources().getString(R.string.SortSaleActivity_unit_yuan)
						+ productPrice.toString());// 价格

				itemView.ll_goods.setTag(position);
				itemView.ll_goods.setOnClickListener(new GoodsOnClickListener(id));

				// The listener is replaced before setChecked because setChecked fires it:
				// installing this position's listener first keeps a reused view from writing its
				// new state into the previous position's entry.
				itemView.cb_add_good.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						inputMarkCheckedState(position, isChecked);
					}
				});
				itemView.cb_add_good.setChecked(setMarkCheckedState(position));
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return convertView;
		}

		/**
		 * Removes and then adds only a true state, so the map never holds false. Example: checking
		 * row 3 gives {3=true}; unchecking it gives an empty map.
		 */
		private void inputMarkCheckedState(int position, boolean isCheck) {
			if (markCheckStatue.containsKey(position)) {
				markCheckStatue.remove(position);
			}
			if (isCheck) {
				markCheckStatue.put(position, isCheck);
			}
		}

	}

	private static class CatgParsItemView {
		LinearLayout tvLayout;
		Category category;
		TextView tv_parents_munu;
	}

	private static class SonItemView {
		SubCategory subCategory;
		TextView tv_son_munu;
	}

	private static class BusParsItemView {
		LinearLayout tvLayout;
		Business business;
		TextView tv_parents_munu;
	}

	/**
	 * With nothing checked only a toast appears. Otherwise each checked row's "id" is appended
	 * with a comma and the last comma is cut: ids "12" and "30" give "12,30". The order follows
	 * HashMap iteration, not row order.
	 */
	private void onAddGoods() {
		if (markCheckStatue.isEmpty()) {
			Toast.makeText(mContext, R.string.add_goods_null, Toast.LENGTH_SHORT).show();
		} else {
			StringBuilder sb = new StringBuilder();

			try {
				Set<Integer> positionSet = markCheckStatue.keySet();
				for (Integer position : positionSet) {
					String id = AllJsonArray.getJSONObject(position).getString("id");
					sb.append(id);
					sb.append(",");
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			addProIDs = sb.substring(0, sb.length() - 1);
			runAddProductsTask();
		}
	}

	/**
	 * While an add is running, a second tap only shows a toast; messages 124 and 125 or
	 * stopAllTask clear the reference.
	 */
	private void runAddProductsTask() {
		if (addProductsTask == null) {
			addProductsTask = new AddProductsTask(this, handler);
			String[] params = { addProIDs };
			addProductsTask.execute(params);
		} else {
			Toast.makeText(mContext, R.string.common_network_exist, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each call cancels the earlier task, then starts a new task and overwrites the reference, so
	 * stopAllTask cancels the latest one.
	 */
	private void runGetAddGoodsTask(String[] par) {
		if (!LoadingDialog.isShowing()) {
			LoadingDialog.showProgressDialog(mContext);
		}
		if (getProductLibraryTask_ != null) {
			getProductLibraryTask_.cancel(true);
		}
		getProductLibraryTask_ = new GetProductLibraryTask(mContext, handler);
		getProductLibraryTask_.execute(par);
	}

	/**
	 * Each message body is parsed as JSON before the switch; a message with a null obj is ignored
	 * entirely. Any exception while handling shows the timeout toast and cancels all tasks.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObject = null;

			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
					switch (msg.what) {
					case 0: { // 连接超时
						Toast.makeText(mContext, R.string.common_network_timeout, Toast.LENGTH_SHORT).show();
						stopAllTask();
					}
						break;
					// Reads "product": on page 1 the array replaces all rows (the inner break
					// leaves the switch), on later pages it is appended. No redraw is requested
					// here.
					case 18: {
						JSONArray array = jsonObject.getJSONArray("product");
						if (array.length() != 0) {
							if (page == 1) {
								AllJsonArray = array;
								break;
							}
							int arraylength = array.length();
							if (arraylength > 0) {
								for (int i = 0; i < arraylength; i++) {
									AllJsonArray.put(array.getJSONObject(i));
								}
							}
						}
					}
						break;
					// Clears the busy guard, stores the parsed brands, and rebuilds the brand menu
					// if it is flagged open.
					case 70: { // 品牌获取成功
						getBusinessTask = null;
						business = parseBusiness(jsonObject);
						if (busiBTselect) {
							expendBusMenu();
						}
					}
						break;
					// Caches the raw "Data" text so initCategoryData can skip the request next
					// time, then parses the same data into category.
					case 72: { // 分类获取成功
						getCategoryTask = null;// 解除线程占用！
						SharedPreferencesUtil sharedUtil = SharedPreferencesUtil.getInstance(mContext);
						String data = jsonObject.getString("Data");
						sharedUtil.putStringValue("category_data", data);
						category = parseCategory(jsonObject.getJSONArray("Data"));
						if (catgBTselect) {
							expandCatgMenu();
						}
					}
						break;
					// First-page result: replaces all rows, resets page and checks, and shows the
					// empty layout instead of the list when no rows came back. Example: "Data"
					// holding the text "null" leaves zero rows and shows ll_null_goods.
					case 74: { // 初次加载
						try {
							LoadingDialog.dismissProgressDialog();
							listjson.clear();

							AllJsonArray = new JSONArray();
							if (!jsonObject.getString("Data").equalsIgnoreCase("null")
									&& jsonObject.getString("Data").length() > 0) {
								JSONArray ja = jsonObject.getJSONArray("Data");
								AllJsonArray = ja;
							}
							page = 1;
							if (AllJsonArray.length() == 0) {
								ll_null_goods.setVisibility(View.VISIBLE);
								ll_pullview.setVisibility(View.GONE);

							} else {
								ll_null_goods.setVisibility(View.GONE);
								ll_pullview.setVisibility(View.VISIBLE);
							}
							markCheckStatue.clear();
							adapter.notifyDataSetChanged(); // 刷新商品

						} catch (Exception e) {
							Toast.makeText(mContext, R.string.common_network_timeout, Toast.LENGTH_SHORT).show();
						}
					}
						break;
					// Next-page result: an empty page shows the "no more" toast, ends the pull and
					// returns early; otherwise new rows are appended at the end and the list is
					// redrawn.
					case 76: { // 上拉加载

						LoadingDialog.dismissProgressDialog();
						try {
							JSONArray j = new JSONArray();
							if (!jsonObject.getString("Data").equalsIgnoreCase("null")
									&& jsonObject.getString("Data").length() > 0) {
								j = jsonObject.getJSONArray("Data");
							}

							if (j.length() == 0) {
								Toast.makeText(mContext, R.string.addgoods_nomore_goods, Toast.LENGTH_SHORT).show();
								adapter.notifyDataSetChanged();
								ll_pullview.onRefreshComplete();
								return;
							}
							if (j.length() > 0) {
								int index = AllJsonArray.length();

								for (int i = 0; i < j.length(); i++) {

									// A row is added only when its JSON text is not already in the
									// whole array's text. Example: rows A and B plus a page of B
									// and C append only C, and index goes from 2 to 3.
									if (!AllJsonArray.toString().contains(j.get(i).toString())) {
										AllJsonArray.put(index, j.get(i));
										// add one by one
										index++;
									}
								}
								adapter.notifyDataSetChanged();
								ll_pullview.onRefreshComplete();
							}

						} catch (Exception e) {
							Log.e(TAG, e.toString());
							Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
						break;
					case 77: { // 上拉加载超时
						LoadingDialog.dismissProgressDialog();
						ll_pullview.onRefreshComplete();
						Toast.makeText(mContext, R.string.common_network_timeout, Toast.LENGTH_SHORT).show();
					}
						break;
					// Page goes back to 1 so the next pull asks for page 2 again.
					case 75: { // 初次加载超时

						LoadingDialog.dismissProgressDialog();
						page = 1;
						Toast.makeText(mContext, R.string.common_network_timeout, Toast.LENGTH_SHORT).show();
						ll_pullview.onRefreshComplete();
					}
						break;
					// Add success: clears the add guard, drops the checked rows, clears the
					// checks, requests the current page again with current filters, then shows the
					// server's "Message". Example: checked positions {1, 3} out of five rows leave
					// rows 0, 2 and 4.
					case 124: { // 添加商品成功
						addgoodSuc = true;
						addProductsTask = null;

						String[] par = null;
						ShopFragment.setNeedRefreshMyGoods();
						ProductManageActivity.setNeedRefresh();

						switch (FreshFrom) {

						case FRESH_FROM_DEFAULT:
							par = new String[] { String.valueOf(storeId), String.valueOf(page), busifmenu_select,
									catgfmenu_select, et_search.getText().toString().trim(), mSort + "",
									String.valueOf(sequence) };
							break;
						case FRESH_FROM_BUSINESS:
							par = buildRefreshParmsFromBusi();
							break;
						case FRESH_FROM_CATEGORY:
							par = buildRefreshParmsFromCatg();
							break;
						case FRESH_FROM_SEARCH: {
							par = new String[] { String.valueOf(storeId), String.valueOf(page), busifmenu_select,
									catgfmenu_select, et_search.getText().toString().trim(), mSort + "",
									String.valueOf(sequence) };
						}
							break;
						case FRESH_FROM_Type: {
							par = new String[] { String.valueOf(storeId), String.valueOf(page), busifmenu_select,
									catgfmenu_select, et_search.getText().toString().trim(), mSort + "",
									String.valueOf(sequence) };
						}
							break;
						default:
							break;
						}
						JSONArray tmpJA = new JSONArray();
						Set<Integer> positionSet = markCheckStatue.keySet();
						for (int i = 0; i < AllJsonArray.length(); i++) {
							if (!positionSet.contains(i)) {
								tmpJA.put(AllJsonArray.get(i));
							}
						}
						markCheckStatue.clear();
						AllJsonArray = tmpJA;
						runGetAddGoodsTask(par);

						Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					}
						break;
					// Add failure: clears the guard so the user can retry, keeps the checks and
					// shows the server's "Message".
					case 125: { // 添加商品失败

						addProductsTask = null;
						Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					}
						break;

					// Cancels every task and clears all busy guards.
					case 155: { // 线程池溢出
						stopAllTask();
					}
						break;
					// Any other code closes the loading dialog and ends a pending pull.
					default: {
						LoadingDialog.dismissProgressDialog();
						ll_pullview.onRefreshComplete();
					}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, R.string.common_network_timeout, Toast.LENGTH_SHORT).show();
				stopAllTask();
			}

		}
	};

	/**
	 * Static, so the signal reaches whichever instance resumes next; setNeedRefreshGoods sets it
	 * and onResume consumes it.
	 */
	private static boolean needRefreshMyGoods = false;

	/**
	 * 设置刷新新页面信号位
	 */
	public static void setNeedRefreshGoods() {
		needRefreshMyGoods = true;
	}

}
