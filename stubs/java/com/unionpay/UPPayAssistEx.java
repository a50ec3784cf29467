// Stand-in for UPPayAssistEx of the UnionPay SDK (com.unionpay): the UnionPay plugin is not
// installed, phone payment is not supported (error "01"), and a payment started through the JAR
// opens uppay.PayActivity, which answers "cancel". Nothing is ever paid.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class UPPayAssistEx {

    /** The request code the callers' onActivityResult reads the answer under. */
    private static final int REQUEST_CODE = 10;

    public static boolean checkInstalled(Context context) {
        return false;
    }

    public static void getSEPayInfo(Context context, final UPQuerySEPayInfoCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(null, null, "01", "不支持手机支付");
            }
        });
    }

    /** Never reached: getSEPayInfo always answers onError. */
    public static void startSEPay(Context context, String spId, String sysProvider, String tn, String mode,
                                  String seType) {
    }

    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
                                     String tn, String mode) {
        activity.startActivityForResult(new Intent(activity, payActivity).putExtra("tn", tn).putExtra("mode", mode),
                REQUEST_CODE);
    }
}
