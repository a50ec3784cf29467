/*
 * Lets the user pick one of four payment routes for an order whose number and amount come in the
 * Intent, asks the server to confirm that order, then hands the returned order data to Alipay,
 * UnionPay, UnionPay SE pay or WeChat. A pay tap starts ConfirmPayOrderTask, its reply reaches
 * handler as message 539, and runPay dispatches on the server's payment field. Results come back
 * three ways: Alipay through pay_handler, UnionPay through onActivityResult, and WeChat through a
 * shared-preference value read in onResume. Each of these reports to the server with
 * PayCallBackTask and shows showPayDialog. ORDER, set only by the confirm reply, is the state all
 * later steps read, and leaving the screen goes through onBackPressed.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.dialog.PayDialog;
import com.talletia.weidian.pay.PayOrder;
import com.talletia.weidian.pay.PayType;
import com.talletia.weidian.pay.ZTEPayFactory;
import com.talletia.weidian.task.ConfirmPayOrderTask;
import com.talletia.weidian.task.GetUnionpayadTask;
import com.talletia.weidian.task.PayCallBackTask;
import com.talletia.weidian.util.CommonTipDialog;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.ZteUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPayActivity extends BaseActivity {
	private static final String TAG = ConfirmPayActivity.class.getName();

	LinearLayout ll_weixin, ll_unpay, ll_alipay,ll_androidpay;
	CheckBox iv_weixin, iv_unpay, iv_alipay,iv_androidpay;
	TextView  tv_order, tv_amount, tv_pay, tvPrice,pay_discount,download_tv;// tv_order
																// :订单号 ,
																// tv_amount :
																// 订单金额
	LinearLayout ll_info;
	String orderNo;
	/**
	 * Confirm reply from the server, null until handler accepts message 539; runPay, showPayDialog
	 * and all three result callbacks read its Data object, so before that reply they throw and the
	 * exception is caught and printed.
	 */
	JSONObject ORDER = null;
	/**
	 * Starts at 97, the value the UnionPay row sets, so pressing pay without touching a row
	 * confirms with 97; the rows set 97 (UnionPay), 16 (WeChat), 14 (Alipay) and 99 (SE pay).
	 */
	int payment = 97;
	Button btn_pay_bill;
	ConfirmPayOrderTask confirmPayOrderTask = null;
	private PayCallBackTask payCallBackTask = null;
	JSONObject ADDRESS = null;
	/**
	 * Set to 2 when the confirm reply arrives and to 1 by the success dialog's button;
	 * onBackPressed hands it back only when mBack is true.
	 */
	int mPayResult = 0;// 1=成功，2=取消；
	private static final int RESULT_UNIPAY = 10;
	/**
	 * Only the success dialog's button sets this; while it is false, back opens the
	 * abandon-payment dialog instead of finishing.
	 */
	boolean mBack = false;
	private GetUnionpayadTask getUnionpayadTask;
	/**
	 * Download address from the ad reply (message 20011); it stays empty until that reply arrives.
	 */
	private String url ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_pay);
		mContext = this;
		isSupportPay();
		initTopView();
		// The ad task starts before initView, but its reply is handled on the main thread after
		// onCreate returns, when download_tv and pay_discount are already bound; initValue2 must
		// follow initView because it writes into those views.
		initData();
		initView();
		initValue2();
	}
	/**
	 * Set only by isSupportPay's error callback; that query is asynchronous, so a tap on the SE
	 * pay row before it answers sees null and is allowed.
	 */
	private String payCode;
	private void isSupportPay(){
		// Queries SE pay support once at start; only the error path records anything, and onResult
		// ignores its arguments.
		UPPayAssistEx.getSEPayInfo(mContext, new UPQuerySEPayInfoCallback(){
			@Override
			public void onError(String errorCode, String errorDesc,
					String seCode, String midInstallInfo) {
				payCode = seCode;
			}
			@Override
			public void onResult(String seCode, String seInfo, int flag,
					Bundle bundle) {
			}

	    });
	}
	private void initData() {
		// The task's reply (20011, or 20012 without one) comes back through handler, which leaves
		// the loading dialog and the other tasks alone.
		getUnionpayadTask = new GetUnionpayadTask(mContext, handler);
		getUnionpayadTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 检查是否有外部微信支付应答
		checkNeedWeixnPayCallBack();
	}

	@Override
	protected void initTopView() {
		findViewById(R.id.img_top_back_back).setOnClickListener(this);
		findViewById(R.id.ll_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_top_title)).setText(getString(R.string.pay_confirm));
		FontUtil.setFont((TextView) findViewById(R.id.tv_top_title), mContext,
				"fonts/zhunyuan.ttf");
	}

	private void initView() {
		ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
		ll_unpay = (LinearLayout) findViewById(R.id.ll_unpay);
		ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
		ll_info = (LinearLayout) findViewById(R.id.ll_info);
		pay_discount = (TextView)findViewById(R.id.pay_discount);
		download_tv = (TextView)findViewById(R.id.download_tv);
		 ll_androidpay = (LinearLayout) findViewById(R.id.ll_androidpay);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		iv_weixin = (CheckBox) findViewById(R.id.iv_weixin);
		iv_unpay = (CheckBox) findViewById(R.id.iv_unpay);
		iv_alipay = (CheckBox) findViewById(R.id.iv_alipay);
		 iv_androidpay = (CheckBox) findViewById(R.id.iv_androidpay);
		ll_weixin.setOnClickListener(this);
		ll_unpay.setOnClickListener(this);
		ll_alipay.setOnClickListener(this);
		ll_androidpay.setOnClickListener(this);
		download_tv.setOnClickListener(this);
		// 付款按钮
		LinearLayout viewBottom = (LinearLayout) findViewById(R.id.view_shopping_choise);
		btn_pay_bill = (Button) findViewById(R.id.btn_pay_bill);
		btn_pay_bill.setText(getString(R.string.Pay_Confirm));
		btn_pay_bill.setOnClickListener(this);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		// 设置字体
		FontUtil.setFont(ll_weixin, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(ll_unpay, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(ll_alipay, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(ll_androidpay, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_order, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_amount, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(viewBottom, mContext, "fonts/zhunyuan.ttf");

	}

	private void initValue2() {
		orderNo = getIntent().getStringExtra("order_no");

		// A missing extra gives 0.0; the value is divided by 100 before formatting, so 12345
		// becomes 123.45.
		double money = getIntent().getDoubleExtra("order_amount", 0.0) / 100;
		String order_amount = ZteUtil.getUnitMoney(money);

		tv_order.setText("待支付订单号:  " + orderNo);
		tv_amount.setText("待支付订单金额:  "
				+ getString(R.string.SortSaleActivity_unit_yuan) + order_amount);
		tv_pay.setText(Html.fromHtml("<font color=#4a4a4a>还需支付:  </font> <font color=#ff0000>"
				+ getString(R.string.SortSaleActivity_unit_yuan)
				+ order_amount + "</font>"));
		((TextView) findViewById(R.id.tv_price))
				.setText("应付:"
						+ getString(R.string.SortSaleActivity_unit_yuan)
						+ order_amount);
		try {
			// ADDRESS stays null if the extra is missing or not valid JSON, and showPayDialog then
			// skips the name, phone and address lines.
			ADDRESS = new JSONObject(getIntent().getStringExtra("address"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the same labels from an order JSON extra's Data object; payAmount is divided by 100
	 * and appended as a double, so 1000 shows as 10.0, and a missing key stops the remaining
	 * labels via the catch.
	 */
	private void initValue() {
		try {
			ORDER = new JSONObject(getIntent().getStringExtra("order"));
			ADDRESS = new JSONObject(getIntent().getStringExtra("address"));
			System.out.println("ORDER=" + ORDER);
			System.out.println("ADDRESS=" + ADDRESS);

			tv_order.setText("待支付订单号:  "
					+ ORDER.getJSONObject("Data")
							.getString("payOrdeNo"));

			tv_amount.setText("待支付订单金额:  "
					+ getString(R.string.SortSaleActivity_unit_yuan)
					+ ORDER.getJSONObject("Data")
							.getDouble("payAmount") / 100);
			tv_pay.setText(Html
					.fromHtml("<font color=#4a4a4a>还需支付:  </font> <font color=#ff0000>"
							+ getString(R.string.SortSaleActivity_unit_yuan)
							+ ORDER
									.getJSONObject(
											"Data")
									.getDouble("payAmount")
							/ 100 + "</font>"));

			((TextView) findViewById(R.id.tv_price))
					.setText("应付:"
							+ getString(R.string.SortSaleActivity_unit_yuan)
							+ ORDER.getJSONObject(
									"Data").getDouble(
									"payAmount") / 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay_bill:
			// Only the four codes the rows set reach the confirm request; anything else shows a
			// warning toast.
			if (payment == 14
					|| payment == 16
					|| payment == 97
					|| payment == 99) {
				runConfirmPayOrderTask();

			} else {
				Toast.makeText(mContext,
						getString(R.string.ConfirmOrderActivity_nopayment_warning),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.download_tv:
			// With the UnionPay app installed only a toast appears; otherwise url from the ad
			// reply opens in DownUnionApkWebView, and it is still empty if that reply has not
			// come.
			if (UPPayAssistEx.checkInstalled(this)) {
				Toast.makeText(mContext, "已安装", Toast.LENGTH_SHORT).show();
			} else {
				startActivity(new Intent(this, DownUnionApkWebView.class).putExtra("url", url));
			}
			break;

		case R.id.ll_unpay:
			System.out.println("ll_unpay");
			// Each row checks its own box and clears the other three, so after any row tap one box
			// is checked and payment matches it.
			iv_weixin.setChecked(false);
			iv_unpay.setChecked(true);
			iv_alipay.setChecked(false);
			iv_androidpay.setChecked(false);
			payment = 97;
			break;
		case R.id.ll_weixin:
			System.out.println("ll_weixin");
			iv_weixin.setChecked(true);
			iv_unpay.setChecked(false);
			iv_alipay.setChecked(false);
			iv_androidpay.setChecked(false);
			payment = 16;
			break;
		case R.id.ll_alipay:
			System.out.println("ll_alipay");
			iv_weixin.setChecked(false);
			iv_unpay.setChecked(false);
			iv_alipay.setChecked(true);
			iv_androidpay.setChecked(false);
			payment = 14;
			break;
		case R.id.ll_androidpay:
			// payCode stays null when the SE pay query reported no error
			if ("01".equals(payCode) || "04".equals(payCode)) {
				Toast.makeText(mContext, "硬件不支持此支付方式", Toast.LENGTH_SHORT).show();
				return;
			} else if ("02".equals(payCode)) {
				Toast.makeText(mContext, "可用卡为0,或未开通", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Only this branch sets 99; the refusals above return and keep the previous
				// selection.
				iv_weixin.setChecked(false);
				iv_unpay.setChecked(false);
				iv_alipay.setChecked(false);
				iv_androidpay.setChecked(true);
				payment = 99;
				break;
			}
		case R.id.img_top_back_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	private void runConfirmPayOrderTask() {
		try {
			// Repeated pay taps do nothing while a confirm request holds this field.
			if (confirmPayOrderTask == null) {
				LoadingDialog.showProgressDialog(mContext, handler);
				confirmPayOrderTask = new ConfirmPayOrderTask(mContext, handler);
				String[] par = new String[] { orderNo,
						String.valueOf(payment) };
				confirmPayOrderTask.execute(par);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void runAliPayCallBack(Message msg) {
		try {
			// Any arg2 other than 9000 counts as failure; msg.obj becomes both the last callback
			// parameter and the dialog's second line.
			String status = "2";
			if (msg.arg2 == 9000) {
				status = "1";
			}

			JSONObject value = ORDER
					.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			// Parameter order shared by all three callbacks: order number, tn, order number again,
			// status, raw payAmount (not divided by 100), server payment code, local time as
			// yyyy-MM-dd HH:mm:ss, an empty string, then a detail text.
			String[] par = new String[] { value.getString("payOrdeNo"),
					value.getString("tn"), value.getString("payOrdeNo"),
					status, value.getString("payAmount"),
					value.getString("payment"),
					(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
							.format(new Date()).toString(), "",
					msg.obj.toString() };
			payCallBackTask.execute(par);
			showPayDialog(status, msg.obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private void runPay() {
		try {
			JSONObject value = ORDER
					.getJSONObject("Data");
			btn_pay_bill.setText(getString(R.string.Pay));

			if (value.getString("status").equals("3003")) {// 3003有值就是已经付款成功不继续跳到支付页面
				// Passing the card_pay_success text makes showPayDialog keep it as the second line
				// instead of Pay_Success_Des.
				showPayDialog("1", getString(R.string.card_pay_success));
				return;
			}
			// Every listed key must exist in Data; a missing one throws JSONException, caught
			// below with the Pay_None toast. The Alipay and UnionPay branches set the pay type
			// again.
			PayOrder orderInfo = new PayOrder(value.getString("payOrdeNo"),
					value.getString("payTitle"),
					value.getDouble("payAmount") / 100,
					value.getString("payReamrk"), "", PayType.ALIPAY,
					value.getString("tn"),value.getString("frontUrl"),value.getString("backUrl"), 
					value.getString("ExtendData"),
					value.getString("Content"));
			// The route follows the server's payment field rather than the local selection, except
			// that a server 97 with a local 99 goes to SE pay.
			int type = value.getInt("payment");
			if (type == 14) {
				orderInfo.setPayType(PayType.ALIPAY);
				// pay_handler receives the outcome only if it posts message 100, which
				// runAliPayCallBack then handles.
				ZTEPayFactory.getPay(PayType.ALIPAY).pay(this, new WeakReference<Handler>(pay_handler), orderInfo, false);
			} else if (type == 97) {
				// With an empty tn no payment starts and the server's payReamrk text is shown
				// instead.
				if (value.getString("tn") == null
						|| value.getString("tn").length() <= 0) {
					Toast.makeText(mContext, value.getString("payReamrk"),
							Toast.LENGTH_SHORT).show();
				}else{
					if (payment == 99) {
						orderInfo.setPayType(PayType.UNIONPAY);
						String tn = value.getString("tn");
						orderInfo.setTn(tn);
						payType(orderInfo,false);
					}else {
						orderInfo.setPayType(PayType.UNIONPAY);
						String tn = value.getString("tn");
						orderInfo.setTn(tn);
						ZTEPayFactory.getPay(PayType.UNIONPAY).pay(this, null, orderInfo, false);
					}
				}
			} else if (type == 99) {
				if (value.getString("tn") == null
						|| value.getString("tn").length() <= 0) {
					Toast.makeText(mContext, value.getString("payReamrk"),
							Toast.LENGTH_SHORT).show();
				}else {
					orderInfo.setPayType(PayType.UNIONPAY);
					String tn = value.getString("tn");
					orderInfo.setTn(tn);
					payType(orderInfo,false);
				}
			} else if (type == 16) {
				// No handler is passed here; the WeChat outcome is read later by
				// checkNeedWeixnPayCallBack in onResume.
				sendPayReq(value);
			} else {
				Toast.makeText(mContext, getString(R.string.Pay_None),
						Toast.LENGTH_SHORT).show();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.Pay_None),
					Toast.LENGTH_SHORT).show();
		}
	}
	public void payType(final PayOrder info,final boolean isDebug){
		// Queries SE pay information again at pay time; only onResult starts payment, passing the
		// tn and seInfo, while an error shows a toast and reports nothing to the server.
		UPPayAssistEx.getSEPayInfo(mContext, new UPQuerySEPayInfoCallback() {
			@Override
			public void onResult(String seCode, String seInfo, int flag, Bundle bundle) {

				// mode参数释义： "00"-启动银联正式环境 ，"01"-启动银联测试环境 
				UPPayAssistEx.startSEPay(mContext, null, null, info.getTn(), isDebug ? "01" : "00",seInfo); 
			}
			@Override
			public void onError(String errorCode, String errorDesc,
					String seCode, String midInstallInfo) {
				// seCode：支付环境
				Toast.makeText(mContext,"硬件不支持此支付", Toast.LENGTH_SHORT).show();
			}

	    });
	}
	 private void sendPayReq(JSONObject json) throws JSONException {
	        // ExtendData must be a JSON object holding appid, partnerid, prepayid, noncestr,
	        // timestamp, package and sign; any missing key throws to runPay's catch, which shows
	        // Pay_None.
	        JSONObject jsonParams = json.getJSONObject("ExtendData");
	        final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID");
	        // 将该app注册到微信
	        msgApi.registerApp("WX_APP_ID");
	        PayReq req = new PayReq();
	        req.appId = jsonParams.getString("appid");
	        req.partnerId = jsonParams.getString("partnerid");
	        req.prepayId = jsonParams.getString("prepayid");
	        req.nonceStr = jsonParams.getString("noncestr");
	        req.timeStamp = jsonParams.getString("timestamp");
	        req.packageValue = jsonParams.getString("package");
	        req.sign = jsonParams.getString("sign");
	        msgApi.sendReq(req);
	   }
	/**
	 * 弹出支付框
	 * 
	 * @param status
	 * @param info
	 */
	private void showPayDialog(String status, String info) throws Exception {
		final PayDialog mDialog;
		// Needs ORDER to be set; payAmount below is divided by 100 and appended as a double, e.g.
		// 1000 shows as 10.0 after the currency unit.
		JSONObject value = ORDER.getJSONObject("Data");
		String orderNo = value.getString("payOrdeNo");
		mDialog = new PayDialog(mContext);
		mDialog.setCancelable(false);
		// A non-null ADDRESS must hold name, tel and address keys: getString throws on a missing
		// key, which ends this method before show and leaves the caller's catch to print it.
		if (ADDRESS != null && ADDRESS.getString("name") != null
				&& !"".equals(ADDRESS.getString("name")))
			mDialog.setTvNameContent(ADDRESS.getString("name"));

		if (ADDRESS != null && ADDRESS.getString("tel") != null
				&& !"".equals(ADDRESS.getString("tel")))
			mDialog.setTvTelContent(ADDRESS.getString("tel"));

		if (ADDRESS != null && ADDRESS.getString("address") != null
				&& !"".equals(ADDRESS.getString("address")))
			mDialog.setTvAddressContent(ADDRESS.getString("address"));

		mDialog.setTvMoneyContent(
				mContext.getString(R.string.common_money_unit) + value.getDouble("payAmount") / 100);
		mDialog.setTvOrderNoContent(value.getString("payOrdeNo"));
		if (status.equals("1")) {
			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Success));
			if(info!=null&&info.equals(mContext.getString(R.string.card_pay_success))){//区别赠送卡的付款成功
				mDialog.setSecondLineContent(info);
			}else{
				mDialog.setSecondLineContent(mContext.getString(R.string.Pay_Success_Des));
			}
			
			mDialog.setButtonNum(1);
			mDialog.setPositiveBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.cancel();
					// Records result 1 and sets mBack so that onBackPressed returns RESULT_OK with
					// it instead of opening the abandon dialog.
					mPayResult = 1;
					mBack = true;
					onBackPressed();
				}
			});
		} else {
			// Failure and cancel share this branch: the button only closes the dialog, leaving the
			// user on the screen, and the order info section is hidden.
			mDialog.setPositiveBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.cancel();

				}
			});
			mDialog.setImageBackground(R.drawable.pay_fail);

			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Fail));
			mDialog.setSecondLineContent(info);
			mDialog.setButtonNum(1);
			mDialog.setllInfovisible(View.GONE);
		}
		mDialog.show();
	}
	private void runUnionPayCallBack(String data) {
		try {
			String msg = "";
			String status = "2";
			// Null counts as failure and an unrecognised string leaves msg empty, both with status
			// "2"; the comparisons ignore case, so "SUCCESS" also succeeds.
			if (data == null) {
				msg = getString(R.string.Pay_Fail);
			} else if (data.equalsIgnoreCase("success")) {
				msg = getString(R.string.Pay_Success);
				status = "1";
			} else if (data.equalsIgnoreCase("fail")) {
				msg = getString(R.string.Pay_Fail);
			} else if (data.equalsIgnoreCase("cancel")) {
				msg = getString(R.string.Pay_Cancel);
			}

			JSONObject value = ORDER
					.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			String[] par = new String[] { value.getString("payOrdeNo"),
					value.getString("tn"), value.getString("payOrdeNo"),
					status, value.getString("payAmount"),
					value.getString("payment"),
					(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
							.format(new Date()).toString(), "", msg };
			payCallBackTask.execute(par);
			showPayDialog(status, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopAllTask() {
		// Both fields are nulled even when the task has already finished, so later null checks see
		// no task.
		if (payCallBackTask != null) {
			payCallBackTask.cancel(true);
			payCallBackTask = null;
		}
		if (confirmPayOrderTask != null) {
			confirmPayOrderTask.cancel(true);
			confirmPayOrderTask = null;
		}

	}

	/**
	 * 控制支付结果刷新
	 */
	private void checkNeedWeixnPayCallBack() {
		// 要判断是否处理好支付回应和该回调是同一次，这里通过一共享参数控制，weixinErrCode!=1处理好对外支付回应再将该值重置为1]
		Log.i("weixin dk", "weixinErrCode = "+SharedPreferencesUtil.getInstance(this)
				.getIntegerValue("weixinErrCode"));
		// 这里考虑到快速点击支付按钮有可能出现多属回调
		if (SharedPreferencesUtil.getInstance(this).getIntegerValue(
				"weixinErrCode") != 1) {
			// Any stored value other than 1 is treated as a pending WeChat result and then reset
			// to 1, so it is handled once across repeated resumes; if ORDER is still null, the
			// callback ends in its catch with no report or dialog, and the value is still reset.
			runWeixinPayCallBack(SharedPreferencesUtil.getInstance(this)
					.getIntegerValue("weixinErrCode"));
			// 避免重复操作
			SharedPreferencesUtil.getInstance(this)
					.putIntegerValue("weixinErrCode", 1);
		}

	}

	/**
	 * 微信外部回调
	 * 
	 * @param errCode
	 */
	private void runWeixinPayCallBack(int errCode) {
		try {
			String msg = "";
			String status = "2";
			// Codes 0, -1 and -2 give success, failure and cancel text; any other code keeps
			// status "2" with an empty message. The detail parameter is the whole Data object as
			// text.
			if (errCode == 0) {
				msg = "支付成功";
				status = "1";
			} else if (errCode == -1) {
				msg = "支付失败";
			} else if (errCode == -2) {
				msg = "支付取消";
			}
			JSONObject value = ORDER
					.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			String[] par = new String[] { value.getString("payOrdeNo"),
					value.getString("tn"), value.getString("payOrdeNo"),
					status, value.getString("payAmount"),
					value.getString("payment"),
					(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
							.format(new Date()).toString(), "",
					value.toString() };
			payCallBackTask.execute(par);
			showPayDialog(status, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case RESULT_UNIPAY:
			// Reads pay_result from the returned Intent's extras; other request codes go straight
			// to the base class.
			runUnionPayCallBack(data.getExtras().getString("pay_result"));
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
    @Override
    public void onBackPressed() {
        // mBack becomes true only together with mPayResult = 1, so on this path the pay extra is
        // 1.
        if (mBack) {
            Intent intent = new Intent();
            intent.putExtra("pay", mPayResult);
            setResult(RESULT_OK, intent);
            finish();
            super.onBackPressed();
        } else {
            showDeletePayDialog();
        }
    }

    /**
     * Shown on back presses before a successful payment: "继续支付" just closes it, while "放弃付款"
     * finishes this screen and opens ActMyBuy with needPay set to true.
     */
    private void showDeletePayDialog() {
        final CommonTipDialog mDialog = new CommonTipDialog(mContext);
        mDialog.setContainHeadVisi(View.GONE);
        mDialog.setOneContentViewVisi(View.VISIBLE);
        mDialog.setOneContentViewText(getString(R.string.pay_cancel_dialog_mes));
        mDialog.setOneContentViewTextSize(16);
        mDialog.setOneContentDescViewVisi(View.VISIBLE);
        mDialog.setOneContentDescViewGravity(Gravity.LEFT);
        mDialog.setOneContentDescViewText(getString(R.string.pay_cancel_dialog_des));
        mDialog.setNegativeBtnStr("继续支付");
        mDialog.setPositiveBtnStr("放弃付款");
        mDialog.setNegativeBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setPositiveBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    finish();
                    turnToMyPayFragment();

                }
            }
        });
        mDialog.show();
    }

    private void turnToMyPayFragment() {
        Intent intent = new Intent(this, ActMyBuy.class);
        //是否来自待支付列表
        intent.putExtra("needPay", true);
        startActivity(intent);
    }
    
    /**
     * Handles Alipay results; only message 100 is acted on, and exceptions from the callback are
     * printed rather than rethrown.
     */
    Handler pay_handler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 100:
                        runAliPayCallBack(msg);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				// Every message except the ad response closes the loading dialog.
				if (msg.what != 20011 && msg.what != 20012) {
					LoadingDialog.dismissProgressDialog();
				}
				switch (msg.what) {
				case 0:
	                // 网络不通或者网络超时
	                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
	                break;
				// Only a reply that handleHttpResult accepts becomes ORDER and starts payment; the
				// same text is parsed once for the check and again to keep.
				case 539:
					// 确认支付
					if (handleHttpResult(new JSONObject(msg.obj.toString()), true, true)) {
						ORDER = new JSONObject(msg.obj.toString());
						mPayResult = 2;
						runPay();
					}
					break;
				// The screen changes only when code is 1000 and enable is the string "true", but
				// url is stored whenever code is 1000.
				case 20011:
					if (msg.obj == null) {
						break;
					}
					JSONObject jsobRoot = new JSONObject(msg.obj.toString());
					if (jsobRoot.getInt("code") == 1000) {
						JSONObject jsobData = jsobRoot.getJSONObject("data");
						String enable = jsobData.getString("enable");
						String title = jsobData.getString("title");
						url = jsobData.getString("url");
						String tip = jsobData.getString("tip");
						if (enable.equals("true")) {
						download_tv.setVisibility(View.VISIBLE);
						pay_discount.setVisibility(View.VISIBLE);
						download_tv.setText(title);
						pay_discount.setText(tip);
						}
						
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// malformed responses are ignored
			} finally {
				// Runs after every message except the ad response. It cancels and nulls both
				// tasks, which is what lets runConfirmPayOrderTask start a new confirm request. It
				// also cancels any pay callback task still running.
				if (msg.what != 20011 && msg.what != 20012) {
					stopAllTask();
				}
			}
		}
	};
}
