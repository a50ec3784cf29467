/*
 * Shows the wallet page: a coloured pie sector sized by the stored sales rate, profit totals
 * fetched once and kept in memory, and the first available finance product with a buy button. Each
 * network task posts its result to the shared handler under its own message code, and the handler
 * stops the matching task before parsing the reply. Loading is driven by setUserVisibleHint:
 * becoming visible calls initValue and may refresh the gem total, and becoming hidden calls
 * destroyValue. Each task field is non-null only while its task is running; run methods do nothing
 * while one exists, and stop methods cancel it and clear the field.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainFinanceIndexTask;
import com.talletia.weidian.task.GainFinanceProductTask;
import com.talletia.weidian.task.GetStoreTask;
import com.talletia.weidian.task.MyProfitAsyncTask;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.MUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletFragment extends BaseFragment {
	private static final int FINANCE_STATUS_BUY_AVIABLE = 1;
	private static final int FINANCE_STATUS_BUY_UNAVIABLE = 0;
	private static boolean needRefreshGem = false;

	private String borrowId;
	private int borrowStatus;

	private RelativeLayout img_ground;
	private LinearLayout ll_wallet, ll_total_profit, ll_month_profit,
			ll_scroll, ll_my_diamond, ll_my_invest;
	private TextView tv_allprofit_des, tv_all_profit, tv_task_income,
			tv_sale_income, tv_fund_income, tv_sales_profit_total,
			tv_make_money, tv_myinvest;
	private ImageView img_color, img_color_ground;
	private JSONObject SALES_JSON = null;
	private JSONObject PROFIT_JSON = null;
	private String now = null;
	SharedPreferencesUtil sharedPreferencesHelper = null;

	private MyProfitAsyncTask myProfitAsyncTask = null;
	private boolean TAG_VISIBLE = false;
	String FINANCE_PRODUCT = null;

	private GainFinanceIndexTask myGainFinanceIndexTask = null;
	private GainFinanceProductTask myGainFinanceProductTask = null;
	private GetStoreTask getStoreTask = null;
	private String financeUrl;

	/**
	 * Routes task results by msg.what: 28 is profit, 298 finance product, 15 store, 300 finance
	 * index, 0 a timeout, and 155 stops every task. The progress dialog is dismissed first because
	 * each request shows one. Any exception thrown while handling stops every task and shows the
	 * timeout toast.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			try {
				switch (msg.what) {
				// 获取我的销售收益
				case 28:
					// Clearing the task field before parsing lets a later request start a fresh
					// task even if parsing fails.
					stopMyProfitTask();
					handlerSalesProfit(msg.obj.toString());
					break;
				case 0:// 网络超时
					stopAllTask();
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;
				case 155:
					stopAllTask();
					break;
				case 298:
					stopMyGainFinanceProductTask();
					handleGainFinanceProduct(msg.obj.toString());
					break;
				case 15:
					stopGetStoreTask();
					handleGainStore(msg.obj.toString());
					break;
				case 300:
					stopGainFinanceIndexTask();
					handleGainFinanceIndex(msg.obj.toString());
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				stopAllTask();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mywallet, container, false);
		mContext = this.getActivity();
		initView(v);
		return v;
	}

	/**
	 * Only a ResultCode of "1000" counts as success, and then Data.totalgem is saved under
	 * "total_gem"; any other code shows the server's Message. Uses sharedPreferencesHelper, which
	 * initValue sets, and a parse error is only logged.
	 */
	protected void handleGainStore(String value) {
		try {
			JSONObject jo = new JSONObject(value);
			if (!jo.getString("ResultCode").equals("1000")) {
				Toast.makeText(mContext, jo.getString("Message"),
						Toast.LENGTH_SHORT).show();
			} else {
				String totalGem = jo.getJSONObject("Data").getString(
						"totalgem");
				sharedPreferencesHelper.putStringValue("total_gem", totalGem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void handleGainFinanceIndex(String value) {
		try {
			JSONObject jo = new JSONObject(value);
			if (!jo.getString("ResultCode").equals("1000")) {
				Toast.makeText(mContext, jo.getString("Message"),
						Toast.LENGTH_SHORT).show();
			} else {
				// The URL is cached so that the next tap on the buy button opens it directly
				// without asking the server again.
				financeUrl = jo.getString("Data");
				jumpToFinanceBuyUrl(financeUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Activity cast depends on mContext being the hosting activity, as set in onCreateView.
	 */
	private void jumpToFinanceBuyUrl(String url) {
		Intent strategyIntent = new Intent(mContext, WebActivity.class);
		strategyIntent.putExtra("title", mContext.getString(R.string.app_name));
		strategyIntent.putExtra("url", url);
		mContext.startActivity(strategyIntent);
		((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	protected void handleGainFinanceProduct(String value) {
		// The raw reply is stored before parsing, so initValue will not fetch the product again
		// even when the result code was an error or the JSON failed to parse.
		FINANCE_PRODUCT = value;
		// The purchase URL belongs to the previous product, so it is dropped and fetched again on
		// the next buy tap.
		financeUrl = null;
		try {
			JSONObject jo = new JSONObject(value);
			if (!jo.getString("ResultCode").equals("1000")) {
				Toast.makeText(mContext, jo.getString("Message"),
						Toast.LENGTH_SHORT).show();
			} else {
				JSONArray financeProduct = jo.getJSONArray("Data");
				reflashFinanceProduct(financeProduct);
			}
		} catch (Exception e) {
			refreshFinanceProForNull();
			e.printStackTrace();
		}
	}

	/**
	 * Only the first product is shown. For example, borrowTitle "A" with annualRate "8.5" displays
	 * "A 8.5%", and an empty title leaves the old text in place. A missing key throws
	 * JSONException, which the caller handles by showing the no-product state.
	 */
	private void reflashFinanceProduct(JSONArray financeProduct)
			throws JSONException {
		if (financeProduct == null || financeProduct.length() == 0) {
			refreshFinanceProForNull();
			return;
		}

		JSONObject product = financeProduct.getJSONObject(0);
		String borrowTitle = product.getString("borrowTitle");
		String annualRate = product.getString("annualRate");
		borrowId = product.getString("borrowId");
		borrowStatus = FINANCE_STATUS_BUY_AVIABLE;
		if (!TextUtils.isEmpty(borrowTitle)) {
			tv_fund_income.setText(borrowTitle + " " + annualRate + "%");
		}
		tv_make_money.setText(R.string.fragment_mysales_begin);
	}

	/**
	 * 没有赚钱宝产品
	 */
	private void refreshFinanceProForNull() {
		tv_fund_income.setText(R.string.fragment_mysales_finance_no_product);
		tv_make_money.setText(R.string.fragment_mysales_finance_wait);
		// The empty borrowId makes onClick ignore buy taps before it even checks the status.
		borrowStatus = FINANCE_STATUS_BUY_UNAVIABLE;
		borrowId = "";
	}

	/**
	 * A hiding hint tears down only if the fragment was shown before, so an initial false hint
	 * does not destroy views that were never loaded.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			TAG_VISIBLE = true;
			initValue();
			// This runs after initValue, so SALES_JSON is already set unless no JSON is stored or
			// it failed to parse. Usually only needRefreshGem triggers a store fetch here.
			refreshTotalGemValue();
		} else if (TAG_VISIBLE) {
			TAG_VISIBLE = false;
			destroyValue();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onClick(View v) {

		try {
			switch (v.getId()) {

			case R.id.img_ground:
				Intent intent = new Intent(mContext, RebateActivity.class);
				// If profit has not loaded yet, PROFIT_JSON is null and the resulting exception is
				// caught below, so nothing opens.
				intent.putExtra("sales_json", PROFIT_JSON.toString());
				startActivity(intent);
				break;
			case R.id.ll_my_diamond:
				intent = new Intent(mContext, DiamondActivity.class);
				// SALES_JSON is null when no sales JSON is stored; the exception is then caught
				// and the tap does nothing.
				intent.putExtra("sales_json", SALES_JSON.toString());
				startActivity(intent);
				break;
			case R.id.ll_my_invest:
				intent = new Intent(mContext, MyInvestActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_month_profit:
				intent = new Intent(mContext, RebateDetailActivity.class);
				now = MUtil.getStringMonth();
				intent.putExtra("cur_month", now);
				startActivity(intent);
				break;
			// The checks run in order: a missing product does nothing, an unavailable product
			// shows a toast, a cached URL opens at once, and otherwise the URL is requested and
			// handler case 300 opens it.
			case R.id.tv_make_money:
				if (TextUtils.isEmpty(borrowId)) {
					break;
				}
				if (borrowStatus != FINANCE_STATUS_BUY_AVIABLE) {
					Toast.makeText(mContext,
							R.string.fragment_mysales_finance_buy_unaviable,
							Toast.LENGTH_SHORT).show();
					break;
				}
				if(!TextUtils.isEmpty(financeUrl)){
					jumpToFinanceBuyUrl(financeUrl);
				}else{
					LoadingDialog.showProgressDialog(mContext,handler);
					runGainFinanceIndexTask();
				}

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void runGainFinanceIndexTask() {
		if (myGainFinanceIndexTask == null) {
			// The current product's borrowId is the task's only parameter, so it must be set by
			// reflashFinanceProduct before this runs.
			String[] para = { borrowId };
			myGainFinanceIndexTask = new GainFinanceIndexTask(mContext,
					handler);
			myGainFinanceIndexTask.execute(para);
		}
	}

	private void initView(View v) {
		img_ground = (RelativeLayout) v.findViewById(R.id.img_ground);
		ll_wallet = (LinearLayout) v.findViewById(R.id.ll_wallet);
		ll_total_profit = (LinearLayout) v.findViewById(R.id.ll_total_profit);
		ll_month_profit = (LinearLayout) v.findViewById(R.id.ll_month_profit);
		ll_scroll = (LinearLayout) v.findViewById(R.id.ll_scroll);
		ll_my_diamond = (LinearLayout) v.findViewById(R.id.ll_my_diamond);
		ll_my_invest = (LinearLayout) v.findViewById(R.id.ll_my_invest);
		img_ground.setOnClickListener(this);
		ll_total_profit.setOnClickListener(this);
		ll_month_profit.setOnClickListener(this);
		ll_my_diamond.setOnClickListener(this);
		ll_my_invest.setOnClickListener(this);
		tv_allprofit_des = (TextView) v.findViewById(R.id.tv_allprofit_des);
		tv_all_profit = (TextView) v.findViewById(R.id.tv_all_profit);
		tv_task_income = (TextView) v.findViewById(R.id.tv_task_income);
		tv_sale_income = (TextView) v.findViewById(R.id.tv_sale_income);
		tv_fund_income = (TextView) v.findViewById(R.id.tv_fund_income);
		tv_make_money = (TextView) v.findViewById(R.id.tv_make_money);
		tv_myinvest = (TextView) v.findViewById(R.id.tv_myinvest);
		tv_make_money.setOnClickListener(this);

		img_color = (ImageView) v.findViewById(R.id.img_color);
		img_color_ground = (ImageView) v.findViewById(R.id.img_color_ground);
		// The backgrounds are cleared here and set only in initValue, so the heavy drawables load
		// only while the page is visible.
		ll_wallet.setBackgroundResource(0);
		img_color_ground.setBackgroundResource(0);

		FontUtil.setFont(tv_sales_profit_total, mContext,
				"fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_all_profit, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_allprofit_des, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_task_income, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_make_money, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_myinvest, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_sale_income, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_fund_income, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(v.findViewById(R.id.tv_month), mContext,
				"fonts/xiyuan.ttf");
		FontUtil.setFont(v.findViewById(R.id.tv_diamond), mContext,
				"fonts/xiyuan.ttf");
	}

	/**
	 * The sales sector comes from the stored "sales_json". Profit is requested only while
	 * PROFIT_JSON is null and is otherwise redrawn from memory, so it is fetched once per fragment
	 * instance.
	 */
	private void initValue() {
		try {
			ll_wallet.setBackgroundResource(R.drawable.bg_wallet_blue);
			img_color_ground
					.setBackgroundResource(R.drawable.ic_sales_ground_color_blue);
			sharedPreferencesHelper = SharedPreferencesUtil
					.getInstance(mContext);

			// If the stored sales JSON does not parse, the rest of this block is skipped, profit
			// loading included. With none stored yet, the profit still loads.
			String temp = sharedPreferencesHelper.getStringValue("sales_json");
			if (temp != null) {
				SALES_JSON = new JSONObject(temp);
				reflashSalesOrder();
			}

			if (PROFIT_JSON == null) {
				LoadingDialog.showProgressDialog(mContext, handler);
				myProfitTasktask();
			} else {
				reflashSalesProfit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This sits outside the try block, so the product request still starts after a sales or
		// profit failure.
		if(TextUtils.isEmpty(FINANCE_PRODUCT)){
			LoadingDialog.showProgressDialog(mContext, handler);
			runGainFinanceProductTask();
		}
	}
	
	private void runGainFinanceProductTask(){
		if(myGainFinanceProductTask==null){
			myGainFinanceProductTask = new GainFinanceProductTask(
					mContext, handler);
			myGainFinanceProductTask.execute();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * needRefreshGem is static, so a request made through setNeedRefreshDiamond from elsewhere
	 * takes effect the next time this page becomes visible. It is reset as soon as the store
	 * request starts.
	 */
	private void refreshTotalGemValue() {
		if (TAG_VISIBLE && (SALES_JSON == null || needRefreshGem)) {
			Log.d("devB", "need to reflash sales order");
			LoadingDialog.showProgressDialog(mContext, handler);
			runGetStoreTask();
			needRefreshGem = false;
		}
	}

	private void runGetStoreTask() {
		if (getStoreTask == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			getStoreTask = new GetStoreTask(handler, mContext);
			getStoreTask.execute();
		}
	}

	/**
	 * Stores the flag that refreshTotalGemValue checks.
	 */
	public static void setNeedRefreshDiamond(boolean needRefreshDiamond) {
		needRefreshGem = needRefreshDiamond;
	}

	private void reflashSalesOrder() {
		try {
			String strMyRate = SALES_JSON.getString("myorderrate");
			Log.i("devA", "strMyRate=" + strMyRate);
			String myrate;
			// Text from the first "%" on is dropped, so "35.5%" and "35.5" both parse. Text that
			// is not a number leaves the sector as it was.
			if (strMyRate.contains("%")) {
				int posi = strMyRate.indexOf("%");
				myrate = strMyRate.substring(0, posi).trim();
			} else {
				myrate = strMyRate.trim();
			}
			// The sweep angle is 360 times the percent over 100, cut to an int; for example, 35.5
			// gives 127.8, which becomes 127 degrees. It starts at -90, which is twelve o'clock,
			// and turns clockwise.
			double percent = Double.valueOf(myrate);
			// 扇形彩色
			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_sales_ground_color);
			img_color.setBackgroundDrawable(new BitmapDrawable(getSector(
					((BitmapDrawable) drawable).getBitmap(), -90,
					(int) (360 * percent / 100))));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handlerSalesProfit(String value) {
		try {
			JSONObject jo = new JSONObject(value);
			if (!jo.getString("ResultCode").equals("1000")) {
				Toast.makeText(mContext, jo.getString("Message"),
						Toast.LENGTH_SHORT).show();
			} else {
				// Only the Data object is kept. It is drawn at once and also saved under
				// "profit_json".
				PROFIT_JSON = jo.getJSONObject("Data");
				reflashSalesProfit();
				sharedPreferencesHelper.putStringValue("profit_json",
						PROFIT_JSON.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The three totals are set first, so they still show if monthSummary later fails to parse. A
	 * failure anywhere shows the timeout toast and stops every task.
	 */
	private void reflashSalesProfit() {
		try {
			tv_all_profit.setText(PROFIT_JSON.getString("profit"));
			tv_task_income.setText(getString(R.string.fragment_mysales_task_profit)
									+ PROFIT_JSON.getString("taskTotalRebate"));
			tv_sale_income.setText(getString(R.string.fragment_mysales_sale_profit)
									+ PROFIT_JSON
											.getString("salesTotalRebate"));
			// monthSummary is read as a string and parsed into a new array, so the month padding
			// below changes this copy and not PROFIT_JSON.
			JSONArray ja = new JSONArray(PROFIT_JSON
					.getString("monthSummary"));
			JSONArray value = new JSONArray();
			int n = ja.length();
			now = MUtil.getStringMonth();
			for (int i = 0; i < n; i++) {
				JSONObject j = ja.getJSONObject(i);
				String month = j.getString("month");
				// 月份补零, 如 "2015-1" -> "2015-01"
				if (month.length() < 7) {
					month = month.substring(0, 5) + "0" + month.substring(5);
					j.remove("month");
					j.put("month", month);
				}
				value.put(i, j);

				if (now != null && now.equals(month)) {

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext,
					getString(R.string.common_network_timeout),
					Toast.LENGTH_SHORT).show();
			stopAllTask();
		}
	}

	// 获取我的销售明细
	private void myProfitTasktask() {
		if (myProfitAsyncTask == null) {
			myProfitAsyncTask = new MyProfitAsyncTask(mContext, handler);
			myProfitAsyncTask.execute();
		}
	}

	/**
	 * Draws a white wedge starting at fromDegree and sweeping by toDegree, so the second value is
	 * a sweep and not an end angle. SRC_IN then keeps the bitmap's pixels only where the wedge is.
	 * For example, -90 with 90 leaves only the top-right quarter, and the output is the same size
	 * as the input.
	 */
	public Bitmap getSector(Bitmap bitmap, float fromDegree, float toDegree) {
		Paint paint = new Paint();
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		// 画布先填充为透明
		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		canvas.drawArc(rectF, fromDegree, toDegree, true, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Called on timeout, on error and on teardown, so that no task posts to the handler after the
	 * page is gone. Each stop method does nothing when its task is not running.
	 */
	private void stopAllTask() {
		stopMyProfitTask();
		stopGetStoreTask();
		stopMyGainFinanceProductTask();
		stopGainFinanceIndexTask();
	}

	@Override
	public void onDestroy() {
		stopAllTask();
		super.onDestroy();
	}

	private void stopGainFinanceIndexTask() {
		if (myGainFinanceIndexTask != null) {
			// cancel(true) allows the task's thread to be interrupted; clearing the field lets
			// runGainFinanceIndexTask start a new task.
			myGainFinanceIndexTask.cancel(true);
			myGainFinanceIndexTask = null;
		}
	}

	private void stopMyGainFinanceProductTask() {
		if (myGainFinanceProductTask != null) {
			myGainFinanceProductTask.cancel(true);
			myGainFinanceProductTask = null;
		}
	}

	private void stopGetStoreTask() {
		if (getStoreTask != null) {
			getStoreTask.cancel(true);
			getStoreTask = null;
		}
	}

	private void stopMyProfitTask() {
		if (myProfitAsyncTask != null) {
			myProfitAsyncTask.cancel(true);
			myProfitAsyncTask = null;
		}
	}

	/**
	 * Undoes initValue when the page is hidden. PROFIT_JSON, SALES_JSON and FINANCE_PRODUCT are
	 * left as they are, so the next time the page is shown it redraws from them and does not fetch
	 * profit or product again. The gc call is in finally, so it runs even if teardown throws.
	 */
	private void destroyValue() {
		try {
			stopAllTask();
			destroyView(ll_wallet);
			destroyView(ll_scroll);
			destroyView(img_color_ground);
			destroyView(img_color);

			this.getResources().flushLayoutCache();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
	}
}
