// Stand-in for UPQuerySEPayInfoCallback of the UnionPay SDK (com.unionpay): the answer to a query
// for phone (secure element) payment.
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {
    void onResult(String seName, String seType, int cardNumbers, Bundle reserved);

    void onError(String seName, String seType, String errorCode, String errorDesc);
}
