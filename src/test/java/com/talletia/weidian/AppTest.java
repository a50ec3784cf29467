package com.talletia.weidian;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.weidian.server.Server;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the job tests share: the stand-in backend, waiting on the app's background work, and a person's taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() {
        Server.start();
    }

    /** The app keeps some singletons in statics; a new test starts from a fresh application, as a new process would. */
    @Before
    public void resetSingletons() throws Exception {
        Field f = com.talletia.weidian.util.SharedPreferencesUtil.class.getDeclaredField("helper");
        f.setAccessible(true);
        f.set(null, null);
        com.talletia.weidian.util.Contents.TOKEN = "";
    }

    /**
     * Lets replies still on their way reach this test's screens: one that came after the test would lay out its old
     * view while the next test's application is not yet there. The app's tasks run on AsyncTask's pool and on the
     * screens' own pools, whose threads are runnable while they wait on the server. Gives up quietly after about 3 s.
     */
    @After
    public void settle() throws InterruptedException {
        for (int i = 0, quiet = 0; i < 120 && quiet < 4; i++) {
            idle();
            Thread.sleep(25);
            quiet = !tasksRunning() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
        idle();
    }

    private static boolean tasksRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if ((t.getName().startsWith("AsyncTask #") || t.getName().contains("pool-")) && t.getState() == Thread.State.RUNNABLE) return true;
        return false;
    }

    /** Runs the main looper until cond holds, while background tasks talk to the server; fails after about 15 s. */
    public static void waitFor(String what, BooleanSupplier cond) {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("timed out waiting for " + what, cond.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen as a person does and returns the main screen it opens. */
    public static com.talletia.weidian.activity.MainActivity login(String phone, String password) {
        com.talletia.weidian.activity.LoginActivity a = start(com.talletia.weidian.activity.LoginActivity.class, null);
        type(a, R.id.edit_login_username, phone);
        type(a, R.id.edit_login_pwd, password);
        click(a, R.id.btn_login);
        waitFor("the main screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a, com.talletia.weidian.activity.MainActivity.class);
    }

    public static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Shows f in a plain host screen, as an older screen that nothing opens would hold it. */
    public static org.robolectric.android.controller.ActivityController<android.support.v4.app.FragmentActivity> host(android.support.v4.app.Fragment f) {
        org.robolectric.android.controller.ActivityController<android.support.v4.app.FragmentActivity> c =
                Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup();
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        c.get().getSupportFragmentManager().executePendingTransactions();
        f.setUserVisibleHint(true);
        return c;
    }

    /** Starts the activity the given one asked for last, as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from.getClass().getSimpleName(), i != null);
        assertTrue("started " + i.getComponent() + ", not " + expected.getSimpleName(),
                i.getComponent().getClassName().startsWith(expected.getName()));
        return Robolectric.buildActivity((Class<T>) forName(i.getComponent().getClassName()), i).setup().get();
    }

    private static Class<?> forName(String n) {
        try { return Class.forName(n); } catch (ClassNotFoundException e) { throw new RuntimeException(e); }
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("no view " + id + " in " + a.getClass().getSimpleName(), v != null);
        assertTrue("can't click " + a.getResources().getResourceEntryName(id), v.performClick());
        idle();
    }

    /** A screen's private field, where a test reads what a person sees in a picture or waits for a reply. */
    public static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts a person sees under v, one a line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
