// Stand-in for the maker's statistics SDK (com.talletia.statistics.sdk): records and sends
// nothing; sendCollectionInfo answers "not sent" to its callback.
package com.talletia.statistics.sdk;

import android.content.Context;

public class ZTEStatistics {

    public interface SendCallback {
        void onSendResult(boolean sent);
    }

    public static void init(Context context) {
    }

    public static void increaseUseTimes() {
    }

    public static void sendCollectionInfo(SendCallback callback) {
        callback.onSendResult(false);
    }
}
