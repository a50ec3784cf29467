/*
 * Shows how the frozen balance splits into a cash part and a shopping-card part. onCreate sets the
 * title and binds two text views. It then shows a loading dialog and starts GainFinanceBalance
 * with no parameters. The task answers through handler. Message 541 is parsed and, when ResultCode
 * is "1000", the two amounts from Data are written into the views. Whatever the message, the
 * handler dismisses the dialog and calls stopAllTask in its finally block, so the task reference
 * is always cleared after one reply.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainFinanceBalance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 冻结金金额明细
 */
public class DisableMoneyDetailActivity extends BaseActivity {
    private TextView tv_cash_money_amount,tv_shoppingcard_money_amout;
    /**
     * These stay empty until a successful response is parsed.
     */
    private String cash_money="",shoppingcard_money="";//其中分钱金额,其中优惠券金额
    private JSONObject json;
    
    private GainFinanceBalance gainFinanceBalance;

    private String TAG = DisableMoneyDetailActivity.class.getSimpleName();
    /**
     * The finally block runs stopAllTask after a timeout, a result or an exception alike, so a new
     * request can be started afterwards.
     */
    private Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            LoadingDialog.dismissProgressDialog();
            try {
                switch (msg.what) {
                    case 0:
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                    case 541:
                    	handleGainFinanceBalance(msg.obj);
                        break;
                }
            }catch(Exception e){
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            }finally {
                stopAllTask();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disable_money_detail);
        // mContext is assigned before initData, which hands it to the dialog and the task.
        mContext = this;
        initTopView();
        initView();
        initData();
    }

    private void initData() {
        LoadingDialog.showProgressDialog(mContext, handler);
        runGainFinanceBalance();
	}

	private void initView() {
        tv_cash_money_amount = (TextView) findViewById(R.id.tv_cash_money_amount);
        tv_shoppingcard_money_amout = (TextView) findViewById(R.id.tv_shoppingcard_money_amout);
    }

    @Override
    protected void initTopView() {
        super.initTopView();
        setTopViewTitleBack(getString(R.string.disable_money2));
    }

    /***********************************************************************
     * 基金账户余额详情
     ***********************************************************************/

    /**
     * 基金账户余额详情
     */
    private void runGainFinanceBalance() {
        // This guard keeps to one request at a time; a second call while one is pending does
        // nothing.
        if (gainFinanceBalance == null) {
        	gainFinanceBalance = new GainFinanceBalance(mContext, handler);
            String[] params = {};
            gainFinanceBalance.execute(params);
        }
    }

    /**
     * 基金账户余额详情
     *
     * @param obj
     */
    protected void handleGainFinanceBalance(Object obj) {
        // Parsing happens only when handleHttpResult2 accepts the raw result; otherwise nothing is
        // shown here.
        if (handleHttpResult2(obj, true, true)) {
            try {
                JSONObject jo = new JSONObject(obj.toString());
                String resultCode = jo.getString("ResultCode");
                // ResultCode is read as a string, so it is compared against the text "1000".
                if (!resultCode.equals("1000")) {
                    Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
                } else {
                	json = jo.getJSONObject("Data");
                    reflashDisableMoneyView(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 对控件进行赋值
     */
    private void reflashDisableMoneyView(JSONObject jo) {
        try {
            // If shoppingcard_money is missing, cash_money is already updated, but neither view
            // changes because the exception skips both setText calls.
            cash_money = jo.getString("cash_money");
            shoppingcard_money = jo.getString("shoppingcard_money");
            tv_cash_money_amount.setText(cash_money);
            tv_shoppingcard_money_amout.setText(shoppingcard_money);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * This is called from the handler's finally block. cancel(true) may interrupt a running task,
	 * and nulling the field reopens the guard in runGainFinanceBalance.
	 */
	protected void stopAllTask() {
		if(gainFinanceBalance != null){
            gainFinanceBalance.cancel(true);
            gainFinanceBalance = null;
        }
	}
    
}
