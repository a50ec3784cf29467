/*
 * Builds a wallet screen that loads a finance summary in the background, shows totals, card and
 * gem counts and bank and identity status in list rows, and sends taps to other screens. Both
 * background tasks report to one Handler keyed by msg.what: 301 for the summary, 300 for the
 * purchase URL, 0 for a timeout. The handler closes the loading dialog, passes the reply to a
 * parser, then cancels and clears both task fields so another run can start. The parsed summary is
 * cached in PROFIT_JSON, and onResume, the click handlers and the view refresh all reuse it.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainFinanceIndexTask;
import com.talletia.weidian.task.GainFinanceUrlTask;
import com.talletia.weidian.ui.widget.ArrowItemView;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.ZteUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends BaseFragment {

	private static final String TAG = "WalletFragment";
	/**
	 * Holds the "Data" object of the last successful summary reply. It stays null until then, and
	 * while null it blocks reloads on resume and the detail and name-auth taps.
	 */
	private JSONObject PROFIT_JSON;
	private String financeId;
	/**
	 * Cached after the first successful URL reply so later taps on the financial row open it
	 * without another request.
	 */
	private String financeUrl;
	/**
	 * Copied from the summary on each refresh and handed to the diamond screen; it is 0 until the
	 * first load succeeds.
	 */
	private int gem_num;
	/**
	 * Public and static; when true, the next onResume reloads the summary and clears it.
	 */
	public static boolean needRefresh = false;
	private TextView tv_detail;
	private TextView tv_total_profit;
	private ArrowItemView ll_topup_phone;
	private ArrowItemView ll_financial;
	private ArrowItemView ll_micro_card;
	private ArrowItemView ll_sales_card;
	private ArrowItemView ll_my_diamond;

	private ArrowItemView ll_bank_card;
	private ArrowItemView ll_auth_person;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views must be found in initView before initValue runs, since initValue may redraw them
		// straight from the cached summary.
		View view = inflater.inflate(R.layout.fragment_wallet, container, false);
		mContext = getActivity();
		initTopView(view);
		initView(view);
		initValue();
		return view;
	}

	@Override
	protected void initTopView(View view) {
		super.initTopView(view);
		setTopViewTitle(mContext.getString(R.string.tab_wallet));
	}

	/**
	 * A ResultCode other than "1000" shows the server's Message; otherwise the Data string becomes
	 * financeUrl and is opened. Bad JSON or missing keys only reach the printed catch.
	 */
	protected void handleGainFinanceUrl(String value) {
		try {
			JSONObject jo = new JSONObject(value);
			if (!jo.getString("ResultCode").equals("1000")) {
				Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
			} else {
				financeUrl = jo.getString("Data");
				jumpToFinanceBuyUrl(financeUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success PROFIT_JSON is replaced first, then isidentity and isbank go to shared
	 * preferences. If any getInt or getString throws, the later steps and the redraw are skipped,
	 * but PROFIT_JSON keeps the new object.
	 */
	protected void handleGainFinanceIndex(String value) {
		try {
			JSONObject jo = new JSONObject(value);
			if (!jo.getString("ResultCode").equals("1000")) {
				Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();

			} else {
				PROFIT_JSON = jo.getJSONObject("Data");
				SharedPreferencesUtil.getInstance(mContext).putIntegerValue("key_isidentity", PROFIT_JSON.getInt("isidentity"));
				SharedPreferencesUtil.getInstance(mContext).putIntegerValue("key_isbank", PROFIT_JSON.getInt("isbank"));
				financeId = PROFIT_JSON.getString("financial_id");
				reflashFinanceView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// Dismissed for every message, including codes this switch ignores.
			LoadingDialog.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 301:
					handleGainFinanceIndex(msg.obj.toString());
					break;
				case 300:
					handleGainFinanceUrl(msg.obj.toString());
					break;
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			} finally {
				// Runs after every message, so a reply from either task also cancels and clears
				// the other one.
				stopAllTask();
			}
		}
	};

	/**
	 * Setting the fields to null is what lets runGainFinanceIndexTask and runGainFinanceUrlTask
	 * start a new task, because each skips while its field is non-null.
	 */
	protected void stopAllTask() {
		if (gainFinanceIndexTask != null) {
			gainFinanceIndexTask.cancel(true);
			gainFinanceIndexTask = null;
		}
		if (gainFinanceUrlTask != null) {
			gainFinanceUrlTask.cancel(true);
			gainFinanceUrlTask = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On first display initValue has already started the load and PROFIT_JSON is still null,
		// so nothing repeats here. If needRefresh is true at that point, the null check in
		// runGainFinanceIndexTask blocks a second task, though the dialog is shown again.
		if (PROFIT_JSON != null || needRefresh) {
			LoadingDialog.showProgressDialog(mContext, handler);
			runGainFinanceIndexTask();
			// Cleared after the load starts so only one resume consumes the request.
			needRefresh = false;
		}
	}

	private void initValue() {
		// When the view is rebuilt but this instance still holds a summary, the rows are redrawn
		// from the cache without a request.
		if (PROFIT_JSON == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			runGainFinanceIndexTask();
		} else {
			reflashFinanceView();
		}
	}

	private void reflashFinanceView() {
		try {
			// Each getter throws JSONException on a missing key, and the catch stops at the first
			// failure, leaving the remaining rows as they were.
			tv_total_profit.setText(ZteUtil.getUnitMoney(PROFIT_JSON.getString("total_money")));
			ll_micro_card.setMiddleText(String.valueOf(PROFIT_JSON.getInt("shoppingcard_num")) + getResources().getString(R.string.unit_piece));
			ll_sales_card.setMiddleText(String.valueOf(PROFIT_JSON.getInt("coupons_num")) + getResources().getString(R.string.unit_piece));
			gem_num = PROFIT_JSON.getInt("gem_num");
			ll_my_diamond.setMiddleText(String.valueOf(gem_num) + getResources().getString(R.string.unit_ge));
			ll_financial.setMiddleText(PROFIT_JSON.getString("financial_name"));
			ll_bank_card.setMiddleText(getBankStatusStrByKey(PROFIT_JSON.getInt("isbank")));
			ll_auth_person.setMiddleText(getNameAuthStatusStrByKey(PROFIT_JSON.getInt("isidentity")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the isbank code to a label; for example 2 gives validate_ongoing. Codes outside 0 to 4,
	 * such as 7, fall to default and keep validate_no_bank.
	 */
	private String getBankStatusStrByKey(int key) {
		int resId = R.string.validate_no_bank;
		switch (key) {
		case 0:
			resId = R.string.validate_no_bank;
			break;
		case 1:
			resId = R.string.validate_approve_ongoing;
			break;
		case 2:
			resId = R.string.validate_ongoing;
			break;
		case 3:
			resId = R.string.validate_fail;
			break;
		case 4:
			resId = R.string.validate_succeed_bank;
			break;
		default:
			break;
		}
		String status = getResources().getString(resId);
		return status;
	}

	/**
	 * Uses its own code table, not the bank one: here 1 means ongoing and 2 means success. Unknown
	 * codes keep validate_no_nameauth.
	 */
	private String getNameAuthStatusStrByKey(int key) {
		int resId = R.string.validate_no_nameauth;
		switch (key) {
		case 0:
			resId = R.string.validate_no_nameauth;
			break;
		case 1:
			resId = R.string.validate_ongoing;
			break;
		case 2:
			resId = R.string.validate_succeed_nameauth;
			break;
		case 3:
			resId = R.string.validate_fail;
			break;
		default:
			break;
		}
		String status = getResources().getString(resId);
		return status;
	}

	private void runGainFinanceIndexTask() {
		if (gainFinanceIndexTask == null) {
			gainFinanceIndexTask = new GainFinanceIndexTask(mContext, handler);
			gainFinanceIndexTask.execute();
		}
	}

	private void runGainFinanceUrlTask() {
		if (gainFinanceUrlTask == null) {
			// financeId is the only parameter; onClickFinancial calls this only when it is
			// non-empty.
			String[] para = new String[] { financeId };
			gainFinanceUrlTask = new GainFinanceUrlTask(mContext, handler);
			gainFinanceUrlTask.execute(para);
		}
	}

	private GainFinanceIndexTask gainFinanceIndexTask;
	private GainFinanceUrlTask gainFinanceUrlTask;

	private void initView(View v) {
		tv_detail = (TextView) v.findViewById(R.id.tv_detail);
		tv_total_profit = (TextView) v.findViewById(R.id.tv_total_profit);
		ll_topup_phone = (ArrowItemView) v.findViewById(R.id.ll_topup_phone);
		ll_financial = (ArrowItemView) v.findViewById(R.id.ll_financial);
		ll_micro_card = (ArrowItemView) v.findViewById(R.id.ll_micro_card);
		ll_sales_card = (ArrowItemView) v.findViewById(R.id.ll_sales_card);
		ll_my_diamond = (ArrowItemView) v.findViewById(R.id.ll_my_diamond);
		ll_bank_card = (ArrowItemView) v.findViewById(R.id.ll_bank_card);
		ll_auth_person = (ArrowItemView) v.findViewById(R.id.ll_auth_person);
		tv_detail.setOnClickListener(this);
		tv_total_profit.setOnClickListener(this);
		// Both the container and its text view lead to the same case in onClick.
		v.findViewById(R.id.total_profit).setOnClickListener(this);
		ll_topup_phone.setOnClickListener(this);
		ll_financial.setOnClickListener(this);
		ll_micro_card.setOnClickListener(this);
		ll_sales_card.setOnClickListener(this);
		ll_my_diamond.setOnClickListener(this);
		ll_bank_card.setOnClickListener(this);
		ll_auth_person.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_detail:
			intent = new Intent(mContext, FinanceRecordsActivity.class);
			startActivity(intent);
			break;
		case R.id.total_profit:
		case R.id.tv_total_profit:
			// Taps before the first successful load do nothing; afterwards the detail screen gets
			// the whole summary as a JSON string.
			if (PROFIT_JSON != null) {
				Intent detailIntent = new Intent(mContext, FinanceDetailActivity.class);
				detailIntent.putExtra("financeDetail", PROFIT_JSON.toString());
				startActivity(detailIntent);
			}
			break;
		case R.id.ll_topup_phone:
			startActivity(new Intent(mContext, ActRecharge.class));
			break;
		case R.id.ll_financial:
			onClickFinancial();
			break;
		case R.id.ll_micro_card:
			startActivity(new Intent(mContext, FinanceMicroCardActivity.class));
			break;
		case R.id.ll_sales_card:
			startActivity(new Intent(mContext, CouponActivity.class));
			break;
		case R.id.ll_my_diamond:
			Intent intent2 = new Intent(mContext, FinanceDiamond2Activity.class);
			intent2.putExtra("gem_num", gem_num);
			startActivity(intent2);
			break;
		case R.id.ll_bank_card:
			Intent bindcardIntent = new Intent(mContext, BindcardListActivity.class);
			startActivity(bindcardIntent);
			break;
		case R.id.ll_auth_person:
			// A summary without isidentity is logged and the tap is ignored.
			try {
				if (PROFIT_JSON != null) {
					Intent nameAuthIntent = new Intent(mContext, NameAuthActivity.class);
					nameAuthIntent.putExtra("isidentity", PROFIT_JSON.getInt("isidentity"));
					startActivity(nameAuthIntent);
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * No financeId does nothing. A cached URL opens at once. Otherwise the dialog is shown and the
	 * URL is fetched, and the handler's 300 case opens it when it arrives.
	 */
	private void onClickFinancial() {
		if (!TextUtils.isEmpty(financeId)) {
			if (!TextUtils.isEmpty(financeUrl)) {
				jumpToFinanceBuyUrl(financeUrl);
			} else {
				LoadingDialog.showProgressDialog(mContext, handler);
				runGainFinanceUrlTask();
			}
		}
	}

	private void jumpToFinanceBuyUrl(String url) {
		Intent strategyIntent = new Intent(mContext, WebActivity.class);
		strategyIntent.putExtra("financial", true);
		strategyIntent.putExtra("titleFirst", mContext.getString(R.string.financial));
		strategyIntent.putExtra("titleSecond", mContext.getString(R.string.financial_support));
		strategyIntent.putExtra("rightTitle", mContext.getString(R.string.fragment_mysales_invest));

		strategyIntent.putExtra("event", 1); // 投理财事件
		strategyIntent.putExtra("url", url);
		mContext.startActivity(strategyIntent);
	}
}
