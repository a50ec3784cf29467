/*
 * Shows the user's cart as a list, with per-row checkboxes, a select-all box, a running total, an
 * edit mode for changing quantities and deleting rows, and a checkout button. Every request is a
 * task started through a `run*` method, which only starts it while the matching field is null.
 * Each task reports back to `cartHandler` on the main thread, and the handler clears that field
 * again. A successful list load rebuilds the JSON collections, then `doMarkPrice` and
 * `changeTotalPrice`. Checkbox state lives in `markCheckStatue` keyed by row id.
 * `changeTotalPrice` turns that map into the displayed total, the `checkedCartArray` sent to
 * checkout and the `delProId` list sent for deletion.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.GoodNumerDialog;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.ClearShopCartByProductIdTask;
import com.talletia.weidian.task.ClearShopCartTask;
import com.talletia.weidian.task.GainCartCountTask;
import com.talletia.weidian.task.GainCartListTask;
import com.talletia.weidian.task.ModifyProductNumTask;
import com.talletia.weidian.task.SetProductNumTask;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.VpAux;
import com.talletia.weidian.util.ZteUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车页面
 */
public class ShoppingCart extends BaseActivity {
	/**
	 * Request code for opening `GoodsDetailActivity`; `onActivityResult` reloads the cart only
	 * when that screen returns `RESULT_OK` with a non-null intent.
	 */
	private static final int RESULT_ADD_CART = 3;
	private PullToRefreshListView ll_pullview = null;
	private CartListAdapter adapter = null;
	private ListView actualListView = null;
	/**
	 * Every row from every store's CartList, of all types, in response order; `getGiftFromList`
	 * scans it for gift titles.
	 */
	private JSONArray shoppingCartJsonArray = new JSONArray();
	/**
	 * The rows the list displays. After a load, each type "1" row is followed by the type "3" rows
	 * whose parentid equals its id. The adapter's count is this array's length.
	 */
	private JSONArray mainShoppingJsonArray = new JSONArray();
	/**
	 * Type "2" (gift) rows grouped by their parentid; a key's presence is what makes a row show
	 * gift text.
	 */
	private HashMap<String, JSONArray> giveShoppingHm = new HashMap<String, JSONArray>();
	/**
	 * Type "3" rows grouped by parentid. It is cleared at the end of `getGainCartListSuccess` once
	 * they are merged into `mainShoppingJsonArray`, so lookups into it after a load find nothing.
	 */
	private HashMap<String, JSONArray> saleShoppingHm = new HashMap<String, JSONArray>();
	/**
	 * Each task field is non-null while its request is outstanding. The `run*` methods start a new
	 * task only when it is null, and the handler nulls it when a result arrives.
	 */
	private GainCartListTask getGainCartListTask = null;
	private ModifyProductNumTask modifyProductNumTask = null;
	private ClearShopCartByProductIdTask clearShopCartByProductIdTask = null;
	private SetProductNumTask setProductNumTask = null;
	private ClearShopCartTask clearShopCartTask = null;
	private GainCartCountTask gainCartCountTask;
	/**
	 * Two worker threads shared by the tasks started with `executeOnExecutor`; the count task uses
	 * `execute` instead. `onDestroy` shuts the pool down, after which no task can be submitted to
	 * it.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);
	// 头部
	private LinearLayout ll_back = null;
	private TextView tv_top_title = null;
	/**
	 * Row holders collected by `addProductView` until the list holds as many as the adapter count;
	 * `setPriceVisible` walks this list.
	 */
	private ArrayList<ProductItemView> lstItemView = null;
	/**
	 * Checked state per row id. An id missing here falls back to `chChoiseChecked` when a row is
	 * bound. A successful delete replaces the map with an empty one.
	 */
	private HashMap<String, Boolean> markCheckStatue = new HashMap<String, Boolean>();
	/**
	 * Per displayed row id: unit price times quantity plus any grouped sale rows' prices. Entries
	 * are overwritten on each load but never removed.
	 */
	private HashMap<String, Double> markPrice = new HashMap<String, Double>();
	// 初始化底部
	private Button btn_pay_bill = null;
	private Button btn_pay_del = null;
	private CheckBox chChoise = null;
	private TextView tvPrice = null;
	private TextView tv_total = null;
	/**
	 * True in edit mode: quantity controls are shown and the delete button replaces the checkout
	 * button.
	 */
	private boolean isEdit = false;
	/**
	 * Last state of the select-all box; the default checked state for rows with no entry in
	 * `markCheckStatue`.
	 */
	private boolean chChoiseChecked = true;
	private LinearLayout ll_right_title = null;
	private TextView tv_right_title = null;
	/**
	 * Rebuilt by `changeTotalPrice` from the checked ids; the checkout button sends it as a JSON
	 * string.
	 */
	private JSONArray checkedCartArray = null;
	/**
	 * True before the first load and after a delete; the next successful load then checks
	 * select-all, which checks every row.
	 */
	private boolean isLoadData = true;

	/**
	 * Comma-separated ids of checked, priced rows with a trailing comma, e.g. "12,15,"; rebuilt on
	 * every total change.
	 */
	private String delProId = "";
	private LinearLayout ll_null_product = null;
	private TextView tv_null_info = null;
	// 为true时全选框的监听不处理
	private boolean isAllNotChecked = false;

