/*
 * Statistics send callback that only logs, at info level, whether the send succeeded.
 */
package com.talletia.weidian.util;

import android.util.Log;

import com.talletia.statistics.sdk.ZTEStatistics;

/**
 * 统计信息发送结果的回调（FirstPageActivity），只记录日志。
 */
public class SendResult implements ZTEStatistics.SendCallback {

    @Override
    public void onSendResult(boolean sent) {
        Log.i("SendResult", "statistics sent: " + sent);
    }
}
