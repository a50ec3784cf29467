/*
 * Shows how one order was paid, split by payment method, from a single request made when the
 * screen opens. onCreate reads the order number from the intent, binds the views, then starts
 * GainOrderPayDetailsTask with the shared handler. The handler parses msg.obj as JSON when what is
 * 560, or shows a timeout toast when it is 0. The reply's Data object fills the total twice and
 * reveals each method's row only when its amount is above 0.0001. For every message the handler
 * dismisses the loading dialog and cancels and clears the task, so a later request can start a
 * fresh one.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainOrderPayDetailsTask;
import com.talletia.weidian.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单付款详情
 */
public class ActOrderPayDetails extends BaseActivity{
	private static final String TAG = "ActOrderFundDetails";
	
	/**
	 * Read from the "orderNo" extra and passed to the task unchanged, even when the extra is
	 * absent and this is null.
	 */
	private String order_no = null;
	/**
	 * setData makes a row visible only when its amount is above 0.0001; otherwise the row keeps
	 * whatever visibility the layout gives it.
	 */
	private LinearLayout ll_shoppingcard_amount, ll_available_amount,ll_cash_amount, ll_gem_amount,ll_weixing_amount,ll_alipay_amount,ll_unionpay_amount;
	private TextView tv_shoppingcard_amount,tv_available_amount,tv_cash_amount,tv_gem_amount,tv_weixing_amount,tv_alipay_amount,tv_unionpay_amount, tv_order_amount,tv_order_amount2;
	
	/**
	 * Non-null only while a request is outstanding; runPayDetailsTask refuses to start a second
	 * one while it is set.
	 */
	private GainOrderPayDetailsTask mOrderPayDetailsTask = null;

	/**
	 * Also handed to LoadingDialog and the task, which both report back through this one handler.
	 */
	Handler handler = new Handler() {

		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				// Parsing errors in refreshPayDetails, such as a missing Data key or a non-numeric
				// amount, land in the catch below and show the same timeout toast.
				switch (msg.what) {
				case 560:// 获取付款金额返回
					refreshPayDetails(msg.obj.toString());
					break;
				case 0: // 网络加载失败
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout), Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				UiUtils.toastMessage(mContext,
						getString(R.string.common_network_timeout));
			} finally {
				LoadingDialog.dismissProgressDialog();
				stopAllTask();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		order_no = getIntent().getStringExtra("orderNo");
		Log.i(TAG, "order_no:" + order_no);
		setContentView(R.layout.activity_order_pay_details);
		initTopView();/** 初始化顶部导航 */
		initView();
        // Must follow initView, because the reply handler writes into the views bound there.
        initData();/** 初始化数据*/
	}
	
	private void stopAllTask() {
		if (mOrderPayDetailsTask != null) {
			// Setting the field to null afterwards is what lets runPayDetailsTask create a new
			// task later.
			mOrderPayDetailsTask.cancel(true);
			mOrderPayDetailsTask = null;
		}
	}

	/**
	 * 初始化顶部导航
	 */
	@Override
	protected void initTopView() {
		super.initTopView();
		setTopViewTitleBack(getString(R.string.order_pay_details));  
	}
	
	private void initView() {
		ll_shoppingcard_amount = (LinearLayout) findViewById(R.id.ll_shoppingcard_amount);
		ll_available_amount = (LinearLayout) findViewById(R.id.ll_available_amount);
		ll_cash_amount = (LinearLayout) findViewById(R.id.ll_cash_amount);
		ll_gem_amount = (LinearLayout) findViewById(R.id.ll_gem_amount);
		ll_weixing_amount = (LinearLayout) findViewById(R.id.ll_weixing_amount);
		ll_alipay_amount = (LinearLayout) findViewById(R.id.ll_alipay_amount);
		ll_unionpay_amount = (LinearLayout) findViewById(R.id.ll_unionpay_amount);
		tv_order_amount= (TextView) findViewById(R.id.tv_order_amount);
		tv_order_amount2= (TextView) findViewById(R.id.tv_order_amount2);
		tv_shoppingcard_amount= (TextView) findViewById(R.id.tv_shoppingcard_amount);
		tv_available_amount= (TextView) findViewById(R.id.tv_available_amount);
		tv_cash_amount= (TextView) findViewById(R.id.tv_cash_amount);
		tv_gem_amount= (TextView) findViewById(R.id.tv_gem_amount);
		tv_weixing_amount= (TextView) findViewById(R.id.tv_weixing_amount);
		tv_alipay_amount= (TextView) findViewById(R.id.tv_alipay_amount);
		tv_unionpay_amount= (TextView) findViewById(R.id.tv_unionpay_amount);
	}
	
