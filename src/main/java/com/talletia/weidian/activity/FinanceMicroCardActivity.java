/*
 * Shows the balance of a shopping card and leads on to the card top-up screen. onCreate binds the
 * views, and initValue then starts GainShoppingcardListTask with a loading dialog. The task
 * reports back through mHandler, which routes what 308 to handleResult and shows a timeout toast
 * for 0. handleResult writes the first card's balance into tv_card_money, or shows the server's
 * Message.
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
import com.talletia.weidian.task.GainShoppingcardListTask;
import com.talletia.weidian.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanceMicroCardActivity extends BaseActivity {
    private TextView tv_card_money;
    private Button bt_next;
    private LinearLayout ll_back;
    private GainShoppingcardListTask gainShoppingcardListTask;
    
    /**
     * Every message dismisses the dialog, including unknown codes. The finally block always clears
     * the task, so a later fetch can start.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                LoadingDialog.dismissProgressDialog();
                switch (msg.what) {
                case 308:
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
        setContentView(R.layout.activity_finance_microcard);
        mContext = this;
        initTopBar();
        initView();
        initValue();
    }
    
    
    /**
     * Setting the field back to null re-arms the guard in runGainShoppingcardListTask. Without it,
     * every later fetch would be skipped.
     */
    protected void stopAllTask() {
        if (gainShoppingcardListTask != null) {
            gainShoppingcardListTask.cancel(true);
            gainShoppingcardListTask = null;
        }
    }

    protected void handleResult(Object obj) {
        if (obj != null) {
            try {
                JSONObject jo = new JSONObject(obj.toString());
                // Data is judged by its text form. The literal "null" and anything of 6 characters
                // or fewer, such as "[]", count as no data and lead to the Message toast. A
                // missing key throws and is caught below.
                if (jo.getString("ResultCode").equals("1000")
                        && !jo.getString("Data").equalsIgnoreCase("null")
                        && jo.getString("Data").length() > 6) {
                    JSONArray value = jo.getJSONArray("Data");
                    // Only element 0 is shown. String.valueOf on the double turns a balance of 12
                    // into "12.0".
                    tv_card_money.setText(String.valueOf(((JSONObject)value.get(0)).getDouble("balance")));
                } else {
                    showToast(jo.getString("Message"));
                }
            } catch (JSONException e) {
                // Parse errors are only logged, with no toast, so the label keeps whatever it
                // showed before.
                e.printStackTrace();
            }
        }
    }

    private void initValue() {
        runGainShoppingcardListTask();
    }

    private void runGainShoppingcardListTask() {
        if (gainShoppingcardListTask == null) { 
            LoadingDialog.showProgressDialog(mContext, mHandler);
            gainShoppingcardListTask = new GainShoppingcardListTask(mContext, mHandler);
            gainShoppingcardListTask.execute();
        }
    }

    private void initView() {
        tv_card_money = (TextView)findViewById(R.id.tv_card_money);
        bt_next = (Button)findViewById(R.id.bt_next);
        // The button's clicks go to this activity's onClick, which opens the top-up screen.
        bt_next.setOnClickListener(this);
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
        tv_top_title.setText(R.string.wallet_microcard_title);
        FontUtil.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_next:
            startActivity(new Intent(mContext, FinanceTopupMircoCardActivity.class));
            break;

        default:
            break;
        }
        // The base class also receives every click, after the switch above.
        super.onClick(v);
    }
}
