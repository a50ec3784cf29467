// Stand-in for JPushInterface of the JPush SDK (cn.jpush.android): no push service and no network
// here; alias and tags are taken as set (code 0), on the main thread. openNotification stands in for
// the service when the user opens a notification: it broadcasts NOTIFICATION_OPENED to the app with
// the message's JSON in the extra "push", as the app's receiver reads it.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static void openNotification(Context context, String push) {
        Intent i = new Intent(ACTION_NOTIFICATION_OPENED).addCategory(context.getPackageName()).putExtra("push", push);
        context.sendBroadcast(i.setPackage(context.getPackageName()), context.getPackageName() + ".permission.JPUSH_MESSAGE");
    }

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