	private void initData() {
		runPayDetailsTask(order_no);
	}
	
	/**
	 * 执行查询付款金额请求
	 */
	private void runPayDetailsTask(String order_no) {
		// The dialog is shown before the check, so the else branch has to close it again and leave
		// the running task's reply to finish.
		LoadingDialog.showProgressDialog(this, handler);
		if (mOrderPayDetailsTask == null) {
			mOrderPayDetailsTask = new GainOrderPayDetailsTask(mContext, handler);
			String[] params = new String[] { order_no };
			mOrderPayDetailsTask.execute(params);
		} else {
			LoadingDialog.dismissProgressDialog();
		}
	}
	
	/**
	 * The reply must be a JSON object holding a "Data" object; getJSONObject throws if it is
	 * missing.
	 */
	private void refreshPayDetails(Object obj) throws Exception {
		if (obj != null) {
			JSONObject jo = new JSONObject(obj.toString());
			Log.i(TAG, "refreshSales:" + jo.toString());
			JSONObject data = jo.getJSONObject("Data");
			setData(data);
		}
	}
	
	private void setData(JSONObject json) throws JSONException{
		// For example, orderpay_amount 12.5 shows as the label followed by "12.50元" here and "=
		// 12.50" below.
		double orderpay_amount = json.getDouble("orderpay_amount");
		tv_order_amount.setVisibility(View.VISIBLE);
		tv_order_amount.setText(getString(R.string.order_details_amount) + String.format("%.2f",orderpay_amount)+"元");
		double order_amount2 = json.getDouble("orderpay_amount");
		tv_order_amount2.setVisibility(View.VISIBLE);
		tv_order_amount2.setText("= "+String.format("%.2f",order_amount2));
		// getString throws if the key is missing; an empty string marks an unused method and is
		// skipped before getDouble, which would fail on it.
		if (!"".equals(json.getString("shoppingcard_amount"))){
			double shoppingcard_amount = json.getDouble("shoppingcard_amount");
			// The 0.0001 threshold treats zero and tiny residues as absent: 0.00005 stays hidden,
			// while 0.01 shows as "0.01".
			if (shoppingcard_amount > 0.0001) {
				ll_shoppingcard_amount.setVisibility(View.VISIBLE);
				tv_shoppingcard_amount.setText(String.format("%.2f",shoppingcard_amount));
			}
		}
		if (!"".equals(json.getString("available_amount"))){
			double available_amount = json.getDouble("available_amount");
			if (available_amount > 0.0001) {
				ll_available_amount.setVisibility(View.VISIBLE);
				tv_available_amount.setText(String.format("%.2f",available_amount));
			}
		}
		if (!"".equals(json.getString("cash_amount"))){
			double cash_amount = json.getDouble("cash_amount");
			if (cash_amount > 0.0001) {
				ll_cash_amount.setVisibility(View.VISIBLE);
				tv_cash_amount.setText(String.format("%.2f",cash_amount));
			}
		}
		if (!"".equals(json.getString("gem_amount"))){
			double gem_amount = json.getDouble("gem_amount");
			if (gem_amount > 0.0001) {
				ll_gem_amount.setVisibility(View.VISIBLE);
				tv_gem_amount.setText(String.format("%.2f",gem_amount));
			}
		}
		if (!"".equals(json.getString("weixing_amount"))){
			double weixing_amount = json.getDouble("weixing_amount");
			if (weixing_amount > 0.0001) {
				ll_weixing_amount.setVisibility(View.VISIBLE);
				tv_weixing_amount.setText(String.format("%.2f",weixing_amount));
			}
		}
		if (!"".equals(json.getString("alipay_amount"))){
			double alipay_amount = json.getDouble("alipay_amount");
			if (alipay_amount > 0.0001) {
				ll_alipay_amount.setVisibility(View.VISIBLE);
				tv_alipay_amount.setText(String.format("%.2f",alipay_amount));
			}
		}
		if (!"".equals(json.getString("unionpay_amount"))){
			double unionpay_amount = json.getDouble("unionpay_amount");
			if (unionpay_amount > 0.0001) {
				ll_unionpay_amount.setVisibility(View.VISIBLE);
				tv_unionpay_amount.setText(String.format("%.2f",unionpay_amount));
			}
		}
	}
	

	@Override
	protected void onDestroy() {
		// Cancels any request still in flight so it does not outlive the screen.
		stopAllTask();
		super.onDestroy();
	}

}