	// 处理任务结果
	Handler cartHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null) {
					// Parsing happens for every code, so a non-JSON obj fails into the catch even
					// for codes that never read the object.
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 580:
					gainCartCountTask = null;
					handleGainCartCount(msg.obj);
					break;
				case 0:// 网络错误
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					// Cancels and nulls every task field so later requests can start again.
					stopAllTask();
					break;
				case 180:// 获取购物车信息成功
					getGainCartListTask = null;
					if (jsonObject.getString("Data") != null) {
						getGainCartListSuccess(jsonObject);
					}
					break;
				case 181:// 获取购物车信息失败
					getGainCartListTask = null;
					break;
				case 186:// 修改购买产品数量成功
					modifyProductNumTask = null;
					// The quantity-change response is read exactly like a list response: a Data
					// array of store objects with CartList arrays.
					getGainCartListSuccess(jsonObject);
					break;
				case 187:// 修改购买产品数量失败
					modifyProductNumTask = null;
					break;
				case 200:// 删除购物车中指定产品成功
					clearShopCartByProductIdTask = null;
					// Nulling the list task lets `initValue` start the reload even if a list
					// request was still marked outstanding.
					getGainCartListTask = null;
					// Makes the reload check select-all again.
					isLoadData = true;
					// If select-all was checked, its listener runs with false and marks every
					// current row unchecked before the map is replaced.
					chChoise.setChecked(false);
					markCheckStatue = new HashMap<String, Boolean>();
					initValue();
					Toast.makeText(mContext, getString(R.string.cart_delete_seccuss), Toast.LENGTH_SHORT).show();
					break;
				case 201:// 删除购物车中指定产品失败
					clearShopCartByProductIdTask = null;
					Toast.makeText(mContext, getString(R.string.cart_delete_fail), Toast.LENGTH_SHORT).show();
					break;
				case 202:// 清空购物车成功
					clearShopCartTask = null;
					getGainCartListTask = null;
					Toast.makeText(mContext, getString(R.string.cart_del_all_seccuss), Toast.LENGTH_SHORT).show();
					initValue();
					break;
				case 203:// 清空购物车失败
					clearShopCartTask = null;
					Toast.makeText(mContext, getString(R.string.cart_del_all_fail), Toast.LENGTH_SHORT).show();
					break;
				case 204:// 修改购物车中指定产品数量成功
					setProductNumTask = null;
					getGainCartListTask = null;
					Toast.makeText(mContext, getString(R.string.cart_num_seccuss), Toast.LENGTH_SHORT).show();
					initValue();
					break;
				case 205:// 修改购物车中指定产品失败
					setProductNumTask = null;
					Toast.makeText(mContext, getString(R.string.cart_num_fail), Toast.LENGTH_SHORT).show();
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
	/**
	 * Stores the Data integer under "cartCount" in shared preferences, but only when
	 * `handleHttpResult2` accepts the response; a JSON error leaves the stored count unchanged.
	 */
	protected void handleGainCartCount(Object obj) {
		if (handleHttpResult2(obj, false, false)) {
			try {
				JSONObject json = new JSONObject(obj.toString());
				int cartCount = json.getInt("Data");
				SharedPreferencesUtil.getInstance(mContext).putIntegerValue("cartCount", cartCount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the loading dialog and starts a count request only when none is outstanding; this task
	 * uses `execute`, not `threadPool`.
	 */
	private void runGainCartCountTask() {
		if (gainCartCountTask == null) {
			LoadingDialog.showProgressDialog(mContext, cartHandler);
			gainCartCountTask = new GainCartCountTask(mContext, cartHandler);
			gainCartCountTask.execute(new String[0]);
		}
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// `initView` must run before `initValue` because results call
		// `adapter.notifyDataSetChanged`. Results arrive as handler messages after `onCreate`
		// returns, so `initBottom` has already assigned `chChoise` by then.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		mContext = this;
		lstItemView = new ArrayList<ProductItemView>();
		isLoadData = true;
		initView();
		initValue();
		initBottom();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Another screen can set "cartNeedRefresh"; the cart reloads once and the flag is cleared
		// so later resumes do not reload again.
		StatService.onResume(this);
		boolean cartNeedRefresh = SharedPreferencesUtil.getInstance(mContext)
				.getBooleanValue("cartNeedRefresh");
		if (cartNeedRefresh) {
			initValue();
			SharedPreferencesUtil.getInstance(mContext).putBooleanValue("cartNeedRefresh", false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	// 初始化标题栏及列表
	private void initView() {
		// Header: a back button, the title and the edit/done toggle, all clicks routed to
		// `onClick`.
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(getString(R.string.shoppingcart));
		FontUtil.setFont(tv_top_title, mContext, "fonts/zhunyuan.ttf");
		ll_right_title = (LinearLayout) findViewById(R.id.ll_right_title);
		ll_right_title.setVisibility(View.VISIBLE);
		tv_right_title = (TextView) findViewById(R.id.tv_right_title);
		tv_right_title.setText(getString(R.string.cart_edit));
		tv_right_title.setOnClickListener(this);

		ll_null_product = (LinearLayout) findViewById(R.id.ll_null_product);
		tv_null_info = (TextView) findViewById(R.id.tv_null_info);

		FontUtil.setFont(tv_null_info, mContext, "fonts/xiyuan.ttf");

		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_shopping_cart);
		// Pull-to-refresh is disabled, so the view acts as a plain list; the `onRefreshComplete`
		// calls elsewhere only reset its state.
		ll_pullview.setMode(PullToRefreshBase.Mode.DISABLED);
		actualListView = ll_pullview.getRefreshableView();
		adapter = new CartListAdapter();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	// 加载底部
	private void initBottom() {
		// Bottom bar: select-all box, total text, checkout button and a delete button that stays
		// hidden until edit mode.
		chChoise = (CheckBox) findViewById(R.id.chChoise);
		chChoise.setVisibility(View.VISIBLE);
		btn_pay_bill = (Button) findViewById(R.id.btn_pay_bill);
		btn_pay_del = (Button) findViewById(R.id.btn_pay_del);
		btn_pay_del.setText(getString(R.string.choise_delete));
		btn_pay_del.setVisibility(View.GONE);
		btn_pay_bill.setText(getString(R.string.cart_commfit));
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tv_total = (TextView) findViewById(R.id.tv_total);
		// 加载字体
		FontUtil.setFont(chChoise, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tvPrice, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(btn_pay_bill, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_total, mContext, "fonts/xiyuan.ttf");
		chChoise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Row and store checkbox listeners set `isAllNotChecked` while they uncheck this
				// box, so uncheck-all here does not wipe every row's state.
				if (!isAllNotChecked) {
					chChoiseChecked = isChecked;
					// Marks every displayed row with the new state, then redraws and recomputes
					// the total.
					allCheckMardCheckedState(chChoiseChecked);
					adapter.notifyDataSetChanged();
					ll_pullview.onRefreshComplete();
					changeTotalPrice();
				}
			}
		});
		// 结算
		btn_pay_bill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing checked, the toast says to add goods if the cart is empty,
				// otherwise to pick goods.
				if (checkedCartArray == null || checkedCartArray.length() <= 0) {
					if (mainShoppingJsonArray.length() <= 0) {
						Toast.makeText(mContext, getString(R.string.please_add_cart), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, getString(R.string.check_pay_goods), Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
					// Passes the checked rows, including their gift rows and the gift_tip written
					// during binding, as one JSON string.
					intent.putExtra("data", checkedCartArray.toString());
					intent.putExtra("isBuy", false);
					mContext.startActivity(intent);
				}
			}
		});
		// 删除
		btn_pay_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delProId.length() > 0) {
					// Drops the trailing comma, e.g. "12,15," becomes "12,15", and sends all ids
					// as one parameter.
					delProId = delProId.substring(0, delProId.length() - 1);
					runClearShopCartByProductIdTask(delProId);
				} else {
					Toast.makeText(mContext, getString(R.string.please_choise_pro), Toast.LENGTH_SHORT).show();
				}
				// Cleared even when a delete task was already running and no new request started;
				// the next total change rebuilds it.
				delProId = "";
			}
		});
	}

	private void getGainCartListSuccess(JSONObject jsonObject) {
		try {
			// Expects Data to be an array of store objects, each with a CartList array and a
			// totalPrice string.
			JSONArray ja = jsonObject.getJSONArray("Data");
			Double temp_total = 0.0;
			// All four collections are replaced, so no row from an earlier load survives.
			shoppingCartJsonArray = new JSONArray();
			mainShoppingJsonArray = new JSONArray();
			giveShoppingHm = new HashMap<String, JSONArray>();
			saleShoppingHm = new HashMap<String, JSONArray>();
			int j = 0;
			for (int k = 0; k < ja.length(); k++) {
				JSONArray temp = ja.getJSONObject(k).getJSONArray("CartList");
				for (int i = 0; i < temp.length(); i++) {
					JSONObject jsonItem = temp.getJSONObject(i);
					shoppingCartJsonArray.put(jsonItem);
					// Only type "1" prices are reformatted with "########.00": 12.5 gives "12.50",
					// but 0.5 gives ".50", because the pattern has no required integer digit.
					if (jsonItem.getString("type").equals("1")) {// 主购物车
						Double price = Double.parseDouble(jsonItem.getString("currentPrice"));
						jsonItem.remove("currentPrice");
						jsonItem.put("currentPrice", new DecimalFormat("########.00").format(price));
						// Index j always equals the current length, so this appends.
						mainShoppingJsonArray.put(j, jsonItem);
						j++;
					} else if (jsonItem.getString("type").equals("2")) {// 赠品
						// Gift rows are collected per parent id; a parent with two gifts maps to a
						// two-element array.
						if (giveShoppingHm.containsKey(jsonItem.getString("parentid"))) {
							JSONArray giveJsonArray = giveShoppingHm.get(jsonItem.getString("parentid"));
							giveJsonArray.put(giveJsonArray.length(), temp.getJSONObject(i));
							giveShoppingHm.put(jsonItem.getString("parentid"), giveJsonArray);
						} else {
							JSONArray giveJsonArray = new JSONArray();
							giveJsonArray.put(giveJsonArray.length(), temp.getJSONObject(i));
							giveShoppingHm.put(jsonItem.getString("parentid"), giveJsonArray);
						}
					} else if (jsonItem.getString("type").equals("3")) {// 搭配销售
						if (saleShoppingHm.containsKey(jsonItem.getString("parentid"))) {
							JSONArray saleJsonArray = saleShoppingHm.get(jsonItem.getString("parentid"));
							saleJsonArray.put(saleJsonArray.length(), temp.getJSONObject(i));
							saleShoppingHm.put(jsonItem.getString("parentid"), saleJsonArray);
						} else {
							JSONArray saleJsonArray = new JSONArray();
							saleJsonArray.put(saleJsonArray.length(), temp.getJSONObject(i));
							saleShoppingHm.put(jsonItem.getString("parentid"), saleJsonArray);
						}
					}
				}
				// 添加总价
				temp_total = temp_total + Double.valueOf(ja.getJSONObject(k).getString("totalPrice"));
			}
			// 排序系列商品
			JSONArray value = new JSONArray();
			// Rebuilds the display order: each main row followed by its sale rows. For example,
			// main row id 7 with sale rows s1 and s2 becomes [7, s1, s2]. Sale rows whose parent
			// is not a main row are not displayed.
			for (int k = 0; k < mainShoppingJsonArray.length(); k++) {
				value.put(mainShoppingJsonArray.getJSONObject(k));
				String tid = mainShoppingJsonArray.getJSONObject(k).getString("id");
				JSONArray tja = saleShoppingHm.get(tid);
				if (tja != null) {
					for (int m = 0; m < tja.length(); m++) {
						value.put(tja.getJSONObject(m));
					}
				}
			}
			// Sale rows now live only in `mainShoppingJsonArray`, so `doMarkPrice` prices them as
			// rows of their own and `getProducePrice` adds nothing.
			saleShoppingHm.clear();
			mainShoppingJsonArray = value;
			adapter.notifyDataSetChanged();
			Double temp_total_dw = Double.valueOf(temp_total);
			// 设置默认选中
			if (isLoadData) {
				// `setChecked` fires the select-all listener only if the box was unchecked; that
				// listener marks every row checked.
				chChoise.setChecked(true);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed response empties the list and unchecks select-all.
			mainShoppingJsonArray = new JSONArray();
			adapter.notifyDataSetChanged();
			chChoise.setChecked(false);
		}
		// Runs after success or failure. Prices must be recomputed before the total, since
		// `changeTotalPrice` only sums ids present in `markPrice`.
		isLoadData = false;
		doMarkPrice();
		changeTotalPrice();
		ll_pullview.onRefreshComplete();

		// The empty-cart layout shows whenever no rows are displayed.
		if (mainShoppingJsonArray.length() <= 0) {
			ll_null_product.setVisibility(View.VISIBLE);
		} else {
			ll_null_product.setVisibility(View.GONE);
		}
	}

	/**
	 * Reloads the list and the cart count; either request is skipped while its previous one is
	 * outstanding.
	 */
	private void initValue() {
		runGetGainCartListTask();
		runGainCartCountTask();
	}

	private void runModifyPrpductNumTask(String productId, String type, String skuid) {
		// The dialog is shown before the outstanding-task check, so a call while a modify task
		// runs shows the dialog without sending a request; the next handler message dismisses it.
		LoadingDialog.showProgressDialog(mContext, cartHandler);
		if (modifyProductNumTask == null) {
			modifyProductNumTask = new ModifyProductNumTask(mContext, cartHandler);
			String[] par = { productId, type, skuid };
			modifyProductNumTask.executeOnExecutor(threadPool, par);
		}
	}

	private void runGetGainCartListTask() {
		if (getGainCartListTask == null) {
			LoadingDialog.showProgressDialog(mContext, cartHandler);
			getGainCartListTask = new GainCartListTask(mContext, cartHandler);
			// The list request takes a single empty-string parameter.
			String[] par = { "" };
			getGainCartListTask.executeOnExecutor(threadPool, par);
		}
	}

	/**
	 * Sets an explicit quantity; parameters are product id, quantity text and sku id.
	 */
	private void runSetPrpductNumTask(String productId, String num, String skuid) {
		LoadingDialog.showProgressDialog(mContext, cartHandler);
		if (setProductNumTask == null) {
			setProductNumTask = new SetProductNumTask(mContext, cartHandler);
			String[] par = { productId, num, skuid };
			setProductNumTask.executeOnExecutor(threadPool, par);
		}
	}

	/**
	 * `productId` may hold several comma-separated ids built from `delProId`.
	 */
	private void runClearShopCartByProductIdTask(String productId) {
		LoadingDialog.showProgressDialog(mContext, cartHandler);
		if (clearShopCartByProductIdTask == null) {
			clearShopCartByProductIdTask = new ClearShopCartByProductIdTask(mContext, cartHandler);
			String[] par = { productId };
			clearShopCartByProductIdTask.executeOnExecutor(threadPool, par);
		}
	}

	private void runClearShopCartTask() {
		LoadingDialog.showProgressDialog(mContext, cartHandler);
		if (clearShopCartTask == null) {
			clearShopCartTask = new ClearShopCartTask(mContext, cartHandler);
			String[] par = { "" };
			clearShopCartTask.executeOnExecutor(threadPool, par);
		}
	}

	private void getCheckedProductJson(String id) {
		// For the row with this id, appends its grouped gift rows, then its grouped sale rows,
		// then the row itself, so gift rows precede their parent in `checkedCartArray`.
		JSONArray jsoncartArray = mainShoppingJsonArray;
		try {
			for (int i = 0; i < jsoncartArray.length(); i++) {
				String productId = jsoncartArray.getJSONObject(i).getString("goodsid");
				String idtmp = jsoncartArray.getJSONObject(i).getString("id");
				if (idtmp.equals(id)) {
					getCheckedGiveProductJson(id);
					getCheckedSaleProductJson(id);
					checkedCartArray.put(jsoncartArray.getJSONObject(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getCheckedGiveProductJson(String id) {
		// Every row in a group shares the key's parentid, so each one is appended;
		// `checkedCartArray` must already exist, as `changeTotalPrice` ensures.
		if (giveShoppingHm.containsKey(id)) {
			JSONArray jsoncartArray = giveShoppingHm.get(id);
			try {
				for (int i = 0; i < jsoncartArray.length(); i++) {
					String parentid = jsoncartArray.getJSONObject(i).getString("parentid");
					if (parentid.equals(id)) {
						checkedCartArray.put(jsoncartArray.getJSONObject(i));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void getCheckedSaleProductJson(String id) {
		// After a load this map is empty, so nothing is added here; sale rows are instead appended
		// when their own ids are checked.
		if (saleShoppingHm.containsKey(id)) {
			JSONArray jsoncartArray = saleShoppingHm.get(id);
			try {
				for (int i = 0; i < jsoncartArray.length(); i++) {
					String parentid = jsoncartArray.getJSONObject(i).getString("parentid");
					if (parentid.equals(id)) {
						checkedCartArray.put(jsoncartArray.getJSONObject(i));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Tasks are cancelled and the pool is shut down after `super.onDestroy`; results still
		// posted are handled by `cartHandler`.
		destoryImageBackGround();
		super.onDestroy();
		stopAllTask();
		threadPool.shutdown();
	}

	/**
	 * destroy the image resource;
	 */
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

	private void stopAllTask() {
		// `cancel(true)` may interrupt a running request. Nulling each field lets the matching
		// `run*` method start a fresh task later.
		if (getGainCartListTask != null) {
			getGainCartListTask.cancel(true);
			getGainCartListTask = null;
		}
		if (modifyProductNumTask != null) {
			modifyProductNumTask.cancel(true);
			modifyProductNumTask = null;
		}
		if (setProductNumTask != null) {
			setProductNumTask.cancel(true);
			setProductNumTask = null;
		}
		if (clearShopCartByProductIdTask != null) {
			clearShopCartByProductIdTask.cancel(true);
			clearShopCartByProductIdTask = null;
		}
		if (clearShopCartTask != null) {
			clearShopCartTask.cancel(true);
			clearShopCartTask = null;
		}
		if (gainCartCountTask != null) {
			gainCartCountTask.cancel(true);
			gainCartCountTask = null;
		}
	}

	/**
	 * OnClickListener functions.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		// 右侧点击切换
		case R.id.tv_right_title:
			// The mode is read back from the title text: showing the "done" string means edit mode
			// is on.
			if (tv_right_title.getText().equals(getString(R.string.cart_edit_gone))) {
				tv_right_title.setText(getString(R.string.cart_edit));
				isEdit = false;
				btn_pay_del.setVisibility(View.GONE);
				btn_pay_bill.setVisibility(View.VISIBLE);
			} else {
				tv_right_title.setText(getString(R.string.cart_edit_gone));
				tv_right_title.setFocusable(true);
				tv_right_title.requestFocus();
				isEdit = true;
				btn_pay_del.setVisibility(View.VISIBLE);
				btn_pay_bill.setVisibility(View.GONE);
				// Entering edit mode unchecks select-all; if it was checked, its listener unchecks
				// every row and the total drops to zero. Leaving edit mode does not re-check
				// anything.
				chChoise.setChecked(false);
				// 加载字体
				FontUtil.setFont(btn_pay_del, mContext, "fonts/xiyuan.ttf");
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	private void doMarkPrice() {
		// For each displayed row: price times quantity plus grouped sale rows, e.g. "12.50" times
		// "3" gives 37.5. A row missing any read key throws, stopping the loop, and later rows
		// keep their older values.
		JSONArray jsoncartArray = mainShoppingJsonArray;
		try {
			for (int i = 0; i < jsoncartArray.length(); i++) {
				jsoncartArray.getJSONObject(i).getString("goodsid");
				String currentPrice = jsoncartArray.getJSONObject(i).getString("currentPrice");
				String goodsNum = jsoncartArray.getJSONObject(i).getString("goodsnum");
				Double dPrice = Double.valueOf(currentPrice) * Double.valueOf(goodsNum);
				String id = jsoncartArray.getJSONObject(i).getString("id");
				dPrice = dPrice + getProducePrice(id);
				markPrice.put(id, dPrice);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private double getProducePrice(String id) {
		// Sums price times quantity over the sale rows grouped under this id; returns 0 when no
		// group exists, which is the case after a load.
		double dPrice = 0;
		if (saleShoppingHm.containsKey(id)) {
			JSONArray jsoncartArray = saleShoppingHm.get(id);
			try {
				for (int i = 0; i < jsoncartArray.length(); i++) {
					String parentid = jsoncartArray.getJSONObject(i).getString("parentid");
					if (parentid.equals(id)) {
						String currentPriceSale = jsoncartArray.getJSONObject(i).getString("currentPrice");
						String goodsNumSale = jsoncartArray.getJSONObject(i).getString("goodsnum");
						dPrice = dPrice + Double.valueOf(currentPriceSale) * Double.valueOf(goodsNumSale);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dPrice;
	}

	private void allCheckMardCheckedState(boolean isChecked) {
		JSONArray jsoncartArray = mainShoppingJsonArray;
		try {
			for (int i = 0; i < jsoncartArray.length(); i++) {
				// The goodsid and skuid reads only require the keys; a missing key throws and
				// leaves the remaining rows unmarked.
				jsoncartArray.getJSONObject(i).getString("goodsid");
				String id = jsoncartArray.getJSONObject(i).getString("id");
				jsoncartArray.getJSONObject(i).getString("skuid");
				inputMarkCheckedState(id, isChecked);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 标记id状态，用以维持checkbox根据最后一次点击状态展示 **/
	private void inputMarkCheckedState(String id, boolean isCheck) {
		try {
			// Marks the row and every displayed row whose parentid equals its id, e.g. checking
			// main row 7 also marks its sale rows, whose own checkboxes are hidden.
			for (int i = 0; i < mainShoppingJsonArray.length(); i++) {
				if (mainShoppingJsonArray.getJSONObject(i).getString("parentid").equals(id)) {
					String tid = mainShoppingJsonArray.getJSONObject(i).getString("id");
					if (markCheckStatue.containsKey(tid)) {
						markCheckStatue.remove(tid);
					}
					markCheckStatue.put(tid, isCheck);
				}
			}
			if (markCheckStatue.containsKey(id)) {
				markCheckStatue.remove(id);
			}
			markCheckStatue.put(id, isCheck);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 标记id状态，用以维持checkbox根据最后一次点击状态展示 **/
	private void inputMarkCheckedStateShop(String name, boolean isCheck) {
		try {
			// Marks every displayed row whose storeName equals the given name, so a store checkbox
			// toggles all of that store's rows.
			for (int i = 0; i < mainShoppingJsonArray.length(); i++) {
				JSONObject jo = mainShoppingJsonArray.getJSONObject(i);
				if (name.equals(jo.getString("storeName"))) {
					String id = jo.getString("id");
					if (markCheckStatue.containsKey(id)) {
						markCheckStatue.remove(id);
					}
					markCheckStatue.put(id, isCheck);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param id
	 *            用于判断id是否有固定值
	 * @return
	 */
	private boolean setMarkCheckedState(String id) {
		// Returns the stored state for the id, or the select-all state when the id has none yet.
		if (markCheckStatue == null) {
			return chChoiseChecked;
		} else {
			if (markCheckStatue.containsKey(id)) {
				return (markCheckStatue.get(id)).booleanValue();
			} else {
				return chChoiseChecked;
			}
		}
	}

	private void setPriceVisible(boolean isVisible) {
		// Shows or hides the quantity controls of every collected row holder.
		for (int i = 0; i < lstItemView.size(); i++) {
			if (isVisible) {
				lstItemView.get(i).llDynamicInfoLayout.setVisibility(View.VISIBLE);
			} else {
				lstItemView.get(i).llDynamicInfoLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Row layout kinds; the adapter only builds and accepts `TYPE_PRODUCT_TYPE` views.
	 */
	private class ItemType {
		public static final int TYPE_BLANK = 0;
		public static final int TYPE_SHOPPINGINFO = 1;
		public static final int TYPE_PRODUCT_TYPE = 2;
	}

	/**
	 * Stored as a row view's tag; `type` lets `isTypeCorrect` reject recycled views, and `item`
	 * gives back the holder without new lookups.
	 */
	private class ItemTag {
		ProductItemView item;
		int type;
	}

	/** 子产品信息视图 **/
	private class ProductItemView {
		/** 整个商品所占的Layout **/
		LinearLayout llProduct;
		/** 选择商品的复选框 **/
		CheckBox cbSelect;
		/** 商品图片 **/
		ImageView ivGoodInfo;
		/** 商品详情文字描述 **/
		TextView tvGoodInfo;
		/** 主要用来显示商品的尺码，颜色，价格，数量,并把其Layout分开 **/
		LinearLayout llStaticInfoLayout;
		/** 尺码 **/
		TextView tvGoodSizeTextView;
		/** 颜色 **/
		TextView tvGoodColorTextView;
		/** 价格 **/
		TextView tvGoodPriceTextView;
		/** 数量 **/
		TextView tvGoodAmountTextView;
		/** 赠品提示文字 **/
		TextView tvGoodGiftTextView;
		/** 商店名 **/
		TextView tv_good_shop;
		/** 灰色的线 **/
		TextView tv_good_line;
		/** 商店layout **/
		LinearLayout ll_cart_shop;
		/** 商店选择框 **/
		CheckBox cb_select_shop;
		/** 敬请期待 **/
		ImageView ll_null_wishes;
		/** 规格 **/
		TextView tvGoodPackage;
		/** 主要用来显示商品的尺码，颜色，价格，数量,并把其Layout分开 **/
		LinearLayout llDynamicInfoLayout;
		/** 减少商品数量的按钮 **/
		ImageButton ib_minus;
		/** 增加商品数量的按钮 **/
		ImageButton ib_add;
		/** 现有商品数量 **/
		EditText et_num;
		/** 删除选择的镶嵌 **/
		ImageButton ib_del;
		/** 商品所拥有的赠品信息 **/
		LinearLayout llGiftInfo;
		/** 存放每一个赠品信息试图的集合 **/
		List<GiftInfoView> lstGiftInfoView;
		/**
		 * Bound to the same view id as `tvGoodGiftTextView`.
		 */
		TextView tvGiftTextView;
		/***************************** 闪购用布局 ***********************/
		/** 整行可按的ll **/
		LinearLayout ll_good_sale_text;
		/** 搭配销售标题 **/
		TextView tv_good_sale_text;
		/** 搭配销售价格 **/
		TextView tv_good_sale_price;
		/** 购买数量 **/
		TextView tv_good_sale_num;
		/** 手机专享提示 **/
		TextView tv_sale_tip;
	}

	/** 赠品详细信息视图 **/
	private class GiftInfoView {
		/** 赠品具体信息布局 **/
		LinearLayout llGift;
		/** 赠品图片 **/
		ImageView ivGiftImageView;
		/** 赠品描述 **/
		TextView tvGiftTextView;
		/** 赠品数量 **/
		TextView tvGiftCountTextView;
	}

	private class CartListAdapter extends BaseAdapter {
		/**
		 * `count` is cached by `getCount` and caps `lstItemView`. `itemView` holds the most
		 * recently bound row's holder, so row listeners use local final copies instead.
		 */
		private int count = 0;
		ProductItemView itemView = null;

		@Override
		public int getCount() {
			count = mainShoppingJsonArray.length();
			return count;
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = mainShoppingJsonArray.getJSONObject(position);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			return addProductView(position, convertView);
		}

		/**
		 * 添加子产品视图
		 * 
		 * @param position
		 *            子产品所在的索引
		 * @param convertView
		 *            可复用的视图
		 */
		private View addProductView(int position, View convertView) {
			ItemTag tag = null;
			// A view is inflated when none is offered for reuse or the offered one's tag is not a
			// product row.
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_PRODUCT_TYPE)) {
				itemView = new ProductItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cart_good, null);
				itemView.llProduct = (LinearLayout) convertView.findViewById(R.id.ll_product);
				itemView.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
				itemView.ivGoodInfo = (ImageView) convertView.findViewById(R.id.iv_good_info);
				itemView.tvGoodInfo = (TextView) convertView.findViewById(R.id.tv_good_info);
				itemView.llStaticInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_good_static_info);
				itemView.tvGoodSizeTextView = (TextView) convertView.findViewById(R.id.tv_good_size);
				itemView.tvGoodColorTextView = (TextView) convertView.findViewById(R.id.tv_good_color);
				itemView.tvGoodPriceTextView = (TextView) convertView.findViewById(R.id.tv_good_prices);
				itemView.tvGoodAmountTextView = (TextView) convertView.findViewById(R.id.tv_good_amount);
				itemView.tvGoodGiftTextView = (TextView) convertView.findViewById(R.id.tv_good_gift_text);
				itemView.tv_good_shop = (TextView) convertView.findViewById(R.id.tv_good_shop);
				itemView.tv_good_line = (TextView) convertView.findViewById(R.id.tv_good_line);
				itemView.ll_cart_shop = (LinearLayout) convertView.findViewById(R.id.ll_cart_shop);
				itemView.cb_select_shop = (CheckBox) convertView.findViewById(R.id.cb_select_shop);

				itemView.tvGoodPackage = (TextView) convertView.findViewById(R.id.tv_good_package);
				itemView.llDynamicInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_good_dynamic_info);
				itemView.ib_minus = (ImageButton) convertView.findViewById(R.id.ib_minus);
				itemView.ib_add = (ImageButton) convertView.findViewById(R.id.ib_add);
				itemView.et_num = (EditText) convertView.findViewById(R.id.et_num);
				// Not focusable, so a tap opens the quantity dialog instead of the keyboard.
				itemView.et_num.setFocusable(false);
				// The field `itemView` changes with every bind; this copy keeps the watcher tied
				// to this row's views.
				final ProductItemView rowView = itemView;
				itemView.et_num.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						changeBtnMinusImage(rowView.et_num, rowView.ib_minus);
					}

					@Override
					public void afterTextChanged(Editable s) {
						changeBtnMinusImage(rowView.et_num, rowView.ib_minus);
					}
				});
				itemView.ib_del = (ImageButton) convertView.findViewById(R.id.ib_del);
				itemView.llGiftInfo = (LinearLayout) convertView.findViewById(R.id.ll_gift_list);
				itemView.lstGiftInfoView = new ArrayList<GiftInfoView>();
				itemView.tvGiftTextView = (TextView) convertView.findViewById(R.id.tv_good_gift_text);
				// 闪购
				itemView.ll_good_sale_text = (LinearLayout) convertView.findViewById(R.id.ll_good_sale_text);
				itemView.tv_good_sale_text = (TextView) convertView.findViewById(R.id.tv_good_sale_text);
				itemView.tv_good_sale_price = (TextView) convertView.findViewById(R.id.tv_good_sale_price);
				itemView.tv_good_sale_num = (TextView) convertView.findViewById(R.id.tv_good_sale_num);
				itemView.tv_sale_tip = (TextView) convertView.findViewById(R.id.tv_sale_tip);

				// 加载字体
				FontUtil.setFont(itemView.tvGiftTextView, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.et_num, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tvGoodSizeTextView, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tvGoodColorTextView, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tvGoodPriceTextView, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tvGoodAmountTextView, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tvGoodGiftTextView, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tvGoodInfo, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tvGoodPackage, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_good_shop, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_sale_tip, mContext, "fonts/xiyuan.ttf");
				// 加载特殊字体
				FontUtil.changeFonts(itemView.ll_good_sale_text, ShoppingCart.this, "fonts/xiyuan.ttf");

				tag = new ItemTag();
				tag.type = ItemType.TYPE_PRODUCT_TYPE;
				tag.item = itemView;
				convertView.setTag(tag);
			} else {
				// 复用已有视图
				tag = (ItemTag) convertView.getTag();
				itemView = tag.item;
			}

			try {
				JSONObject json = mainShoppingJsonArray.getJSONObject(position);
				String type = json.getString("type");
				String img_url = json.getString("img_url");
				String zhaiyao = json.getString("title");
				String currentPrice = json.getString("currentPrice");
				String goodsNum = json.getString("goodsnum");
				final String productId = json.getString("goodsid");
				final String id = json.getString("id");
				final String skuiId = json.getString("skuid");
				String color_id = json.getString("color_id");
				String color_title = json.getString("color_title");
				String unit_id = json.getString("unit_id");
				String unit_basetitle = json.getString("unit_basetitle");
				String unit_title = json.getString("unit_title");
				String color_basetitle = json.getString("color_basetitle");
				String package_id = json.getString("package_id");
				String package_title = json.getString("package_title");
				String package_basetitle = json.getString("package_basetitle");
				final String storename = json.getString("storeName");

				if (isEdit) {
					// In edit mode, rows other than type "3" swap the quantity text for the minus,
					// field and plus controls; type "3" rows always show plain text.
					if (!json.getString("type").equals("3")) {// 闪购商品不可修改数量
						itemView.llDynamicInfoLayout.setVisibility(View.VISIBLE);
						itemView.tvGoodAmountTextView.setVisibility(View.GONE);
					} else {
						itemView.tvGoodAmountTextView.setVisibility(View.VISIBLE);
						itemView.llDynamicInfoLayout.setVisibility(View.GONE);
					}
				} else {
					itemView.tvGoodAmountTextView.setVisibility(View.VISIBLE);
					itemView.llDynamicInfoLayout.setVisibility(View.GONE);
				}

				// 显示名称
				itemView.tv_good_shop.setText(storename);
				itemView.ll_cart_shop.setVisibility(View.VISIBLE);
				itemView.tv_good_line.setVisibility(View.GONE);
				int length = 0;
				if (giveShoppingHm.containsKey(id)) {
					// 添加赠品
					JSONArray giveJson = giveShoppingHm.get(id);
					length = giveJson.length();
				}
				if (saleShoppingHm.containsKey(id)) {
					// 添加捆绑销售
					JSONArray saleJson = saleShoppingHm.get(id);
					length = length + (saleJson.length());
				}
				int[] lls = { R.id.ll_gift1, R.id.ll_gift2, R.id.ll_gift3, R.id.ll_gift4, R.id.ll_gift5, };
				int[] cbs = { R.id.cb_gift_select1, R.id.cb_gift_select2, R.id.cb_gift_select3, R.id.cb_gift_select4,
						R.id.cb_gift_select5, };
				int[] ivs = { R.id.iv_gift_info1, R.id.iv_gift_info2, R.id.iv_gift_info3, R.id.iv_gift_info4,
						R.id.iv_gift_info5, };
				int[] tvs = { R.id.tv_gift_info1, R.id.tv_gift_info2, R.id.tv_gift_info3, R.id.tv_gift_info4,
						R.id.tv_gift_info5, };
				// The red prefix is followed by the gift titles. The same text is stored in the
				// row JSON as gift_tip, which travels with the row to checkout.
				if (haveGift(json)) {
					SpannableStringBuilder gift = new SpannableStringBuilder(
							getString(R.string.ConfirmOrderActivity_have_gift));
					gift.setSpan(
							new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)), 0,
							getString(R.string.ConfirmOrderActivity_have_gift).length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					String gift_tip = getGiftFromList(json.getString("id"));
					json.remove("gift_tip");
					json.put("gift_tip", gift_tip);
					gift.append(gift_tip);
					itemView.tvGoodGiftTextView.setText(gift);
					itemView.tvGoodGiftTextView.setVisibility(View.VISIBLE);
				} else {
					// 当无赠品隐藏部分
					json.remove("gift_tip");
					itemView.tvGoodGiftTextView.setVisibility(View.GONE);
				}

				// 闪购商品
				if (json.getString("type").equals("3")) {
					itemView.tv_sale_tip.setVisibility(View.VISIBLE);
					itemView.cbSelect.setVisibility(View.GONE);
				} else {
					itemView.tv_sale_tip.setVisibility(View.GONE);
					itemView.cbSelect.setVisibility(View.VISIBLE);
				}

				// 显示图片
				itemView.ivGoodInfo.setTag(img_url);
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				// The loader receives the URL and the options from `UILApplication.setOptions`.
				imageLoader.displayImage(img_url, itemView.ivGoodInfo, options);
				itemView.ivGoodInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the image opens the product detail screen for the row's goodsid.
						openGoodsDetailActivity(productId);
					}
				});
				// 显示其他信息
				itemView.tvGoodInfo.setText(zhaiyao);
				itemView.et_num.setText(goodsNum);
				// A unit_id of "0" hides the size line.
				if (unit_id.equals("0")) {
					itemView.tvGoodSizeTextView.setVisibility(View.GONE);
				} else {
					itemView.tvGoodSizeTextView.setVisibility(View.VISIBLE);
					if (unit_basetitle.length() > 0) {
						// The colon is appended only when a base title exists, giving "Base:
						// value" or " value".
						unit_basetitle = unit_basetitle + getString(R.string.good_colon);
					}
					itemView.tvGoodSizeTextView.setText(Html.fromHtml("<font color=#000000>" + unit_basetitle
							+ "</font> <font color=#ff0000>" + unit_title + "</font>"));
				}

				if (color_id.equals("0")) {
					itemView.tvGoodColorTextView.setVisibility(View.GONE);
				} else {
					itemView.tvGoodColorTextView.setVisibility(View.VISIBLE);
					if (color_basetitle.length() > 0) {
						color_basetitle = color_basetitle + getString(R.string.good_colon);
					}
					itemView.tvGoodColorTextView.setText(Html.fromHtml("<font color=#000000>" + color_basetitle
							+ "</font> <font color=#ff0000>" + color_title + "</font>"));
				}

				// The package line is shown only when its id is neither "0" nor blank.
				if (!package_id.equals("0") && package_id.trim().length() > 0) {
					itemView.tvGoodPackage.setVisibility(View.VISIBLE);
					if (package_basetitle.length() > 0) {
						package_basetitle = package_basetitle + getString(R.string.good_colon);
					}

					itemView.tvGoodPackage.setText(Html.fromHtml("<font color=#000000>" + package_basetitle
							+ "</font> <font color=#ff0000>" + package_title + "</font>"));
				} else {
					itemView.tvGoodPackage.setVisibility(View.GONE);
				}

				// The price is shown through `ZteUtil.getUnitMoney`, applied to the stored
				// currentPrice.
				itemView.tvGoodPriceTextView.setText(Html.fromHtml("<font color=#000000>"
						+ getString(R.string.good_prices) + "</font> <font color=#ff0000>"
						+ ZteUtil.getUnitMoney(currentPrice) + "</font>"));
				itemView.tvGoodAmountTextView.setText(Html.fromHtml("<font color=#000000>"
						+ getString(R.string.good_amount) + "</font> <font color=#ff0000>" + goodsNum + "</font>"));
				// The minus button is gray at quantity "1", where the minus handler sends no
				// request.
				if (goodsNum.equals("1")) {
					itemView.ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
				} else {
					itemView.ib_minus.setBackgroundResource(R.drawable.bt_minus_num);
				}
				// 控制商家选择框的状态
				itemView.cb_select_shop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Unchecking first unchecks select-all with its listener suppressed. After
						// marking, `controlChoise` re-checks select-all when every marked entry is
						// true.
						if (!isChecked) {
							isAllNotChecked = true;
							chChoise.setChecked(false);
						}
						// 标记所有数据
						inputMarkCheckedStateShop(storename, isChecked);
						changeTotalPrice();
						// 控制全选按钮是否被选中
						controlChoise();
						isAllNotChecked = false;
					}
				});
				// 控制子项目的选择项
				itemView.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The same sequence as the store box, but marking this row and the rows
						// parented to it.
						if (!isChecked) {
							isAllNotChecked = true;
							chChoise.setChecked(false);
						}
						inputMarkCheckedState(id, isChecked);
						changeTotalPrice();
						// 控制全选按钮是否被选中
						controlChoise();
						isAllNotChecked = false;
					}
				});
				itemView.ib_minus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A request is sent only while the bound quantity is above 1. Nulling the
						// field first lets each tap start a new request even while an earlier one
						// is unanswered.
						if (Integer.parseInt(goodsNum) > 1) {
							modifyProductNumTask = null;
							runModifyPrpductNumTask(productId, "plus", skuiId);
						}
					}
				});
				itemView.ib_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Increments always send a request, again after nulling the field.
						modifyProductNumTask = null;
						runModifyPrpductNumTask(productId, "add", skuiId);
					}
				});
				final EditText etNum = itemView.et_num;
				// Receives the quantity chosen in `GoodNumerDialog` as message 215. Only a
				// non-empty value that differs from the bound quantity updates the field and sends
				// a set-quantity request.
				final Handler changeHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 215) {
							if (msg.obj != null && msg.obj.toString().length() > 0
									&& !msg.obj.toString().equals(goodsNum)) {
								etNum.setText(msg.obj.toString());
								runSetPrpductNumTask(productId, msg.obj.toString(), skuiId);
							}
						}
					}
				};
				itemView.et_num.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog opens with the row's current quantity.
						GoodNumerDialog mDialog = new GoodNumerDialog(mContext, changeHandler, "100000",
								Integer.parseInt(goodsNum));
						mDialog.show();
					}
				});
				// Set after the listener is attached, so a recycled checkbox whose state differs
				// fires the listener with the stored value; this re-stores the same value and
				// recomputes the total.
				itemView.cbSelect.setChecked(setMarkCheckedState(id));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Holders are appended, new or reused, until the list size reaches the current count.
			if (lstItemView.size() < count) {
				lstItemView.add(itemView);
			}
			return convertView;
		}

		private Boolean haveGift(JSONObject jsonObject) {
			// True only when a gift group exists under the row's id; a row without an id counts as
			// having no gifts.
			Boolean bl = false;
			try {
				if (giveShoppingHm.containsKey(jsonObject.getString("id"))) {
					bl = true;
				} else {
					bl = false;
				}
			} catch (Exception e) {
				bl = false;
			}
			return bl;
		}

		private Boolean haveSale(JSONObject jsonObject) {
			Boolean bl = false;
			try {
				if (saleShoppingHm.containsKey(jsonObject.getString("id"))) {
					bl = true;
				} else {
					bl = false;
				}
			} catch (Exception e) {
				bl = false;
			}
			return bl;
		}

		/**
		 * Collects the titles of every gift row (type "2") whose parentid matches. The first
		 * title is prefixed with a tab and each later one starts a new line indented by five tabs.
		 * Returns null if any row lacks parentid.
		 */
		private String getGiftFromList(String parentId) {
			// Stays empty when no gift row matches.
			String str = "";
			try {
				int gNum = 0;
				for (int i = 0; i < shoppingCartJsonArray.length(); i++) {
					String id = shoppingCartJsonArray.getJSONObject(i).getString("parentid");
					if (id.equals(parentId) && shoppingCartJsonArray.getJSONObject(i).getString("type").equals("2")) {
						if (gNum == 0) {
							str = str + "\t" + shoppingCartJsonArray.getJSONObject(i).getString("title");
						} else {
							str = str + "\n\t\t\t\t\t" + shoppingCartJsonArray.getJSONObject(i).getString("title");
						}
						gNum++;
					}
				}
			} catch (Exception e) {
				str = null;
			}
			return str;
		}

		private boolean isTypeCorrect(View convertView, int type) {
			// False for a null view, a view without a tag, or a tag of another type.
			ItemTag tag = null;
			if (convertView != null) {
				if (convertView.getTag() != null) {
					tag = (ItemTag) convertView.getTag();
					if (tag.type == type) {
						return true;
					}
				}
			}
			return false;
		}

	}

	private void changeTotalPrice() {
		// Rebuilt from scratch each time, as are the total and `checkedCartArray`.
		delProId = "";

		double dTotalPrice = 0;
		checkedCartArray = new JSONArray();
		@SuppressWarnings("rawtypes")
		Iterator it = markCheckStatue.entrySet().iterator();
		// Only checked ids that have a price count, so stale ids left in the map add nothing. The
		// map's iteration order decides the order of `checkedCartArray` and `delProId`, not the
		// list order.
		while (it.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, Boolean> entry = (Map.Entry<String, Boolean>) it.next();
			String id = entry.getKey();
			Boolean isCheck = entry.getValue();
			if (isCheck) {
				if (markPrice.containsKey(id)) {
					dTotalPrice = dTotalPrice + markPrice.get(id);
					getCheckedProductJson(id);
					delProId = delProId + id + ",";
				}
			}
		}
		DecimalFormat df = new DecimalFormat("########.00");
		// Zero shows "0.00". Below 1 the pattern yields ".50", so a "0" is prepended to give
		// "0.50". Otherwise 37.5 shows as "37.50". Each form is prefixed with the currency unit
		// string.
		if (dTotalPrice == 0) {
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + "0.00");
		} else if (dTotalPrice < 1) {
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + "0" + df.format(dTotalPrice));
		} else {
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + df.format(dTotalPrice));
		}
	}

	/** 是否选中全选 **/
	private void controlChoise() {
		// `i` counts entries, `j` the false ones and `p` the true ones. All false unchecks
		// select-all, all true checks it, and a mix leaves it unchanged. An empty map passes both
		// tests and ends checked.
		int i = 0, j = 0, p = 0;
		/* 声明Boolean 类型的数组arrkey [] ，长度为hm的长度值 */
		Boolean[] arrKey = new Boolean[markCheckStatue.size()];
		/* 迭代 */
		@SuppressWarnings("rawtypes")
		Iterator it = markCheckStatue.entrySet().iterator();
		while (it.hasNext()) {
			i++;
			@SuppressWarnings("unchecked")
			/* entry存放了map中的key和value */
			Map.Entry<String, Boolean> entry = (Map.Entry<String, Boolean>) it.next();
			/* 将entry的value存入数组 */
			arrKey[j] = entry.getValue();
			if (!arrKey[j]) {
				j++;
			} else {
				p++;
			}
		}
		if (i == j) {
			chChoise.setChecked(false);
			isAllNotChecked = false;
		}
		if (i == p) {
			chChoise.setChecked(true);
			isAllNotChecked = false;
		}
	}

	private void openGoodsDetailActivity(String productId) {
		// Opened for a result so that returning from the detail screen can trigger a reload.
		Intent intent = new Intent(mContext, GoodsDetailActivity.class);
		intent.putExtra("id", productId);
		startActivityForResult(intent, RESULT_ADD_CART);
	}

	private void changeBtnMinusImage(EditText et_num, ImageButton ib_minus) {
		// Keeps the minus image in step with typed or dialog-set text, gray only at exactly "1".
		if (et_num.getText().toString().equals("1")) {
			ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
		} else {
			ib_minus.setBackgroundResource(R.drawable.bt_minus_num);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_ADD_CART:
			// Any other request code, result code or a null intent leaves the cart as it is.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					initValue();
				}
			}
			break;
		default:
			break;
		}
	}
}
