/*
 * Robolectric tests of the account flows against the seeded test backend: the first-start notice
 * and guide, login failures and success, shop registration with and without an owner profile,
 * password reset by SMS code, the exit prompt, and the loading dialog. The inherited AppTest
 * helpers start activities, type, click, poll with waitFor and follow started activities with
 * next. register and fill drive the register screen, and captcha asks the test backend for the
 * answer to the key the screen fetched.
 */
package com.talletia.weidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.talletia.weidian.activity.*;
import com.talletia.weidian.server.Accounts;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

public class AccountTest extends AppTest {
    /** First start: the data-use notice ("don't remind" ticked), the guide's start button (live 5.5 s after the page), login screen; later starts log in alone. */
    @Test
    public void startShowsNoticeAndGuideThenLogsInWithSavedCredentials() {
        // Marks external storage as mounted before the splash screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SplashActivity s = start(SplashActivity.class, null);
        Dialog d = dialog();
        ((CheckBox) d.findViewById(R.id.cb_checkbox_remind)).setChecked(true);
        // Confirming with don't-remind ticked is what the later starts depend on to skip the
        // notice.
        assertTrue(d.findViewById(R.id.btn_tip_dialog_positive).performClick());
        WebView guide = s.findViewById(R.id.webview_view);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Page completion is simulated by calling the WebView client's onPageFinished directly
        // with the last loaded URL.
        shadowOf(guide).getWebViewClient().onPageFinished(guide, shadowOf(guide).getLastLoadedUrl());
        View go = s.findViewById(R.id.start_btn);
        // The start button does nothing until 5.5 seconds of main-looper time have passed after
        // the page finished.
        assertFalse(go.performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertTrue(go.performClick());
        next(s, LoginActivity.class);

        // If the dialog count is unchanged after the next start, the notice did not show again.
        int shown = ShadowDialog.getShownDialogs().size();
        // A second start with no saved login still goes to the login screen.
        next(start(SplashActivity.class, null), LoginActivity.class);
        assertEquals("the notice again", shown, ShadowDialog.getShownDialogs().size());
        // Logging in saves the credentials that the third start then uses.
        login("13800000001", "123456");
        SplashActivity again = start(SplashActivity.class, null);
        // Auto-login is asynchronous, so the test polls until some activity has been started.
        waitFor("auto-login", () -> shadowOf(again).peekNextStartedActivity() != null);
        next(again, MainActivity.class);
    }

    /** An empty field is refused, a wrong password shows the backend's message, the right one opens the four tabs. */
    @Test
    public void loginRefusesEmptyAndWrongThenOpensTheMainScreen() {
        LoginActivity a = start(LoginActivity.class, null);
        type(a, R.id.edit_login_username, "13800000001");
        // With only the username typed, the empty password is refused by a toast.
        click(a, R.id.btn_login);
        assertEquals(a.getString(R.string.LoginActivity_login_input), toast());
        type(a, R.id.edit_login_pwd, "654321");
        click(a, R.id.btn_login);
        waitFor("the backend's message", () -> "用户名或密码错误".equals(toast()));
        // The wrong password must not start any activity.
        assertNull(shadowOf(a).peekNextStartedActivity());
        MainActivity m = login("13800000001", "123456");
        TabHost tabs = m.findViewById(android.R.id.tabhost);
        // Each of the four tabs must create a fragment tagged with its own label.
        for (int t : new int[] {R.string.tab_home, R.string.tab_shop, R.string.tab_wallet, R.string.tab_myinfo}) {
            tabs.setCurrentTabByTag(m.getString(t));
            idle();
            assertNotNull(m.getSupportFragmentManager().findFragmentByTag(m.getString(t)));
        }
    }

    /** A user whose login has no shop (seed 13800000004) is sent to register one, with his own phone. */
    @Test
    public void loginWithoutShopRegistersHisShop() {
        LoginActivity a = start(LoginActivity.class, null);
        type(a, R.id.edit_login_username, "13800000004");
        type(a, R.id.edit_login_pwd, "123456");
        click(a, R.id.btn_login);
        waitFor("the next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        // The register screen reached after login is filled with the same phone; finishing without
        // a profile leads to the main screen.
        next(fill(next(a, RegisterActivity.class), "13800000004", false), MainActivity.class);
    }

    @Test
    public void registerShopWithoutProfileOpensTheMainScreen() {
        next(register("13911110001", false), MainActivity.class);
    }

    /** After registering: a photo from the album and a nickname, kept by the backend and shown when editing again. */
    @Test
    public void ownerProfileAndPhotosAfterRegistering() throws Exception {
        // next = true makes registration continue to the owner profile screen.
        FillShopperInfoActivity f = next(register("13911110002", true), FillShopperInfoActivity.class);
        GridView grid = f.findViewById(R.id.gv_add_images);
        // Tapping grid item 0 opens a choice dialog, whose first item is chosen.
        grid.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        File pic = File.createTempFile("owner", ".png");
        pic.deleteOnExit();
        // Writes a real 80x80 PNG so the returned path points at a decodable image.
        ImageIO.write(new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "png", pic);
        ArrayList<String> files = new ArrayList<>();
        files.add(pic.getPath());
        // Delivers the picker's result, with the path under the "files" extra, for the activity
        // the screen started.
        shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", files));
        // After upload the grid holds two items, and item 0 is an http URL.
        waitFor("the uploaded photo", () -> grid.getAdapter().getCount() == 2 && grid.getAdapter().getItem(0).toString().startsWith("http"));
        type(f, R.id.et_nickname, "小店主");
        click(f, R.id.btn_confim);
        waitFor("the main screen", () -> shadowOf(f).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());

        // Opening with type "modify" loads the saved profile from the backend.
        FillShopperInfoActivity edit = start(FillShopperInfoActivity.class, new Intent().putExtra("type", "modify"));
        GridView g = edit.findViewById(R.id.gv_add_images);
        waitFor("the saved profile", () -> g.getAdapter().getCount() == 2);
        assertEquals("小店主", ((TextView) edit.findViewById(R.id.et_nickname)).getText().toString());
    }

    /** Captcha, SMS code, new password twice, then the login screen takes the new password. */
    @Test
    public void forgotPasswordResetsItThroughSmsCode() {
        String phone = "13911110003";
        shadowOf(register(phone, false)).clearNextStartedActivities(); // the main screen it opened isn't what we wait for below
        LoginActivity l = start(LoginActivity.class, null);
        click(l, R.id.tv_forget);
        ForgetPwdActivity f = next(l, ForgetPwdActivity.class);
        type(f, R.id.et_phoneNumber, phone);
        type(f, R.id.et_imgcode, captcha(f));
        click(f, R.id.btn_get_verifycode);
        // Waits until the backend holds an SMS code for the phone and the send button is no longer
        // clickable.
        waitFor("the SMS code", () -> Accounts.smsCode(phone) != null && !f.findViewById(R.id.btn_get_verifycode).isClickable());
        type(f, R.id.et_reg_sms, Accounts.smsCode(phone));
        click(f, R.id.btn_reg_next);
        waitFor("the reset screen", () -> shadowOf(f).peekNextStartedActivity() != null);
        ResetPwdActivity r = next(f, ResetPwdActivity.class);
        type(r, R.id.et_pwd_new, "newpass1");
        type(r, R.id.et_pwd_new_retype, "newpass1");
        click(r, R.id.bt_resetPwd);
        waitFor("the login screen", () -> shadowOf(r).peekNextStartedActivity() != null);
        LoginActivity again = next(r, LoginActivity.class);
        type(again, R.id.edit_login_username, phone);
        type(again, R.id.edit_login_pwd, "newpass1");
        click(again, R.id.btn_login);
        waitFor("the main screen", () -> shadowOf(again).peekNextStartedActivity() != null);
        next(again, MainActivity.class);
    }

    /** Back on the main screen asks first; "cancel" stays, "OK" ends the app. */
    @Test
    public void backOnTheMainScreenAsksThenExits() {
        MainActivity m = login("13800000001", "123456");
        m.onBackPressed();
        idle();
        Dialog d = dialog();
        assertTrue(AppTest.texts(d.getWindow().getDecorView()).contains(m.getString(R.string.common_exit_tip)));
        d.findViewById(R.id.btn_tip_dialog_negative).performClick();
        // Cancel must close the dialog and leave the activity running.
        assertFalse(d.isShowing() || m.isFinishing());
        m.onBackPressed();
        dialog().findViewById(R.id.btn_tip_dialog_positive).performClick();
        // OK ends the app by killing its own process, which Robolectric's process shadow records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Registers phone on the register screen opened from the login screen; next: on to the owner's profile. */
    private static RegisterActivity register(String phone, boolean next) {
        LoginActivity l = start(LoginActivity.class, null);
        click(l, R.id.tv_register);
        return fill(next(l, RegisterActivity.class), phone, next);
    }

    /** Fills the register screen r for phone and taps on (next: to the owner's profile), terms refused first. */
    private static RegisterActivity fill(RegisterActivity r, String phone, boolean next) {
        type(r, R.id.edit_phone, phone);
        type(r, R.id.et_set_pwd, "abc12345");
        type(r, R.id.et_imgcode, captcha(r));
        click(r, R.id.btn_get_verifycode);
        waitFor("the SMS code", () -> Accounts.smsCode(phone) != null && !r.findViewById(R.id.btn_get_verifycode).isClickable());
        type(r, R.id.et_reg_sms, Accounts.smsCode(phone));
        // btn_reg_next continues to the owner profile, btn_reg_finish to the main screen.
        int button = next ? R.id.btn_reg_next : R.id.btn_reg_finish;
        click(r, button);
        // The first tap with the terms box unticked must give the read-the-terms toast.
        assertEquals(r.getString(R.string.RegActivity_read_ruler), toast());
        ((CheckBox) r.findViewById(R.id.cb_reg_phone)).setChecked(true);
        click(r, button);
        waitFor("the next screen", () -> shadowOf(r).peekNextStartedActivity() != null);
        return r;
    }

    /** The digits a person reads off the captcha picture that screen a fetched. */
    private static String captcha(Activity a) {
        // A one-element array lets the lambda keep the key it reads.
        String[] key = new String[1];
        // Polls the screen's private photokey field until the captcha fetch has set it.
        waitFor("the captcha", () -> (key[0] = (String) field(a, "photokey")) != null);
        return Accounts.captcha(key[0]);
    }

    /** A loading dialog shown right after another is dismissed, before the main thread runs either, shows and reports its cancel. */
    @Test
    public void loadingDialogShownRightAfterADismissShowsAndReportsItsCancel() {
        LoginActivity a = start(LoginActivity.class, null);
        ArrayList<Integer> got = new ArrayList<>();
        // Records the what of every message the dialog sends to this handler.
        android.os.Handler h = new android.os.Handler(Looper.getMainLooper(), msg -> got.add(msg.what));
        // Show, dismiss and show again with no idle in between, so any main-thread work these
        // calls post runs only at idle().
        com.talletia.weidian.dialog.LoadingDialog.showProgressDialog(a);
        com.talletia.weidian.dialog.LoadingDialog.dismissProgressDialog();
        com.talletia.weidian.dialog.LoadingDialog.showProgressDialog(a, h);
        idle();
        // The second dialog must still be showing once the queued work has run.
        assertTrue(com.talletia.weidian.dialog.LoadingDialog.showing());
        ShadowDialog.getLatestDialog().cancel();
        idle();
        // Cancelling must send exactly one message, with what 155.
        assertEquals(java.util.Arrays.asList(155), got);
    }
}
