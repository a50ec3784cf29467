/*
 * Shows the balance of a shopping card handed over by the previous screen and, when the user taps
 * commit, sends the card number and password to CommitShopingcartBalanceTask to move that balance
 * into the account. The task answers through mHandler: what 307 carries the server response to
 * handleResult, and what 0 shows the network timeout text. After every message the progress dialog
 * is closed and the task reference is cleared, so another commit can start. A success response
 * opens ActPayResult with a text that includes the shown amount and then closes this screen; any
 * other response shows the server's Message.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.CommitShopingcartBalanceTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.ui.widget.TitleEditView;
import com.talletia.weidian.util.FontUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FinanceCommitMicroCardActivity extends BaseActivity {

    private static final String  TAG             = "FinanceCommitMicroCardActivity";
    private TitleEditView        tev_money_number;
    private Button               bt_commit_microcard;
    private LinearLayout         ll_back;
    private String               cardNo;
    private String               cardPwd;
    /**
     * Non-null while a commit request is running. runCommitShopingcartBalanceTask checks it so
     * that repeated taps start only one task, and stopAllTask sets it back to null once the
     * handler has dealt with the reply.
     */
    private CommitShopingcartBalanceTask gainShopingcartBalanceTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_finance_commit_microcard,TypefaceHelper.FONT_NORMAL));
        mContext = this;
        initTopBar();
        initView();
        initValue();
    }

    /**
     * Takes the card number and balance from the "microcard_json" extra and the password from
     * "cardpass". If parsing fails, a message is shown and the commit button is disabled.
     */
    private void initValue() {
        Intent intent = getIntent();
        // Both extras must be present. A missing or malformed microcard_json makes the JSONObject
        // constructor throw, which lands in the catch below and disables committing.
        String microcard_json = intent.getStringExtra("microcard_json");
        String cardpass = intent.getStringExtra("cardpass");
        try {
            JSONObject jsonObject = new JSONObject(microcard_json);
            cardNo = jsonObject.getString("cardno");
            cardPwd = cardpass;
            tev_money_number.setText(jsonObject.getString("remaining_sum"));
        } catch (JSONException e) {
            bt_commit_microcard.setEnabled(false);
            showToast("购物卡信息有误，无法充值。");
            e.printStackTrace();
        }
    }

    /**
     * The dialog is dismissed first, so it closes for any message code, including codes this
     * switch ignores. The finally block resets the task even when handling throws, so the button
     * keeps working afterwards.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                LoadingDialog.dismissProgressDialog();
                switch (msg.what) {
                case 307:
                    handleResult(msg.obj);
                    break;
                case 0:
                    showToast(getString(R.string.common_network_timeout));
                    break;
                }
            } catch (Exception e) {
                showToast(getString(R.string.common_network_timeout));
                e.printStackTrace();
            } finally {
                stopAllTask();
            }
        }
    };

    protected void stopAllTask() {
        if (gainShopingcartBalanceTask != null) {
            gainShopingcartBalanceTask.cancel(true);
            gainShopingcartBalanceTask = null;
        }
    }

    /**
     * A null response does nothing. Success needs ResultCode "1000" and a Data value that is not
     * the text "null" and is longer than 6 characters. For example, Data "{}" has 2 characters and
     * goes to the else branch, which shows the server Message.
     */
    protected void handleResult(Object obj) {
        if (obj != null) {
            try {
                JSONObject jo = new JSONObject(obj.toString());
                if (jo.getString("ResultCode").equals("1000")
                        && !jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 6) {
                    if (jo.getString("ResultCode").equals("1000")) {
                        String resultTitle = "感谢您的充值，您的微品购物卡已充值"
                                + tev_money_number.getText().toString().trim() + "元，预计2-3分钟后在购物卡资金账户和账户余额里能看到，届时请在交易流水里查看充值记录。";
                        String resultMessage ="购物卡充值需知\n\t一旦提交充值金额，该购物卡的余额就会充值入您的微品账户余额中，"
                                + "且改张购物卡不能被再次验证。";
                        Intent intent2 = new Intent(mContext,
                                ActPayResult.class);
                        intent2.putExtra("PayResultTitle", resultTitle);
                        intent2.putExtra("PayResultMessage", resultMessage);
                        intent2.putExtra("PayResultType", 1);
                        startActivity(intent2);
                        onFinish();
                    }
                } else {
                    showToast(jo.getString("Message"));
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                showToast("充值结果未知，请稍后在交易流水里查看充值记录。");
            }
        }
    }

    private void initView() {
        tev_money_number = (TitleEditView) findViewById(R.id.tev_money_number);
        // The amount field is read-only because the request carries only the card number and
        // password, not an amount.
        tev_money_number.getEditText().setEnabled(false);
        bt_commit_microcard = (Button) findViewById(R.id.bt_commit_microcard);
        bt_commit_microcard.setOnClickListener(this);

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
        tv_top_title.setText(R.string.wallet_choose);
        FontUtil.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_commit_microcard:
            runCommitShopingcartBalanceTask();
            break;
        }
        super.onClick(v);
    }

    private void runCommitShopingcartBalanceTask() {
        if (gainShopingcartBalanceTask == null) {
            // The dialog is tied to mHandler; handleMessage dismisses it when the task reports
            // back.
            LoadingDialog.showProgressDialog(mContext, mHandler);
            // The card number and the password are passed positionally, in this order.
            String[] par = { cardNo, cardPwd };
            gainShopingcartBalanceTask = new CommitShopingcartBalanceTask(
                    mContext, mHandler);
            gainShopingcartBalanceTask.execute(par);
        }
    }
}
