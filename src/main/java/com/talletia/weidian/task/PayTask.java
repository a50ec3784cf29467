/*
 * Fetches the payment details for an order, starts the matching payment flow, and reports the
 * outcome back to the server. doInBackground posts orderNo and payment to GainPayInfo.
 * onPostExecute stores the parsed reply in the static jsonObject and, on ResultCode "1000", passes
 * its Data object to startPay, which builds a PayOrder and picks a pay type from the payment code.
 * When the flow ends, runAliPayCallBack (reached through payHandler message 100) or the static
 * runUnionPayCallBack rebuilds the nine callback values from the stored reply. It then runs a
 * PayCallBackTask and shows the result dialog.
 */
package com.talletia.weidian.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.pay.PayOrder;
import com.talletia.weidian.pay.PayType;
import com.talletia.weidian.pay.PayUtils;
import com.talletia.weidian.pay.ZTEPayFactory;
import com.talletia.weidian.util.HttpUtil;
import com.talletia.weidian.util.UiUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint({"HandlerLeak","SimpleDateFormat"})
public class PayTask extends AsyncTask<String, String, String>{
	private Context mContext;
	// This field is static, so the latest parsable GainPayInfo reply stays after this instance is
	// gone and can be read by the static runUnionPayCallBack. Both callbacks depend on it holding
	// a Data object. Each new PayTask that gets a reply overwrites it.
	private static JSONObject jsonObject;
	// The no-argument Handler binds to the looper of the thread that creates this PayTask. Only
	// what 100 triggers the pay callback, and any exception thrown there is caught and printed.
	Handler payHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 100: {
					PayTask.this.runAliPayCallBack(msg);
					break;
				}
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public PayTask(Context context){
		mContext=context;
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		String httpResult = null;
		
		try{
			HashMap<String, Object> httpParams = new HashMap<String, Object>();	
			httpParams.put("orderNo", params[0]);
			httpParams.put("payment", params[1]);
			Log.e("PayTask", "============orderNo：：："+params[0]);
			Log.e("PayTask", "============payment：：："+params[1]);

			httpResult = HttpUtil.getHttp("/PayServer/Pay/GainPayInfo", httpParams);

		}catch(Exception e){
			e.printStackTrace();		
		}	
		
		return httpResult;
	}

	protected void onPostExecute(String result) {		
		LoadingDialog.dismissProgressDialog();
		// TextUtils.isEmpty treats both null and an empty body as a network failure.
		if (TextUtils.isEmpty(result)){	
			UiUtils.toastMessage(mContext,mContext.getString(R.string.common_network_timeout));
		}else{	
			try{
				jsonObject = new JSONObject(result);
				if (jsonObject.getString("ResultCode").equals("1000")) {
					JSONObject PayJSONObject = jsonObject.getJSONObject("Data");
					Log.e("PayTask", "============PayJson：：："+jsonObject);
					Log.e("PayTask", "============PayJSONObject：：："+PayJSONObject);
					startPay(PayJSONObject);		
				}else{
					// A code other than 1000 shows the server's Message text instead of the
					// generic timeout text.
					UiUtils.toastMessage(mContext,jsonObject.getString("Message"));
				}
	
			}catch(Exception e){
				// This branch runs when the body is not JSON or lacks ResultCode, Message or Data.
				UiUtils.toastMessage(mContext,mContext.getString(R.string.common_network_timeout));
			}	
		}
	}
	
