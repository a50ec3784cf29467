/*
 * Lets the user withdraw part of a balance that the caller passes in under the "available_money"
 * extra. onCreate sets up the top bar and input views, then initData reads the limit into finance
 * and picks a hint. A tap on the confirm button checks the typed amount against a floor of 50 and
 * the finance ceiling, then starts a single WithdrawaBalanceTask that reports back through
 * mHandler. mHandler dismisses the loading dialog, passes message 306 to handleResult, and always
 * clears the task so that another attempt can start.
 */
package com.talletia.weidian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.WithdrawaBalanceTask;
import com.talletia.weidian.util.FontUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额提现界面
 */
public class FinanceWithdrawCashActivity extends BaseActivity {

    private LinearLayout ll_back;
    private TextView tv_top_title;
    private EditText et_withdraw_money;//提现金额输入框
    private Button bt_confirm_withdraw_cash;
    /**
     * Read once in initData and defaults to 0 when the extra is missing. With a limit of 0, every
     * amount of 50 or more fails the upper-bound check.
     */
    private double finance;// 上个界面可提现金额 即当前界面最大可提现余额

    private String TAG = "FinanceWithdrawCashActivity";
    private String money;// 已输入的提现金额

    /**
     * Non-null only while a request is in flight; runWithdrawaBalanceTask will not start a second
     * one until stopAllTask clears it.
     */
    private WithdrawaBalanceTask withdrawaBalanceTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_withdraw_cash);
        mContext=this;
        initTopBar();
        initView();
        // initData must run after initView because it sets the hint on et_withdraw_money.
        initData();
    }
    /**
     * Any ResultCode other than "1000" shows the server's Message. "1000" opens
     * WithDrawCashDoneActivity without finishing this activity. A body that is not valid JSON
     * falls back to the network-timeout toast.
     */
    protected void handleResult(Object obj) {
        if (obj != null) {
            try {
                JSONObject jo = new JSONObject(obj.toString());
                
                if(!jo.getString("ResultCode").equals("1000")){
                	showToast(jo.getString("Message"));
                }else{
					if (jo.getString("ResultCode").equals("1000")) {
						startActivity(new Intent(mContext,
								WithDrawCashDoneActivity.class));
					}
                }
                

            } catch (JSONException e) {
                showToast(getString(R.string.common_network_timeout));
                e.printStackTrace();
            }
        }
    }
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                LoadingDialog.dismissProgressDialog();
                switch (msg.what) {
                    case 306:// 提现结果
                        handleResult(msg.obj);

                        break;
                    case 0:// 网络请求失败
                        showToast(getString(R.string.common_network_timeout));
                        break;
                }

            } catch (Exception e) {
            	showToast(getString(R.string.common_network_timeout));
                e.printStackTrace();
            } finally {
                // Runs after every message, including unknown codes and exceptions, so
                // withdrawaBalanceTask is reset to null and the confirm button can start a new
                // request.
                stopAllTask();
            }
        }

        ;
    };

    protected void stopAllTask() {
        if (withdrawaBalanceTask != null) {
            withdrawaBalanceTask.cancel(true);
            withdrawaBalanceTask = null;
        }
    }

    private void initData() {
        finance = getIntent().getDoubleExtra("available_money", 0);
        // The cast drops the fraction, so a balance of 50.7 also selects the fixed 50 hint. Any
        // other balance, such as 120.5, is formatted into withdraw_hint.
        if((int)finance==50){
        	et_withdraw_money.setHint(getString(R.string.withdraw_hint_50));
        }else {
            String hint=getString(R.string.withdraw_hint,finance);
            et_withdraw_money.setHint(hint);
        }
    }

    private void initView() {
        et_withdraw_money = (EditText) findViewById(R.id.et_withdraw_money);
        //监听edittext的变化
        et_withdraw_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });

        bt_confirm_withdraw_cash = (Button) findViewById(R.id.bt_confirm_withdraw_cash);
        bt_confirm_withdraw_cash.setOnClickListener(this);

    }

    private void initTopBar() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        ll_back.setVisibility(View.VISIBLE);
        tv_top_title.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_top_title.setText(R.string.money_detail);
        FontUtil.setFont(tv_top_title, FinanceWithdrawCashActivity.this, "fonts/zhunyuan.ttf");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bt_confirm_withdraw_cash:
                runWithdrawaBalanceTask(mContext, mHandler);
                break;
        }
        super.onClick(v);
    }

    /**
     * Worked cases with finance 100: "80" passes both checks and starts the task with {"80"}. "30"
     * or an empty field shows withdraw_less, and "120" shows withdraw_more. "60.5" cannot be
     * parsed as an int, so it lands in the catch and also shows withdraw_more. A tap while a task
     * is already running does nothing.
     */
    private void runWithdrawaBalanceTask(Context mContext, Handler handler){
        //非空校验
        money = et_withdraw_money.getText().toString();
        try {
        if(!TextUtils.isEmpty(money)&&Integer.parseInt(money) >= 50) {
            if (!TextUtils.isEmpty(money)&&Integer.parseInt(money) <= finance) {
                if (withdrawaBalanceTask == null) {
                    // Shown before the task starts and closed by mHandler when any message
                    // arrives.
                    LoadingDialog.showProgressDialog(mContext, handler);
                    String[] par = {money};
                    withdrawaBalanceTask = new WithdrawaBalanceTask(mContext, handler);
                    withdrawaBalanceTask.execute(par);
                }
            } else {
                showToast(R.string.withdraw_more);
            }
        }else {
            showToast(R.string.withdraw_less);
        }
        } catch (NumberFormatException e) {
            showToast(R.string.withdraw_more);
        }
    }
}
