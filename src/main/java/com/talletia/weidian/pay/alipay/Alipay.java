/*
 * Alipay channel: pay forwards to doPay, which runs the blocking Alipay SDK call on a new thread
 * and posts the outcome to the handler. The handler is held weakly and checked twice. If it is
 * already gone, no payment starts. If it is collected during payment, nothing is posted.
 */
package com.talletia.weidian.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.talletia.weidian.pay.PayOrder;
import com.talletia.weidian.pay.PayType;
import com.talletia.weidian.pay.ZTEPayFactory;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

public class Alipay extends ZTEPayFactory {
    private static final String TAG = "Alipay";
    public static String encoding = "UTF-8";

    @Override
    public void pay(final Activity activity, final WeakReference<Handler> mHandler, PayOrder order,
                    boolean debugMode) throws Exception {
        doPay(activity, mHandler, order);
    }
    private void doPay(final Activity activity, final WeakReference<Handler> mHandler,
                       final PayOrder order) throws UnsupportedEncodingException {
                // A missing handler makes the call return without starting payment or reporting
                // anything.
                if (null != mHandler.get()) {
                    // 支付宝支付需在子线程中进行
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(activity);
                            // This call blocks until the Alipay flow ends, which is why it runs
                            // off the calling thread.
                            String result = alipay.pay(order.getContent(), true);
                            Log.d(TAG, "AliPay result = " + result);
                            PayResult payResult = new PayResult(result);
                            Handler handler = mHandler.get();
                            if (handler != null) {
                                // The message has what 100, arg1 the Alipay type code, arg2 the
                                // result status parsed as an int and obj the status string; a
                                // non-numeric status makes parseInt throw, ending the thread
                                // before anything is sent.
                                Message msg = handler.obtainMessage(
                                        100, PayType.ALIPAY.getType(),
                                        Integer.parseInt(payResult.getResultStatus()),
                                        payResult.getResultStatus());
                                handler.sendMessage(msg);
                            }
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }

    }
}