    private void startPay(JSONObject jsonObject){ 
        try {  
    		// payAmount is divided by 100, so a value of 1250 becomes 12.5 in the PayOrder. Every
    		// key read here must be present, because a missing one throws and the catch below
    		// shows Pay_None.
    		PayOrder orderInfo = new PayOrder(jsonObject.getString("payOrdeNo"),jsonObject.getString("payTitle"),jsonObject.getDouble("payAmount")/100,
    				jsonObject.getString("payReamrk"),"",PayType.ALIPAY,
    				jsonObject.getString("tn"),jsonObject.getString("frontUrl"),jsonObject.getString("backUrl"),
    				jsonObject.getString("ExtendData"),jsonObject.getString("Content"));
			int payment=jsonObject.getInt("payment");		
			// Code 14 selects PayType.ALIPAY and passes payHandler, so its result comes back as
			// message 100. Code 97 selects PayType.UNIONPAY with a null handler. Any other code
			// shows Pay_None.
			if (payment == 14) {

				orderInfo.setPayType(PayType.ALIPAY);

				ZTEPayFactory.getPay(PayType.ALIPAY).pay(
						(FragmentActivity) mContext,	new WeakReference<Handler>(payHandler),
						orderInfo, false);

			} else if (payment == 97) {
				// When tn is empty, the UnionPay flow is not started and the server's payReamrk
				// text is shown instead.
				if (TextUtils.isEmpty(jsonObject.getString("tn")) || jsonObject.getString("tn").length() <= 0) {
					UiUtils.toastMessage(mContext,jsonObject.getString("payReamrk"));
					
				} else {
					orderInfo.setPayType(PayType.UNIONPAY);

					ZTEPayFactory.getPay(PayType.UNIONPAY).pay(
							(FragmentActivity) mContext,null,orderInfo, false);	
				}				
			}else{
				UiUtils.toastMessage(mContext,mContext.getString(R.string.Pay_None));
			}
 
        } catch (Exception e) {  
            e.printStackTrace();
            UiUtils.toastMessage(mContext,mContext.getString(R.string.Pay_None));
        }finally{
        	 // The dialog is dismissed again here so that it closes on every branch, including the
        	 // exception path.
        	 LoadingDialog.dismissProgressDialog();
        }
    }
	// Turns the pay result message into callback values. An arg2 of 9000 gives trade status "1",
	// and any other value gives "2". The text of msg.obj becomes the app response remark and the
	// dialog text.
	private void runAliPayCallBack(Message msg) {

		try {
			String tradeStatus="2";
			if(msg.arg2==9000){
				tradeStatus="1";
			}
			
			// This reads the static jsonObject set by the onPostExecute that started the flow. If
			// that reply is missing, or msg.obj is null, the method throws, the error is only
			// printed, and neither the callback task nor the dialog runs.
			JSONObject PayJSONObject = jsonObject.getJSONObject("Data");	
			String payOrdeNo = PayJSONObject.getString("payOrdeNo");
			String tn = PayJSONObject.getString("tn");
			String payAmount = PayJSONObject.getString("payAmount");
			String payment = PayJSONObject.getString("payment");
			// The payment time is the device's local time when the callback runs, not a time from
			// the server.
			String paymentDate= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")  
					.format(new Date()).toString();
			String payBackRemark="";
			String appBackremark=msg.obj.toString();

			//平台订单号
			String[] payCallBackT=new String[9];
			payCallBackT[0] = payOrdeNo;
			//交易流水号(银联支付返回 tn)
			payCallBackT[1] = tn;
			//交易流水号(支付宝返回 trade_no)
			payCallBackT[2] = payOrdeNo;
			//交易状态
			payCallBackT[3] = tradeStatus;
			//支付金额
			payCallBackT[4] = payAmount;
			//支付方式
			payCallBackT[5] = payment;
			//支付时间
			payCallBackT[6] = paymentDate;
			//支付简介
			payCallBackT[7] = payBackRemark;
			//支付回应
			payCallBackT[8] = appBackremark;
			// The callback is sent in a separate task, so the dialog shows at once without waiting
			// for that request.
			new PayCallBackTask().execute(payCallBackT);
			
			//显示支付结果
			PayUtils.showPayCallBackDialog(mContext,tradeStatus, msg.obj.toString(),jsonObject.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Static entry point for the UnionPay result. A respCode of "success" (in any case) gives
	// status "1" with Pay_Success. "fail" or null gives Pay_Fail, and "cancel" gives Pay_Cancel,
	// both with status "2". Any other code keeps status "2" with an empty remark.
	public static void runUnionPayCallBack(Context mContext,String respCode){

		try{
			String value="";
			String tradeStatus = "2";
			if (respCode == null) {
				value=mContext.getString(R.string.Pay_Fail);
			}else if (respCode.equalsIgnoreCase("success")) {
				value=mContext.getString(R.string.Pay_Success);
				tradeStatus = "1"; // 成功
			}else if (respCode.equalsIgnoreCase("fail")) {	
				value=mContext.getString(R.string.Pay_Fail);
			}else if (respCode.equalsIgnoreCase("cancel")) {
				value=mContext.getString(R.string.Pay_Cancel);
			}

			// This has the same dependency on the stored jsonObject as runAliPayCallBack. If no
			// reply was stored, it throws here and nothing is reported or shown.
			JSONObject PayJSONObject = jsonObject.getJSONObject("Data");	
			String payOrdeNo = PayJSONObject.getString("payOrdeNo");
			String payAmount = PayJSONObject.getString("payAmount");
			String payment = PayJSONObject.getString("payment");
			String tn = PayJSONObject.getString("tn");
			String paymentDate= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")  
					.format(new Date()).toString();
			String payBackRemark="";
			String appBackremark=value;
			

			//平台订单号
			String[] payCallBackT=new String[9];
			payCallBackT[0] = payOrdeNo;
			//交易流水号(银联支付返回 tn)
			payCallBackT[1] = tn;
			//交易流水号(支付宝返回 trade_no)
			payCallBackT[2] = payOrdeNo;
			//交易状态
			payCallBackT[3] = tradeStatus;
			//支付金额
			payCallBackT[4] = payAmount;
			//支付方式
			payCallBackT[5] = payment;
			//支付时间
			payCallBackT[6] = paymentDate;
			//支付简介
			payCallBackT[7] = payBackRemark;
			//支付回应
			payCallBackT[8] = appBackremark;
			new PayCallBackTask().execute(payCallBackT);
			
			//显示支付结果
			PayUtils.showPayCallBackDialog(mContext,tradeStatus, value,jsonObject.toString());	
		}catch (Exception e) {
			e.printStackTrace();

		}
	}

}
