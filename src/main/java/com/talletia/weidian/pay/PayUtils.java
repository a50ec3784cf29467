/*
 * Builds the two payment dialogs: a chooser whose Alipay and UnionPay buttons start a PayTask for
 * an order number, and a result dialog filled from a JSON string. showPayDialog and
 * showPayCallBackDialog are separate entry points and share no state. The result dialog hands
 * parsing and view filling to initCallBackData. That call runs after the layout is inflated and
 * before the dialog is shown, so the texts are already set when it appears. The Context passed in
 * supplies the dialogs and all resources.
 */
package com.talletia.weidian.pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.PayTask;
import com.talletia.weidian.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示支付相关界面
 *
 */
@SuppressLint("InflateParams")
public class PayUtils {
	/**
	 * Used only as the log tag in showPayCallBackDialog.
	 */
	private static String TAG = PayUtils.class.getName();

	/**
	 * 显示支付方式选择对话框
	 * 
	 * @param context
	 * @param orderNo
	 */
	public static void showPayDialog(final Context context,
			final String orderNo) {

		// The dialog is created before its buttons so both click listeners can capture it and
		// dismiss it after acting.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog dialog = builder.create();

		// 设置按钮排版
		LinearLayout layout = new LinearLayout(context);
		// A centred horizontal row, so the two payment buttons sit side by side.
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);

		// 设置 alipay
		Button aliPayBtn = new Button(context);
		aliPayBtn.setBackgroundColor(context.getResources().getColor(
				android.R.color.transparent));
		aliPayBtn.setPadding(20, 20, 20, 20);
		// setBounds is required because setCompoundDrawables draws nothing for a drawable without
		// bounds; the minimum size keeps the icon at its intrinsic size.
		Drawable drawable = context.getResources().getDrawable(R.drawable.ic_alipay);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		// The icon goes in the top slot, so it sits above the button text.
		aliPayBtn.setCompoundDrawables(null, drawable, null, null);
		aliPayBtn.setText(
				context.getString(R.string.ConfirmOrderActivity_alipay_paymode));
		aliPayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an order number equal to "0" is rejected with a toast; any other value,
				// including null, starts payment.
				if (!TextUtils.equals(orderNo,"0")){
					LoadingDialog.showProgressDialog(context);
					// 14：支付宝
					String[] paramsAli = {orderNo, "14"};
					// The params array carries the order number first and the payment mode code
					// second; a new PayTask is built on each click.
					PayTask obj = new PayTask(context);
					obj.execute(paramsAli);


				}
				else{
					UiUtils.toastMessage(
							context,  "支付ID错误，请检查或与管理员联系");
				}
				// Runs in both branches, so the chooser closes whether payment started or the
				// order number was rejected.
				dialog.dismiss();
			}
		});
		layout.addView(aliPayBtn);

		// 设置 银联支付
		Button unionPayBtn = new Button(context);
		unionPayBtn.setBackgroundColor(context.getResources().getColor(
				android.R.color.transparent));
		unionPayBtn.setPadding(20, 20, 20, 20);
		Drawable unionDrawable = context.getResources().getDrawable(
				R.drawable.ic_unionpay);
		unionDrawable.setBounds(0, 0, unionDrawable.getMinimumWidth(),
				unionDrawable.getMinimumHeight());
		unionPayBtn.setCompoundDrawables(null, unionDrawable, null, null);
		unionPayBtn.setText(context
				.getString(R.string.ConfirmOrderActivity_unionpay_mode));
		unionPayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same check as the Alipay button; only the mode code differs, "97" instead of
				// "14".
				if (!TextUtils.equals(orderNo,"0")){

					LoadingDialog.showProgressDialog(context);
					// 97：银联
					String[] paramsUnionpay = {orderNo, "97"};
					PayTask obj = new PayTask(context);
					obj.execute(paramsUnionpay);


				}
				else{
					UiUtils.toastMessage(
							context,  "支付ID错误，请检查或与管理员联系");
				}
				dialog.dismiss();
			}
		});
		layout.addView(unionPayBtn);

		// The prompt text appears above the button row, and the negative button only closes the
		// dialog.
		dialog.setView(layout);
		dialog.setMessage("请选择支付方式");
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * 显示支付结果对话框
	 *
	 * @param context
	 * @param jsonObj
	 *            包含Data键的数据，用于提取其中的订单编号和支付金额
	 */
	public static void showPayCallBackDialog(final Context context,
			final String state, final String json, String jsonObj) {

		Log.e(TAG, "state=========" + state);
		Log.e(TAG, "json=========" + json);
		Log.e(TAG, "jsonObj=========" + jsonObj);
		// Passing a null root means root layout params from the XML are not applied; the
		// class-level InflateParams suppression silences the lint warning for this.
		View payView = LayoutInflater.from(context).inflate(
				R.layout.paycallback_dialog_fragment, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog dialog = builder.create();
		dialog.setView(payView);

		// The confirm button does nothing but close the dialog.
		Button confirmBtn = (Button) payView.findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button infoBtn = (Button) payView.findViewById(R.id.info_btn);
		// Views are filled before show(), and infoBtn is passed so its visibility follows the
		// payment state.
		initCallBackData(context, payView, state, json, jsonObj, infoBtn);

		// Tapping outside does not close it, leaving the confirm button as the visible way out.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 初始化支付回调数据
	 * 
	 * @param view
	 * @param state
	 * @param json
	 * @param jsonObj
	 * @param infoBtn
	 */
	private static void initCallBackData(Context context, View view,
			String state, String json, String jsonObj, Button infoBtn) {

		// A null or empty jsonObj only shows a toast; the dialog still opens with the layout's
		// default texts.
		if (TextUtils.isEmpty(jsonObj)) {
			UiUtils.toastMessage(context, "数据传递出错");
		} else {

			try {
				// Throws JSONException if the string is not JSON or lacks a Data object or a later
				// key; the catch only prints it, so views already set keep their new text and the
				// rest stay at their defaults.
				JSONObject jo = new JSONObject(jsonObj).getJSONObject("Data");
				// payAmount is divided by 100, so 1250 becomes 12.5 and is shown as the money unit
				// followed by "12.5".
				double amount = jo.getDouble("payAmount") / 100;

				((TextView) view.findViewById(R.id.ord_amount))
						.setText(context.getString(R.string.common_money_unit)
								+ String.valueOf(amount));
				((TextView) view.findViewById(R.id.ord_num)).setText(jo
						.getString("payOrdeNo"));
				((TextView) view.findViewById(R.id.pay_state)).setText(json);

				// 支付失败
				((TextView) view.findViewById(R.id.pay_title))
						.setText(context.getString(R.string.Pay_Fail));

				// 支付成功
				if (TextUtils.equals(state, "1")) {
					((TextView) view.findViewById(R.id.pay_title))
							.setText(context.getString(R.string.Pay_Success));
					((TextView) view.findViewById(R.id.pay_state))
							.setText(context
									.getString(R.string.Pay_Success_Des));
					// Only a state of exactly "1" counts as success: it replaces the failure title
					// and the raw json written to pay_state above, and only then is the info
					// button shown.
					infoBtn.setVisibility(View.VISIBLE);
				} else {
					infoBtn.setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

}
