/*
 * Takes a top-up amount, asks the server for an order through AccountFinanceTask and passes that
 * order to the inherited onRunPay. onCreate sets the layout and calls initTopBar, which itself
 * calls initView, so the amount field and button exist only after the title bar is built. A click
 * sends the amount and the inherited mPayMode. The reply reaches handler as what 2276 with order
 * JSON, 0 for a timeout, or 155. handler's finally dismisses the dialog and clears the task after
 * each message.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.pay.BasePayActivity;
import com.talletia.weidian.task.AccountFinanceTask;
import com.talletia.weidian.ui.widget.TitleEditView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FinanceTopupPayActivity extends BasePayActivity {

	private TitleEditView mAmountEdit;
	private Button mNextBtn;
	private AccountFinanceTask mFinanceTask = null;
	/**
	 * Kept in a field because onJsonProcessing needs the amount after the reply arrives.
	 */
	private String amount = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_topup_pay);
		mContext = this;
		initTopBar();
	}

	private void initView() {
		mAmountEdit = (TitleEditView) findViewById(R.id.tev_topup_money);
		mAmountEdit.setInputTypes(InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mNextBtn = (Button) findViewById(R.id.bt_next);
		mNextBtn.setOnClickListener(this);
		initValue();
	}

	private void initValue() {

	}

	@Override
	public void onClick(View v) {
		// Here the base class sees the click before the switch, unlike on the card screens.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_next:
			EditText text = mAmountEdit.getEditText();
			if (text != null) {
				amount = text.getText().toString().trim();
				// Input made only of whitespace trims to empty and is rejected with a toast.
				if (TextUtils.isEmpty(amount)) {
					showToast("请输入金额！");
					break;
				}

				if (mFinanceTask == null) {
					LoadingDialog.showProgressDialog(this, handler);
					mFinanceTask = new AccountFinanceTask(this, handler);
					String[] params = { String.valueOf(amount),
							String.valueOf(mPayMode) };
					mFinanceTask.execute(params);
				} else {
					// A second tap while a request runs starts nothing and only dismisses the
					// dialog.
					LoadingDialog.dismissProgressDialog();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The base-class check runs on every resume, including the first.
		checkNeedWeixnPayCallBack();
	}

	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 0:
					showToast(getString(R.string.common_network_timeout));
					break;
				case 2276:// 充值金额实时数据
					String result = msg.obj.toString();
					onJsonProcessing(result);
					break;
				case 155:
					LoadingDialog.dismissProgressDialog();
					onStopTask();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				showToast(getString(R.string.common_network_timeout)
						+ e.getMessage());
				// The finally block still runs after this return, so the dialog closes and the
				// task is cleared even on an exception.
				return;
			} finally {
				LoadingDialog.dismissProgressDialog();
				onStopTask();
			}
		};

		private void onJsonProcessing(String jsonStr) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				Log.e("", "JSONObject:    " + json);

				String code = json.getString("ResultCode");
				if (TextUtils.equals("1000", code)) {
					JSONObject orderPay = json.getJSONObject("Data");
					// The third argument follows mPayMode: 14 gives 3, and 97 or 16 give 4. Any
					// other mode does nothing, and finally simply closes the dialog.
					if (mPayMode == 14) {
						onRunPay(amount, orderPay, 3);
					} else if (mPayMode == 97) {
						onRunPay(amount, orderPay, 4);
					} else if (mPayMode == 16) {
						onRunPay(amount, orderPay, 4);
					}
				} else {
					// A failure shows the server's Message followed by a space and the result
					// code.
					showToast(json.getString("Message")
							+ " " + code);
				}
			} catch (JSONException e) {
				showToast(e.getMessage());
			}
		}

		private void onStopTask() {
			if (mFinanceTask != null) {
				mFinanceTask.cancel(true);
				mFinanceTask = null;
			}
		}
	};

	private void initTopBar() {

		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back uses the inherited onFinish rather than finish(), as the other screens do.
				onFinish();
			}
		});
		tv_top_title.setText(R.string.wallet_topup);
		initView();
	}

}
