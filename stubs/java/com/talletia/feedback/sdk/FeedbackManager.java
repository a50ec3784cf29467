// Stand-in for the maker's feedback SDK (com.talletia.feedback.sdk): no feedback service here;
// the request is only logged.
package com.talletia.feedback.sdk;

import android.content.Context;
import android.util.Log;

public class FeedbackManager {

    public FeedbackManager(Context context) {
    }

    public void feedback(String account) {
        Log.i("FeedbackManager", "feedback " + account);
    }
}
