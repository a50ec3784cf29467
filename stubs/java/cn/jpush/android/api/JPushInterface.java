// Stand-in for JPushInterface of the JPush SDK (cn.jpush.android): no push service and no network
// here; alias and tags are taken as set (code 0), on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
