/*
 * Checks a card number and password through GainShopingcartBalanceTask, then hands the card data
 * to FinanceCommitMicroCardActivity. Tapping bt_card_verify starts the task with the two field
 * texts. The task field guards it so only one request is in flight. The reply reaches mHandler as
 * what 307 or 0. On success handleResult opens the commit screen with the returned Data object and
 * the password, then closes this screen; otherwise it shows the server's Message.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainShopingcartBalanceTask;
import com.talletia.weidian.ui.widget.TitleEditView;
import com.talletia.weidian.util.FontUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FinanceTopupMircoCardActivity extends BaseActivity {

    private LinearLayout ll_back;
    private TitleEditView tev_card_number;
    private TitleEditView tev_card_pwd;
    private Button bt_card_verify;
    private GainShopingcartBalanceTask gainShopingcartBalanceTask;


    /**
     * Any message dismisses the dialog. The finally block clears the task so the button can send
     * again.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                LoadingDialog.dismissProgressDialog();
                switch (msg.what) {
                case 307:
                    handleResult(msg.obj);
                    break;
                case 0:
                    showToast(getString(R.string.common_network_timeout));
                    break;

                default:
                    break;
                }
            } catch (Exception e) {
                showToast(getString(R.string.common_network_timeout));
                e.printStackTrace();
            } finally {
                stopAllTask();
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_topup_microcard);
        mContext = this;
        initTopBar();
        initView();
    }

    /**
     * Setting the field back to null re-arms the guard in runGainShopingcartBalanceTask.
     */
    protected void stopAllTask() {
        if (gainShopingcartBalanceTask != null) {
            gainShopingcartBalanceTask.cancel(true);
            gainShopingcartBalanceTask = null;
        }
    }

    protected void handleResult(Object obj) {
        if (obj != null) {
            try {
                JSONObject jo = new JSONObject(obj.toString());
                // Success needs ResultCode "1000" and a "Data" text longer than 6 characters.
                // "Data" must also be a JSON object, otherwise a failure message is shown
                // and the user stays on this screen.
                if (jo.getString("ResultCode").equals("1000")
                        && !jo.getString("Data").equalsIgnoreCase("null")
                        && jo.getString("Data").length() > 6) {
                    
                    if (jo.getString("ResultCode").equals("1000")) {
                        Intent intent = new Intent(mContext, FinanceCommitMicroCardActivity.class);
                        intent.putExtra("microcard_json", jo.getJSONObject("Data").toString());
                        // The password is read from the field again when the reply arrives. It is
                        // not taken from the parameters that were sent.
                        intent.putExtra("cardpass", tev_card_pwd.getText());
                        startActivity(intent);
                        // Closing this screen means going back from the commit screen skips this
                        // form.
                        finish();
                    }

                } else {
                    showToast(jo.getString("Message"));
                }
            } catch (JSONException e) {
                // Unlike the balance screen, a parse error here also shows the timeout toast.
                showToast(getString(R.string.common_network_timeout));
                e.printStackTrace();
            }
        }
    }
    
    private void initView() {
        tev_card_number = (TitleEditView)findViewById(R.id.tev_card_number);
        tev_card_pwd = (TitleEditView)findViewById(R.id.tev_card_pwd);
        bt_card_verify = (Button)findViewById(R.id.bt_card_verify);
        bt_card_verify.setOnClickListener(this);
    }

    private void initTopBar() {
        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        tv_top_title = (TextView)findViewById(R.id.tv_top_title);
        ll_back.setVisibility(View.VISIBLE);
        tv_top_title.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_top_title.setText(R.string.wallet_microcard_topup);
        FontUtil.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_card_verify:
            runGainShopingcartBalanceTask();
            break;

        default:
            break;
        }
        // The base class receives the click after the verify handling.
        super.onClick(v);
    }


    private void runGainShopingcartBalanceTask() {
        // Both texts go to the task as entered, in the order card number then password.
        String cardNo = tev_card_number.getText();
        String cardPwd = tev_card_pwd.getText();
        // While a request is running, further taps do nothing.
        if (gainShopingcartBalanceTask == null) {
            LoadingDialog.showProgressDialog(mContext, mHandler);
            String[] par = {cardNo, cardPwd};
            gainShopingcartBalanceTask = new GainShopingcartBalanceTask(mContext, mHandler);
            gainShopingcartBalanceTask.execute(par);
        }
    }
}
