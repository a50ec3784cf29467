/*
 * Abstract base for payment channels plus a static factory that maps a PayType to a new
 * implementation on each call. Callers get an Alipay or UnionPay instance from getPay, then call
 * pay with the activity, a weakly held result handler, the order and a debug flag.
 */
package com.talletia.weidian.pay;

import android.app.Activity;
import android.os.Handler;

import com.talletia.weidian.pay.alipay.Alipay;
import com.talletia.weidian.pay.unionpay.UnionPay;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;

/**
 * 控制器核心类，用于接入各种第三方支付
 * 
 */
public abstract class ZTEPayFactory {

  public static ZTEPayFactory getPay(PayType payType) throws Exception {
    ZTEPayFactory pay;
    switch (payType) {
      case ALIPAY:
        pay = new Alipay();
        break;
      case UNIONPAY:
        pay = new UnionPay();
        break;
      default:
        // Any other PayType value fails here; a null payType fails earlier with
        // NullPointerException at the switch.
        throw new InvalidParameterException("invalid payType :" + payType);
    }
    return pay;
  }

  public abstract void pay(Activity activity,WeakReference<Handler> mHandler, PayOrder orderInfo,
      boolean debugMode) throws Exception;

}
