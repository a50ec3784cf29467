/*
 * UnionPay channel: pay takes the transaction number from the order and starts the UnionPay SDK's
 * own PayActivity with it. Unlike the Alipay channel, the handler is not used here.
 */
package com.talletia.weidian.pay.unionpay;

import android.app.Activity;
import android.os.Handler;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.talletia.weidian.pay.PayOrder;
import com.talletia.weidian.pay.ZTEPayFactory;

import java.lang.ref.WeakReference;

public class UnionPay extends ZTEPayFactory {

	@Override
	public void pay(Activity activity, WeakReference<Handler> mHandler, PayOrder orderInfo,
			boolean debugMode) throws Exception {
		String tn = orderInfo.getTn();
		// "01"：测试环境，"00"：正式环境
		String serverMode = debugMode ? "01" : "00";
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, serverMode);
	}

}
