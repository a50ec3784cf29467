/*
 * Shows the account's total income, withdrawable amount and frozen amount, parsed from the JSON in
 * the "financeDetail" extra, and opens a matching screen when a row is tapped. A withdrawal passes
 * two gates in order. First, the bank and identity flags read from SharedPreferences at startup
 * must equal 4 and 2, or WithdrawFailActivity opens. Second, the available amount must be at least
 * 50, or a toast is shown. Only then does FinanceWithdrawCashActivity open, with the amount as an
 * extra. The top-up button opens FinanceChooseTypeActivity.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.ui.widget.ArrowItemView;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.ZteUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FinanceDetailActivity extends BaseActivity {

    private Button          bt_topup_finance;
    private ArrowItemView   ll_total_money;             // 累计收入
    private ArrowItemView   ll_available_money;         // 可提现金额
    private ArrowItemView   ll_disable_money;           // 冻结金额
    private TextView        tv_top_title;
    private LinearLayout    ll_back;
    /**
     * Kept as a number so onClick can compare it with 50 and pass it on. If parsing fails it stays
     * 0.0, so a verified user who taps withdraw gets the too-little toast.
     */
    private double          available_money = 0.0;
    private int             isidentity      = 0;
    private int             isbank        = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_detail);
        mContext = this;
        initTopBar();
        initView();
        initData();
    }

    private void initData() {
        String financeJson = getIntent().getStringExtra("financeDetail");
        try {
            JSONObject jsonObject = new JSONObject(financeJson);
            ll_total_money.setMiddleText(ZteUtil.getUnitMoney(String
                    .valueOf(jsonObject.getDouble("total_money"))));
            // The string that ZteUtil.getUnitMoney returns is parsed back into a double. A result
            // that is not numeric throws NumberFormatException, which the JSONException catch does
            // not handle.
            available_money = Double.parseDouble(ZteUtil.getUnitMoney(jsonObject.getString("available_money")));
            ll_available_money.setMiddleText(ZteUtil.getUnitMoney(String.valueOf(available_money)));
            ll_disable_money.setMiddleText(ZteUtil.getUnitMoney(String
                    .valueOf(jsonObject.getDouble("disable_money"))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        isbank = SharedPreferencesUtil.getInstance(mContext).getIntegerValue("key_isbank");
        isidentity = SharedPreferencesUtil.getInstance(mContext).getIntegerValue(
                "key_isidentity");
        
    }

    private void initView() {

        ll_total_money = (ArrowItemView) findViewById(R.id.ll_total_money);
        ll_total_money.setOnClickListener(this);

        ll_available_money = (ArrowItemView) findViewById(R.id.ll_available_money);
        ll_available_money.setOnClickListener(this);
        
        ll_disable_money = (ArrowItemView) findViewById(R.id.ll_disable_money);
        ll_disable_money.setOnClickListener(this);

        // 充值
        bt_topup_finance = (Button) findViewById(R.id.bt_topup_finance);
        bt_topup_finance.setOnClickListener(this);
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
        tv_top_title.setText(R.string.finance_datail);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.ll_total_money:
            startActivity(new Intent(this, FinanceRecordsActivity.class));
            break;
        case R.id.ll_available_money:
            // Either flag off its expected value is enough to fail. For example, isbank 4 with
            // isidentity 1 opens WithdrawFailActivity, and the amount is never checked.
            if(isbank != 4 || isidentity != 2){
                startActivity(new Intent(mContext,WithdrawFailActivity.class));
                break;
            }
            // For example, 49.99 shows the withdraw_less toast, while 50.0 continues to the
            // withdraw screen.
            if(available_money<50){
                showToast(R.string.withdraw_less);
                break;
            }
            intent = new Intent(this, FinanceWithdrawCashActivity.class);
            intent.putExtra("available_money", available_money);
            startActivity(intent);
            break;
        case R.id.ll_disable_money:
            Intent intentDisableMoney = new Intent(this, DisableMoneyDetailActivity.class);
            startActivity(intentDisableMoney);
            break;
        case R.id.bt_topup_finance:
            startActivity(new Intent(this, FinanceChooseTypeActivity.class));
            break;
        }
        super.onClick(v);
    }
}
