// Stand-in for PayActivity of the UnionPay SDK (com.unionpay.uppay): finishes at once with
// RESULT_OK and pay_result "cancel", as the plugin answers a user who cancelled the payment.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        finish();
    }
}
