/*
 * Shows a phone top-up order read from a JSON extra, lets the user offset the amount with an
 * account balance and pick one of four radio-button payment options, then submits the order
 * through CommitTopUpPhoneTask. initData fills the labels and sets the first state of the balance
 * box and radios. The two listeners registered by initEvent then keep mPayActual, payModes and the
 * enabled radios in step. The Handler receives the task's messages: a success reply either opens
 * ActPayResult directly when no radio is checked or hands the amount to the inherited onRunPay.
 * mCommitTask also acts as the in-flight guard, set on submit and cleared by the Handler.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.pay.BasePayActivity;
import com.talletia.weidian.task.CommitTopUpPhoneTask;
import com.talletia.weidian.util.ZteUtil;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ActPayConfirm extends BasePayActivity implements View.OnClickListener {
	private static final String TAG = "ActPayConfirm";
	/**
	 * Code sent as "payment". It is set from the checked radio (16, 14, 97 or 99) and reset to 0
	 * when the balance covers the whole amount.
	 */
	private int payModes = 0;
	
	private CheckBox mBalanceCheck;
	private RadioGroup mPayGroup;
	private RadioButton mAlPayCheck;
	private RadioButton mUniPayCheck;
	private RadioButton mAndroidPayCheck;
	private RadioButton mWeixinPayCheck;
	private TextView mRechargeTxt;
	
	
	private String mTotalMoney;//充值话费总额
	/**
	 * Holds mPayNeed minus mPayLess while the balance box is checked, otherwise mPayNeed itself;
	 * it can be negative when the deductible exceeds the amount.
	 */
	private String mPayActual;//实际支付金额
	private String mPayNeed;//支付金额
	private String mPayLess;//抵扣金额
	/**
	 * Raw order JSON from the "orderdata" extra. It is reparsed both on submit and when building
	 * the balance-only result message.
	 */
	private String orderdata;
	/**
	 * 充值的手机号
	 */
	private String phoneNumber;

	/**
	 * Non-null while a submission is running; onClick refuses a second submit until the Handler
	 * clears it.
	 */
	private CommitTopUpPhoneTask mCommitTask;

	private TextView tv_address;
	private TextView tv_total;
	private TextView tv_money;
	private TextView tv_phone;
	private TextView tv_balance;
	private TextView tv_payless;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_payconfirm);
		mContext = this;
		initTopView();
		//获取传递过来的数据
		Intent intent = getIntent();
		if (intent != null) {
			orderdata = intent.getStringExtra("orderdata");
			String jsonStr = intent.getStringExtra("json");
			// initView must run first because initData writes to the views. initData also runs
			// before initEvent, so its setChecked calls on the balance box and radios fire no
			// listeners, and it repeats their logic itself. With a null intent none of the views
			// are bound.
			initView();
			initData(jsonStr);
			initEvent();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		checkNeedWeixnPayCallBack();
	}

	private void initEvent() {
		/**
		 * 是否使用账户金额的点击事件
		 */
		mBalanceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Worked example: need 30.00 with deductible 5.00 gives 25.00, and the radios stay
				// enabled. Deductible 50.00 gives -20.00, which is <= 0, so every radio is
				// disabled and unchecked, payModes becomes 0 and the label shows zero.
				if(isChecked){
					mPayActual = ZteUtil.getUnitMoney(calculation(mPayNeed, mPayLess));
					if(Double.parseDouble(mPayActual)<=0){
						mRechargeTxt.setText(R.string.pay_null);
						
						mAlPayCheck.setEnabled(false);
						mAlPayCheck.setChecked(false);
						mUniPayCheck.setEnabled(false);
						mUniPayCheck.setChecked(false);
						mWeixinPayCheck.setEnabled(false);
						mWeixinPayCheck.setChecked(false);
						mAndroidPayCheck.setChecked(false);
						mAndroidPayCheck.setEnabled(false);
						payModes = 0;
						mRechargeTxt.setText("实付：¥ " + ZteUtil.getUnitMoney(0.0F));
					}else{
						mAlPayCheck.setEnabled(true);
						mUniPayCheck.setEnabled(true);
						mWeixinPayCheck.setEnabled(true);
						mAndroidPayCheck.setEnabled(true);
						mRechargeTxt.setText("实付：¥ " + ZteUtil.getUnitMoney(mPayActual));
					}
				}else{
					mPayActual = mPayNeed;
					mRechargeTxt.setText("实付：¥ " + ZteUtil.getUnitMoney(mPayActual));
					mAlPayCheck.setEnabled(true);
					mUniPayCheck.setEnabled(true);
					mWeixinPayCheck.setEnabled(true);
					mAndroidPayCheck.setEnabled(true);
					
					boolean alPayck = mAlPayCheck.isChecked();
					boolean alPayen = mAlPayCheck.isEnabled();
					boolean uniPayck = mUniPayCheck.isChecked();
					boolean uniPayen = mUniPayCheck.isEnabled();
					boolean weixinPayck = mWeixinPayCheck.isChecked();
					boolean weixinPayen = mWeixinPayCheck.isEnabled();
					boolean androidPayck = mAndroidPayCheck.isChecked();
					boolean androidPayen = mAndroidPayCheck.isEnabled();
					// A radio counts as selected only if it is both checked and enabled. When none
					// is, clearing the group and checking the weixinpay radio fires the group
					// listener, which sets payModes to 16.
					if((!alPayck || !alPayen) && (!uniPayck || !uniPayen) && (!weixinPayck || !weixinPayen) && (!androidPayck || !androidPayen)){
						//说明状态为：所有第三方支付方式都没有选中
						mPayGroup.clearCheck();//清除所有  选项
						mWeixinPayCheck.setChecked(true);
					}else{
						// Only restores payModes from the radio that is already checked; if more
						// than one matched, the last test would win.
						if (uniPayck && uniPayen) {
							payModes = 97;
						}
						if(alPayck && alPayen){
							payModes = 14;
						}
						if (weixinPayck && weixinPayen) {
							payModes = 16;
						}
						if(androidPayck && androidPayen){
							payModes = 99;
						}
					}
				}
			}
		});
		
		mPayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.weixinpay:
					payModes = 16;
					break;
				case R.id.alipay:
					payModes = 14;
					break;
				case R.id.unipay:
					payModes = 97;
					break;
				case R.id.androidpay:				
					payModes = 99;					
					break;
				default:
					break;
				}
				// The label is refreshed on every change, including the -1 id that clearCheck
				// reports, which falls to default and leaves payModes untouched.
				mRechargeTxt.setText("实付：¥ " + ZteUtil.getUnitMoney(mPayActual));
			}
		});
		
	}

	/**
	 * 初始化数据
	 * 
	 * @param jsonStr
	 */
	private void initData(String jsonStr) {

		try {
			// A missing key makes getString throw, and the catch only logs, so the fields and
			// labels after the failing key stay unset.
			JSONObject json = new JSONObject(jsonStr);
			mPayNeed = ZteUtil.getUnitMoney(json.getString("recharge_amount"));
			tv_total.setText(getString(R.string.phone_pay_total, mPayNeed));// 充值金额（单位 元）
			phoneNumber = json.getString("recharge_phone");
			tv_phone.setText(getString(R.string.phone_pay_phone, phoneNumber));// 手机号码

			mTotalMoney = ZteUtil.getUnitMoney(json.getString("recharge_pervalue"));
			tv_money.setText(getString(R.string.phone_pay_money, mTotalMoney));// 充值话费（单位 元）

			mPayLess = ZteUtil.getUnitMoney(json.getString("deductible"));
			// An empty or non-positive deductible disables the balance box, preselects the
			// weixinpay radio and makes the full mPayNeed due.
			if (TextUtils.isEmpty(mPayLess) || Double.parseDouble(mPayLess)<=0) {
				mBalanceCheck.setEnabled(false);
				mBalanceCheck.setChecked(false);
				tv_balance.setText(R.string.not_available_balance);
				tv_payless.setVisibility(View.INVISIBLE);
				
				mPayActual = mPayNeed;
				mWeixinPayCheck.setEnabled(true);
				mWeixinPayCheck.setChecked(true);
				mUniPayCheck.setEnabled(true);
				mUniPayCheck.setChecked(false);
				mAlPayCheck.setEnabled(true);
				mAlPayCheck.setChecked(false);
				mAndroidPayCheck.setEnabled(true);
				mAndroidPayCheck.setChecked(false);
				payModes = 16;
				mRechargeTxt.setText("实付：¥ " + ZteUtil.getUnitMoney(mPayActual));
			} else {
				mBalanceCheck.setEnabled(true);
				// This branch mirrors the checked path of the balance listener, which is not yet
				// registered at this point.
				mBalanceCheck.setChecked(true);
				mPayActual = ZteUtil.getUnitMoney(calculation(mPayNeed, mPayLess));
				tv_payless.setText("  ¥" + mPayLess);
				if(Double.parseDouble(mPayActual)<=0){
					mRechargeTxt.setText(R.string.pay_null);
					
					mAlPayCheck.setEnabled(false);
					mAlPayCheck.setChecked(false);
					mUniPayCheck.setEnabled(false);
					mUniPayCheck.setChecked(false);
					mWeixinPayCheck.setEnabled(false);
					mWeixinPayCheck.setChecked(false);
					mAndroidPayCheck.setChecked(false);
					mAndroidPayCheck.setEnabled(false);
					payModes = 0;
					mRechargeTxt.setText("实付：¥ " + ZteUtil.getUnitMoney(0.0F));
				}else{
					mWeixinPayCheck.setEnabled(true);
					mWeixinPayCheck.setChecked(true);
					mUniPayCheck.setEnabled(true);
					mUniPayCheck.setChecked(false);
					mAlPayCheck.setEnabled(true);
					mAlPayCheck.setChecked(false);
					mAndroidPayCheck.setEnabled(true);
					mAndroidPayCheck.setChecked(false);
					payModes = 16;
					mRechargeTxt.setText("实付：¥ " + ZteUtil.getUnitMoney(mPayActual));
				}
			}

			String belongPhone = json.getString("belong_phone");
			// org.json's getString returns the text "null" for a JSON null, so both that text and
			// an empty string get the fallback address.
			if (TextUtils.isEmpty(belongPhone) || TextUtils.equals(belongPhone, "null")) {
				tv_address.setText(getString(R.string.phone_pay_address_null));
				return;
			}
			tv_address.setText(getString(R.string.phone_pay_address, belongPhone));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * 初始化UI控件
	 */
	private void initView() {
		tv_phone = (TextView) getView(R.id.tv_phone);
		tv_money = (TextView) getView(R.id.tv_money);
		tv_address = (TextView) getView(R.id.tv_address);
		tv_total = (TextView)getView(R.id.tv_total);
		tv_payless = (TextView) getView(R.id.tv_payless);
		tv_balance = (TextView)getView(R.id.tv_balance);
		
		mPayGroup = (RadioGroup) findViewById(R.id.pay_group);
		
		findViewById(R.id.btn_recharge).setOnClickListener(this);
		mRechargeTxt = (TextView)findViewById(R.id.recharge_txt);
		
		mBalanceCheck = (CheckBox) findViewById(R.id.cb_finance);
		
		mAlPayCheck = (RadioButton) findViewById(R.id.alipay);
		mUniPayCheck = (RadioButton) findViewById(R.id.unipay);
		mWeixinPayCheck = (RadioButton) findViewById(R.id.weixinpay);
		mAndroidPayCheck = (RadioButton) findViewById(R.id.androidpay);
	}



	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
		case R.id.btn_recharge:
			// A non-null task means a submit is already running, so the click only dismisses the
			// progress dialog.
			if (mCommitTask == null) {
				try {
					JSONObject orderData = new JSONObject(orderdata);
					// "isenough" carries getPayType's code and "recharge_amount" the absolute
					// value of mPayNeed. "deductible" is added only for types "1" and "2".
					orderData.put("isenough", getPayType());
					orderData.put("payment", payModes);

					orderData.put("recharge_amount", Math.abs(Double.parseDouble(mPayNeed)));
					if(!getPayType().equals("0")){
						orderData.put("deductible", mPayLess);		
					}
					
					Log.e("CommitTopUpPhoneTask", "=====支付金额：   " + Math.abs(Double.parseDouble(mPayNeed)));
					Log.e("CommitTopUpPhoneTask", "=====第三方支付方式：   " + payModes);
					Log.e("CommitTopUpPhoneTask", "=====isenough：   " + getPayType());
					Log.e("CommitTopUpPhoneTask", "=====支付Json：   " + orderData);
					LoadingDialog.showProgressDialog(mContext, handler);
					mCommitTask = new CommitTopUpPhoneTask(mContext, handler);
					// The task reports back through handler, whose finally block clears
					// mCommitTask after every message and so allows the next submit.
					mCommitTask.execute(orderData.toString());
				} catch (JSONException e) {
					Log.e("JSONException", "生成支付对象失败！" + e.getMessage());
					showToast("生成支付对象失败！");
				}
			} else {
				LoadingDialog.dismissProgressDialog();
			}
			break;
		}
	}
	
	/**
	 * 判断支付方式
	 * @return
	 * 0   仅第三方支付；
	 * 1   余额 + 第三方支付；
	 * 2   余额足够，无需第三方支付
	 */
	private String getPayType(){
		// Returns "0" when any radio is checked and the balance box is not, and "1" when a radio
		// and the balance box are both checked. It returns "2" whenever no radio is checked, which
		// is the state the balance logic sets up when mPayActual is not positive.
		if((mAlPayCheck.isChecked()||mUniPayCheck.isChecked()||mWeixinPayCheck.isChecked()||mAndroidPayCheck.isChecked())&&!mBalanceCheck.isChecked()){
			//未使用余额，仅第三方支付
			return "0";
		}
		if((mAlPayCheck.isChecked()||mUniPayCheck.isChecked()||mWeixinPayCheck.isChecked()||mAndroidPayCheck.isChecked())&&mBalanceCheck.isChecked()){
			//余额 + 第三方支付
			return "1";
		}
		//默认2（有足够的余额，无需第三方支付）
		return "2";
	}
	
	/**
	 * 减法运算
	 * 
	 * @param minuend 被减数
	 * @param subtrahend 减数
	 * @return 差，任一参数为空时返回"-1"
	 */
	private String calculation(String minuend,String subtrahend) {
		// An empty operand returns "-1" instead of subtracting, which callers read as a
		// non-positive result. BigDecimal keeps exact decimals, so "30.00" minus "5.50" is
		// "24.50"; a non-numeric operand throws NumberFormatException.
		if(TextUtils.isEmpty(minuend)||TextUtils.isEmpty(subtrahend)){
			return "-1";
		}
		BigDecimal bigA   =   new   BigDecimal(minuend); 
		BigDecimal bigB   =   new   BigDecimal(subtrahend);
		String sum = bigA.subtract(bigB).toString();
		return sum;
	}


	/**
	 * 初始化标题栏
	 */
	@Override
	protected void initTopView() {
		super.initTopView();
		setTopViewTitleLeft(getString(R.string.pay_confirm), R.drawable.top_back, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				// Whatever the message, the finally block dismisses the dialog and cancels and
				// clears the task, so each message ends the submission.
				switch (msg.what) {
				case 0:// 联网超时处理
					showToast(getString(R.string.common_network_timeout));
					break;
				case 155:// 网络执行完成
					LoadingDialog.dismissProgressDialog();
					stopAllTask();
					break;
				case 2278://Json请求成功
					String json = msg.obj.toString();
					onJsonProcessing(json);
					break;
				}

			} catch (Exception e) {
				// Any exception, including a null msg.obj in the success case, is shown as the
				// timeout toast with its message appended.
				showToast(getString(R.string.common_network_timeout) + e.getMessage());
			} finally {
				LoadingDialog.dismissProgressDialog();
				stopAllTask();
			}
		}
		
		/**
		 * 解析充值提交返回的JSON
		 * 
		 * @param json JSON字符串
		 */
		private void onJsonProcessing(String json) {
			Log.e("CommitTopUpPhoneTask", "=====Json：   " + json);
			if (!TextUtils.isEmpty(json)) {
				try {
					// 生成JSONObject对象
					JSONObject mJobksn = new JSONObject(json);
					// 根据JSON协议判断返回状态
					String mResultCode = mJobksn.getString("ResultCode");
					// Only ResultCode "1000" proceeds; any other code opens ActPayResult with the
					// failure title and finishes this page.
					if (TextUtils.equals(mResultCode, "1000")) {
						JSONObject mCommitJson = mJobksn.getJSONObject("Data");
						double totam = Double.parseDouble(mPayActual);
						Log.e("CommitTopUpPhoneTask", "=====实际支付金额：   " + Math.abs(totam));
						Log.e("CommitTopUpPhoneTask", "=====第三方支付提交Json对象：   " + mCommitJson);
						Log.e("CommitTopUpPhoneTask", "=====isenough：   " + getPayType());
						// Type "2" means no radio was checked and the balance covered the order.
						// The result page is built here with a paid amount of "0.00" and the face
						// value from the original order data. Types "0" and "1" go through
						// onRunPay with the absolute value of mPayActual.
						if(!TextUtils.equals(getPayType(), "0")&&!TextUtils.equals(getPayType(), "1")){
							//余额支付
							//支付结果页
							JSONObject orderdataJson = new JSONObject(orderdata);
			                String   recharge_pervalue  = ZteUtil.getUnitMoney(orderdataJson.getString("recharge_pervalue"));
							String ResultTitle   = "亲爱的用户，您已为"+phoneNumber + "的手机号充值"+recharge_pervalue+"元话费，现已充值成功。稍后您将会收到运营商的缴费成功短信，请注意查收。";
							String orderid = getString(R.string.phone_pay_orderid, mCommitJson.getString("Business_Orderno"));
							String orderName = getString(R.string.phone_pay_orderName,  recharge_pervalue + "元话费充值");//最后确认  显示的是总金额
							String orderPayActual = getString(R.string.phone_pay_orderPayActual, "0.00");	
							String succeed = getString(R.string.phone_pay_orderSucceed);									
							String ResultMessage =orderid	 + "\n" + orderName + "\n" + orderPayActual + "\n" + succeed;
							Intent intent = new Intent(mContext, ActPayResult.class);
							intent.putExtra(ActPayResult.PAY_RESULT_TITLE, ResultTitle);
							intent.putExtra(ActPayResult.PAY_RESULT_MESSAGE, ResultMessage);
							intent.putExtra(ActPayResult.PAY_RESULT_TYPE, 0);
							startActivity(intent);
							onFinish();
						}
						else{
							//第三方支付，或余额 + 第三方支付
							onRunPay(String.valueOf(Math.abs(totam)), mCommitJson,0,phoneNumber,mTotalMoney);
						}
						
					} else {
						//充值失败
						Intent intent = new Intent(mContext, ActPayResult.class);
						intent.putExtra(ActPayResult.PAY_RESULT_TITLE, "亲爱的用户，充值失败了，请稍后重试，谢谢。");
						intent.putExtra(ActPayResult.PAY_RESULT_TYPE, 0);
						startActivity(intent);
						onFinish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Clears the task even when parsing fails, so the user can submit again.
					if (mCommitTask != null) {
						mCommitTask.cancel(true);
						mCommitTask = null;
					}
				}
			}
		}

		// Cancels the running task and drops the reference so onClick accepts a new submit.
		private void stopAllTask() {
			if (mCommitTask != null) {
				mCommitTask.cancel(true);
				mCommitTask = null;
			}
		}
	};

}
