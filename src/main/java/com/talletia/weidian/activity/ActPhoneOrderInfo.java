/*
 * Shows one phone top-up order from the values passed in the launching Intent, and offers the
 * actions its status allows: pay, cancel, recommit or delete. Each action starts a background task
 * that reports back through the shared handler. The handler dispatches each reply to a result
 * method; those methods set RESULT_STATUS and call finishAndBack, which returns the order's list
 * position to the caller. Paying takes a second path: the payment-info reply is kept in ORDER_PAY
 * and sent to the channel named by its "payment" field. Replies from the ALIPAY channel arrive on
 * pay_handler, are reported by PayCallBackTask and end in the result dialog.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.dialog.PayDialog;
import com.talletia.weidian.pay.PayOrder;
import com.talletia.weidian.pay.PayType;
import com.talletia.weidian.pay.ZTEPayFactory;
import com.talletia.weidian.task.CancelPhoneOrderTask;
import com.talletia.weidian.task.DeletePhoneOrderTask;
import com.talletia.weidian.task.GainPhonePayInfoTask;
import com.talletia.weidian.task.PayCallBackTask;
import com.talletia.weidian.task.RecommitPhoneOrderTask;
import com.talletia.weidian.util.CommonTipDialog;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UiUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

/**
 * 充值订单信息
 * 说明: 显示订单状态、充值联系人、话费金额详情；根据订单状态提供支付、取消、重新提交、删除操作；设置了热线电话时点击直接显示拨号页面。
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public class ActPhoneOrderInfo extends BaseActivity {

	private static String TAG = "ActPhoneOrderInfo";
	private TextView state;
	private TextView recipients;
	private TextView totalPrice;
	private TextView orderNum;
	private TextView time;
	private TextView tv_delete;
	
	private TextView title;
	private TextView phoneNum;
	private TextView rechargeFee;
	
	private TextView telephone;
	
	private TextView tv_cancel;
	private TextView tv_recommit;
	private TextView tv_pay;
	
	private TextView storeName;
	private LinearLayout contact_us;
	
	// Dial number for the contact row; its click listener is attached only when this value is not
	// the empty string.
	private String tel;
	private String orderNo;
	// Sent with trademode to GainPhonePayInfoTask when paying, while orderNo is used for cancel,
	// recommit and delete.
	private String userchargeOrderno;
	private String trademode;
	
	// Also used directly as the setResult code; it stays 0 unless an action succeeds, so finishing
	// any other way returns 0 with no position.
	private int RESULT_STATUS = 0;//作为返回上个界面的标识；539：交易成功；570 删除订单；571 重新提交；572取消订单
	
	private int position = 0;// 用于返回的订单在原列表对应位置
	
	private RecommitPhoneOrderTask recommitPhoneOrderTask = null;
	private DeletePhoneOrderTask deletePhoneOrderTask = null;
	private GainPhonePayInfoTask gainPhonePayInfoTask = null;
	private CancelPhoneOrderTask cancelPhoneOrderTask = null;
	private PayCallBackTask payCallBackTask = null;
	// Parsed reply of the payment-info request, stored by handler case 208; runPay,
	// showPayResultDialog and runAliPayCallBack all read its "Data" object, so they only work
	// after that reply has arrived.
	private JSONObject ORDER_PAY = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_phoneorder_info);
		mContext = this;
		initTopView();
		initValue();
	}
	@Override
	protected void initTopView() {
		super.initTopView();
		setTopViewTitleBack(getString(R.string.layout_activityorderinfo_info));
	}
	
	// Fills every view from Intent extras and shows only the action buttons that fit the Status
	// extra; the button fields stay null for the other statuses.
	private void initValue() {

		Intent intent = getIntent();
		
		state = (TextView) findViewById(R.id.pay_state);
		
		recipients = (TextView) findViewById(R.id.recipients_name);
		try {
			recipients.setText(getName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		telephone = (TextView) findViewById(R.id.recipients_tel);
		telephone.setText(intent.getStringExtra("Recharge_Phone"));
		
		storeName = (TextView)findViewById(R.id.tv_store_name);
		storeName.setText(intent.getStringExtra("StoreName"));
		
		title = (TextView)findViewById(R.id.tv_title);
		title.setText(intent.getStringExtra("Recharge_Title"));
		
		phoneNum = (TextView)findViewById(R.id.tv_phone_num);
		phoneNum.setText("x1");
		
		rechargeFee = (TextView)findViewById(R.id.tv_recharge_fee);
		rechargeFee.setText("¥"+intent.getStringExtra("Recharge_Amount"));
		
		totalPrice = (TextView)findViewById(R.id.tv_total_price);
		totalPrice.setText("¥"+intent.getStringExtra("Recharge_Amount"));
		
		contact_us = (LinearLayout)findViewById(R.id.ll_contact_us);
		tel = intent.getStringExtra("Tel");
		if (!"".equals(tel)) {
			contact_us.setTag(tel);
			contact_us.setOnClickListener(this);
		}
		
		orderNum = (TextView) findViewById(R.id.tv_order_num);
		orderNo = intent.getStringExtra("Business_Orderno");
		orderNum.setText(intent.getStringExtra("Business_Orderno"));
		
		time = (TextView)findViewById(R.id.tv_order_time);
		time.setText(intent.getStringExtra("Operate_Time"));
		
		// Read as an int from the extras bundle, so a missing key gives 0.
		position = intent.getExtras().getInt("position");
		userchargeOrderno = intent.getStringExtra("Usercharge_Orderno");
		trademode = intent.getStringExtra("Trade_Mode");
		
		// Only "0", "1" and "3" (ignoring case) get buttons; null or any other value falls through
		// to the completed-order text with no actions.
		String status = intent.getStringExtra("Status");
		if(status != null && status.equalsIgnoreCase("0")){//未支付
			tv_cancel = (TextView)findViewById(R.id.tv_cancel);
			tv_cancel.setVisibility(View.VISIBLE);
			tv_cancel.setOnClickListener(this);
			
			tv_pay = (TextView)findViewById(R.id.tv_pay);
			tv_pay.setVisibility(View.VISIBLE);
			tv_pay.setOnClickListener(this);
			
		}else if(status != null && status.equalsIgnoreCase("1")){//已支付，充值提交失败
			state.setText("已支付，充值提交失败，请再次提交。");
			
			tv_recommit = (TextView)findViewById(R.id.tv_recommit);
			tv_recommit.setVisibility(View.VISIBLE);
			tv_recommit.setOnClickListener(this);
		}else if(status != null && status.equalsIgnoreCase("3")){//交易关闭
			state.setText("交易已关闭。");
			
			tv_delete = (TextView)findViewById(R.id.tv_delete);
			tv_delete.setVisibility(View.VISIBLE);
			tv_delete.setOnClickListener(this);
		}else{//交易完成
			state.setText("交易完成，请注意查看话费到账情况。");
		}
		
		
	}
	/**
	 * 根据当前登录人的手机号和要充值的手机号
	 * 判断并返回该号码在通讯录中的名字
	 */
	private String getName() throws JSONException {
		// Resolves the display label in three steps: the logged-in user's own number gives
		// pay_curUser, a contacts match gives that contact's name, and anything else gives
		// pay_not_contact.
		String name = "";
		String curPhone = "";// 当前手机号
		String mPhone = getIntent().getStringExtra("Recharge_Phone");
		SharedPreferencesUtil mSharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
		curPhone = mSharedPreferencesUtil.getStringValue("username");
		if (mPhone.equals(curPhone)) {
			// 当前登录人
			name = getString(R.string.pay_curUser);
		} else {
			// 通讯录中查
			name = getContactNameByPhoneNumber(this, mPhone);
			if (TextUtils.isEmpty(name)) {
				name = getString(R.string.pay_not_contact);//不在通讯录中
			}
		}
		return name;
	}
	/**
	 * 根据手机号查找联系人
	 */
	private String getContactNameByPhoneNumber(Context context, String address) {
		String name = null;
		//电话号码跟姓名各自对应的列的名称
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
		
		// 将号码添加到 uri中
		Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode("+86" + address));
		Cursor cursor = context.getContentResolver().query(uri, projection,null, null, null);
		// A null or empty cursor ends in null, which getName turns into the not-in-contacts label;
		// the cursor is closed on both paths.
		if (cursor == null || cursor.getCount() == 0) {
			Log.d(TAG, "getPeople  null");
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}
		// When several contacts match, only the first row's name is used.
		cursor.moveToPosition(0);
		int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
		name = cursor.getString(nameFieldColumnIndex);
		cursor.close();
		return name;
	}

	/**
	 * 处理取消交易返回结果
	 */
	private void onCancelOrderResult(Message msg) {
		// The order counts as cancelled only when handleHttpResult2 returns true; otherwise the
		// page stays open.
		if (handleHttpResult2(msg.obj, false, true)) {
			UiUtils.toastMessage(this, getString(R.string.phoneorders_close));
			RESULT_STATUS = 572;
			finishAndBack();
		}
	}
	// Chooses how to pay from ORDER_PAY's Data: a status of "3003" shows the success dialog at
	// once; otherwise the "payment" code chooses the channel. Any exception, such as a missing
	// field, ends in the Pay_None toast.
	private void runPay(){
		try {
			JSONObject value = ORDER_PAY.getJSONObject("Data");
			if(value.getString("status").equals("3003")){
				showPayResultDialog("1", getString(R.string.card_pay_success));
			}else{
				// payAmount is divided by 100 before use, so 1050 becomes 10.5; the PayOrder
				// starts as ALIPAY and is re-set for the chosen channel.
				PayOrder tData = new PayOrder(
					value.getString("payOrdeNo"),
					value.getString("payTitle"),
					value.getDouble("payAmount")/100,
					value.getString("payReamrk"),
					"",
					PayType.ALIPAY,
					value.getString("tn"),
					value.getString("frontUrl"),
					value.getString("backUrl"),
					value.getString("ExtendData"),
					value.getString("Content")
				);
				// 14 goes to the ALIPAY pay and 97 to UNIONPAY; 16 builds a WXAPI request; any
				// other code shows Pay_None.
				int type = value.getIntValue("payment");
				if(type == 14){
					tData.setPayType(PayType.ALIPAY);
					// Only this channel gets pay_handler, so only its result comes back through
					// runAliPayCallBack; the UNIONPAY call passes no handler.
					ZTEPayFactory.getPay(PayType.ALIPAY).pay(this, new WeakReference<Handler>(pay_handler), tData,false);
				}else if(type == 97){
					// The UNIONPAY path needs a non-empty "tn"; without one the server's
					// "payReamrk" text is shown instead.
					if(value.getString("tn") != null && value.getString("tn").length()>0){
						tData.setPayType(PayType.UNIONPAY);
						ZTEPayFactory.getPay(PayType.UNIONPAY).pay(this, null, tData,false);
					}else{
						Toast.makeText(mContext, value.getString("payReamrk"), Toast.LENGTH_SHORT).show();
					}
				}else if(type == 16){
					sendPayReq(value);
				}else{
					Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
		}
		
	}
	private void sendPayReq(JSONObject json) throws JSONException {
		// Every PayReq field is copied from the ExtendData object of the payment-info reply under
		// lower-case keys; a missing key makes the whole runPay call fall into its Pay_None catch.
		JSONObject jsonParams = json.getJSONObject("ExtendData");
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
	    msgApi.registerApp("YOUR_WECHAT_APP_ID");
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
	// Separate from handler: receives only channel results, and any exception they throw is just
	// printed.
	final Handler pay_handler = new Handler() {

		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try{
				switch (msg.what) {
					case 100:// 支付宝支付回调
						runAliPayCallBack(msg);
						break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * 弹出支付结果
	 */
	private void showPayResultDialog(String status,String info) throws Exception{
		// Amount and order number come from ORDER_PAY, not from the Intent, so this needs a stored
		// payment-info reply.
		JSONObject value = ORDER_PAY.getJSONObject("Data");
		final String payId = value.getString("payOrdeNo");
		final PayDialog mDialog = new PayDialog(mContext);
		mDialog.setCancelable(false);
		mDialog.setTvAddressContent("");
		mDialog.setTvNameContent("");
		mDialog.setTvTelContent("");
		mDialog.setTvMoneyContent(
			""+mContext.getString(R.string.common_money_unit)+String.valueOf(value.getDouble("payAmount")/100));
		mDialog.setTvOrderNoContent(
			value.getString("payOrdeNo")
		);
		mDialog.setPositiveBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
				// This button finishes the page only after a success, because RESULT_STATUS
				// becomes 539 only in the status "1" branch below; after a failure it just closes
				// the dialog.
				if(RESULT_STATUS == 539){
					finishAndBack();
				}
			}
		});
		// Status "1" means success, from either the "3003" shortcut or a 9000 channel result. The
		// second line shows the card_pay_success text only when exactly that text was passed in.
		if(status.equals("1")){
			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Success));
			if(info != null && info.equals(mContext.getString(R.string.card_pay_success))){
				mDialog.setSecondLineContent(info);
			}else{
				mDialog.setSecondLineContent(mContext.getString(R.string.Pay_Success_Des));
			}
			mDialog.setButtonNum(1);
			mDialog.setNegativeBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//订单详情
					Intent intent = new Intent(mContext, ActPhoneOrderInfo.class);
					// The new page gets only an "orderNo" extra, none of the keys initValue reads.
					intent.putExtra("orderNo", payId);
					startActivity(intent);
					mDialog.cancel();
					finishAndBack();
				}
			});
			
			// On success the result code is set and the activity finishes when either dialog
			// button is pressed.
			RESULT_STATUS = 539;//交易成功
			
		}else{
			// On failure the raw channel result text is shown as the second line.
			mDialog.setImageBackground(R.drawable.pay_fail);
			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Fail));
			mDialog.setSecondLineContent(info);
			mDialog.setButtonNum(1);
		}
		mDialog.show();
	}
	/**
	 * 处理重新提交返回结果
	 */
	private void onRecommitOrderResult(Message msg) {
		// As with cancel, 571 is set and the page closes only when handleHttpResult2 returns true.
		if (handleHttpResult2(msg.obj, false, true)) {
			RESULT_STATUS = 571;
			finishAndBack();
		}
	}

	/**
	 * 处理删除返回结果
	 */
	private void onDeleteOrderResult(Message msg) {
		if (handleHttpResult2(msg.obj, false, true)) {
			RESULT_STATUS = 570;
			finishAndBack();
		}
	}
	

	private void finishAndBack(){
		Intent intent = new Intent();
		
		// Only the four success codes add "position" to the result Intent; with 0 the caller gets
		// an empty Intent.
		switch (RESULT_STATUS) {
		case 571:
		case 570:
		case 572:
		case 539:
			intent.putExtra("position", position);
			break;
		}
		
		setResult(RESULT_STATUS, intent);
		finish();
	}
	
	
	/**
	 * 回收所有任务
	 */
	private void stopAllTask() {
		// Dismisses the progress dialog and cancels and clears every task reference; clearing
		// gainPhonePayInfoTask is what lets the pay button start a new request.
		LoadingDialog.dismissProgressDialog();
		if (recommitPhoneOrderTask != null) {
			recommitPhoneOrderTask.cancel(true);
			recommitPhoneOrderTask = null;
		}
		if (deletePhoneOrderTask != null) {
			deletePhoneOrderTask.cancel(true);
			deletePhoneOrderTask = null;
		}
		if (cancelPhoneOrderTask != null) {
			cancelPhoneOrderTask.cancel(true);
			cancelPhoneOrderTask = null;
		}
		if (gainPhonePayInfoTask != null) {
			gainPhonePayInfoTask.cancel(true);
			gainPhonePayInfoTask = null;
		}
		if (payCallBackTask != null) {
			payCallBackTask.cancel(true);
			payCallBackTask = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Button clicks are handled here because initValue registers this activity as their
		// listener.
		case R.id.tv_pay:
			onPayOrChoosePayType(trademode, userchargeOrderno);
			break;
		case R.id.tv_delete:
			showDelDialog(orderNo);
			break;
		case R.id.ll_contact_us:
			Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            // The number was stored as the view's tag in initValue; ACTION_DIAL opens the dialer
            // with it filled in and places no call.
            intent.setData(Uri.parse("tel:"+v.getTag()));
            startActivity(intent);
			break;
		case R.id.tv_cancel:
			showCancelDialog(orderNo);
			break;
		case R.id.tv_recommit:
			runRecommitPhoneOrderTask(orderNo);
			break;
		}
	}
	private void showCancelDialog(final String order_No) {
		final CommonTipDialog mDialog = new CommonTipDialog(mContext);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewText(getString(R.string.phoneorders_order_cancel));
		mDialog.setNegativeBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.setPositiveBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task starts only from the confirm button, after the dialog is dismissed.
				if(mDialog != null){
					mDialog.dismiss();
					runCancelPhoneOrderTask(order_No);
				}
			}
		});
		mDialog.show();
	}
	/**
	 * 执行取消交易任务
	 */
	private void runCancelPhoneOrderTask(String order_No) {
		// The progress dialog is shown before the task starts; the handler's finally block
		// dismisses it when any reply arrives.
		LoadingDialog.showProgressDialog(mContext, handler);
		cancelPhoneOrderTask = new CancelPhoneOrderTask(mContext, handler);
		String[] params = {order_No};
		cancelPhoneOrderTask.execute(params);

	}
	/**
	 * 执行获取支付信息操作（支付或选择支付方式）
	 */
	private void onPayOrChoosePayType(String payType, String orderNo) {
		// 支付或选择支付方式
		if (gainPhonePayInfoTask == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			gainPhonePayInfoTask = new GainPhonePayInfoTask(mContext, handler);
			String[] par = { orderNo, payType };
			gainPhonePayInfoTask.execute(par);
		}
	}
	/**
	 * 执行重新提交交易任务
	 */
	private void runRecommitPhoneOrderTask(String order_No) {
		LoadingDialog.showProgressDialog(mContext, handler);
		recommitPhoneOrderTask = new RecommitPhoneOrderTask(mContext, handler);
		String[] params = {order_No};
		recommitPhoneOrderTask.execute(params);

	}
	private void showDelDialog(final String order_No) {
		final CommonTipDialog mDialog = new CommonTipDialog(mContext);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewText(getString(R.string.Order_del_dialog_mes));
		mDialog.setNegativeBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.setPositiveBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDialog != null){
					mDialog.dismiss();
					runDeletePhoneOrderTask(order_No);
				}
			}
		});
		mDialog.show();
	}
	@SuppressLint("SimpleDateFormat")
	private void runAliPayCallBack(Message msg){
		try{
			String status = "2";
			// Only arg2 9000 counts as paid ("1"); every other code reports "2".
			if(msg.arg2 == 9000){
				status = "1";
			}
			JSONObject value = ORDER_PAY.getJSONObject("Data");
			payCallBackTask = new PayCallBackTask();
			// The callback sends payOrdeNo in the first and third slots, the local time as
			// "yyyy-MM-dd HH:mm:ss", an empty eighth value and the channel's raw result text last.
			String[] par = { 
					value.getString("payOrdeNo"),
					value.getString("tn"),
					value.getString("payOrdeNo"),
					status,
					value.getString("payAmount"),
					value.getString("payment"),
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(),
					"",
					msg.obj.toString()
			};
			payCallBackTask.execute(par);
			// The dialog opens right after the callback task starts, without waiting for its
			// reply.
			showPayResultDialog(status,msg.obj.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 执行订单删除任务
	 */
	private void runDeletePhoneOrderTask(String order_No) {
		LoadingDialog.showProgressDialog(mContext, handler);
		deletePhoneOrderTask = new DeletePhoneOrderTask(mContext, handler);
		String[] params = {order_No};
		deletePhoneOrderTask.execute(params);

	}

	// Shared by the loading dialog and the cancel, delete, recommit and payment-info tasks; each
	// msg.what code selects one reply type.
	Handler handler = new Handler() {

		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {
				case 0://请求超时
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				// For code 155 the handler only stops the tasks and shows nothing.
				case 155:
					stopAllTask();
					break;
				case 2281://取消交易回调
					onCancelOrderResult(msg);
					break;
				case 2282://重新提交回调
					onRecommitOrderResult(msg);
					break;
				case 2280://删除订单回调
					onDeleteOrderResult(msg);
					break;
				case 208:// 支付
					stopAllTask();
					// Tasks are stopped before paying, which clears gainPhonePayInfoTask so the
					// pay button works again after the channel returns.
					ORDER_PAY = JSONObject.parseObject(msg.obj.toString());
					runPay();
					break;
				case 209:// 支付 数据异常
					// The error reply is parsed as JSON, and its "Message" field becomes the toast
					// text.
					String errMessage = JSONObject.parseObject(msg.obj.toString()).getString("Message");
					Toast.makeText(mContext, errMessage, Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				}
			} catch (Exception e) {
				// Any exception in a reply, including a parse failure, shows the network-timeout
				// toast.
				UiUtils.toastMessage(mContext, getString(R.string.common_network_timeout));
			} finally {
				// Runs after every message, so the progress dialog closes even when a case throws.
				LoadingDialog.dismissProgressDialog();
			}
		};
	};
}
