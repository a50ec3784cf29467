/*
 * Drives the "my info" tab and the screens it opens through Robolectric against the backend at
 * Server.BASE, using the AppTest helpers (login, start, next, click, type, waitFor, toast, dialog,
 * texts, idle) to move between screens. The password test and the profile test first create their
 * own shop with newUser, which posts straight to the backend through post, so the fixed accounts
 * keep password 123456 and their stored profile. fresh and noNewVersion reset shared state around
 * each test: the image cache directory, the DownloadSharedPreferences singleton, and the
 * weidian.version system property that the version tests set before they expect an update dialog.
 */
package com.talletia.weidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.weidian.activity.*;
import com.talletia.weidian.download.DownloadExcutor;
import com.talletia.weidian.download.DownloadSharedPreferences;
import com.talletia.weidian.image.select.MultiImageSelectorActivity;
import com.talletia.weidian.server.Accounts;
import com.talletia.weidian.server.Server;
import com.talletia.weidian.ui.widget.TitleEditView;
import com.talletia.weidian.util.AESUtil;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.VersionUpdateDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The "my info" tab and what it opens: profile, settings, password, logout, version check, about us, help. */
public class MyInfoTest extends AppTest {

    @Before
    public void fresh() throws Exception {
        // mkdirs returns false without failing when the directory already exists, so this is
        // harmless on a second run.
        new File(Contents.imagepathmemo).mkdirs(); // as the splash screen does
        // Setting the static field to null means the next DownloadSharedPreferences.getInstance
        // call cannot return the object an earlier test left behind.
        Field f = DownloadSharedPreferences.class.getDeclaredField("instance"); // holds the last test's preferences
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void noNewVersion() {
        // Runs after every test, pass or fail, so a version set by one test never reaches the next
        // one; noNewerVersionFromSettingsSaysItIsTheLatest needs the property unset.
        System.clearProperty("weidian.version");
    }

    /** A new shop with password 123456, registered as the register screen does, so a test may change it. */
    static String newUser() throws Exception {
        // The phone is "139" plus a number from 10000000 to 99999998, since Math.random() is below
        // 1. For example, 0.5 gives (int) 44999999.5 = 44999999, so the phone is 13954999999. A
        // random number keeps repeated runs from reusing an existing account.
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999)), key = "YOUR_AES_KEY_16B";
        // Only the part of the captcha reply's Data before the first "|" is kept, and
        // Accounts.captcha is asked for its answer.
        String cap = post("/GraphicVerificationServer/GraphicVerification/GraphicConfirm", "").split("\\|")[0];
        // vcode is the captcha part and its answer joined by "|", Base64-encoded and then
        // URL-encoded.
        post("/SmsServer/SMS/SendSmsCode", "smstype=1&phonenumber=" + enc(AESUtil.Encrypt(phone, "AES_KEY_16_BYTES"))
                + "&vcode=" + enc(Base64.getEncoder().encodeToString((cap + "|" + Accounts.captcha(cap)).getBytes())));
        // The same encrypted value goes into both newPassword and repeatNewPassword, so the two
        // entries always match.
        String pwd = enc(AESUtil.Encrypt("123456", key));
        post("/StoreServer/Store/RegisterStore", "phonenumber=" + enc(AESUtil.Encrypt(phone, key)) + "&newPassword=" + pwd
                + "&repeatNewPassword=" + pwd + "&smscode=" + Accounts.smsCode(phone));
        return phone;
    }

    /**
     * URL encoding keeps characters such as +, / and =, which Base64 values can contain, intact in
     * a form body, where a bare + would be read as a space.
     */
    static String enc(String s) throws Exception { return URLEncoder.encode(s, "UTF-8"); }

    /** Data of a successful reply, as a string. */
    static String post(String path, String form) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send a POST. The body is written and its
        // stream closed before getInputStream sends the request and reads the reply.
        HttpURLConnection c = (HttpURLConnection) new URL(Server.BASE + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) { o.write(form.getBytes("UTF-8")); }
        // getInputStream throws on an HTTP error status, so such a reply fails the test before the
        // JSON is parsed.
        com.alibaba.fastjson.JSONObject r = com.alibaba.fastjson.JSON.parseObject(new String(read(c.getInputStream()), "UTF-8"));
        // A ResultCode other than "1000" fails the test, with the whole reply as the message, so
        // callers only ever get the Data of a success.
        assertEquals(r.toString(), "1000", r.getString("ResultCode"));
        return r.getString("Data");
    }

    static byte[] read(InputStream in) throws Exception {
        // try-with-resources closes the stream even if reading fails. readAllBytes needs Java 9 or
        // later.
        try (InputStream i = in) { return i.readAllBytes(); }
    }

    /** The "my info" tab of the main screen. */
    static View myInfo(MainActivity m) {
        ((FragmentTabHost) m.findViewById(android.R.id.tabhost)).setCurrentTab(3); // Robolectric's TabHost keeps no tab buttons
        // Runs the pending main-looper work so the tab switch's fragment transaction has been
        // applied before the fragment is looked up by its tag.
        idle();
        return m.getSupportFragmentManager().findFragmentByTag(m.getString(R.string.tab_myinfo)).getView();
    }

    static void tap(View root, int id) {
        // performClick returns false when the view has no click listener, so a row that is not
        // wired up fails here. idle then lets the started activity or any posted work run.
        assertTrue(root.findViewById(id).performClick());
        idle();
    }

    /** Hands the result the child screen finished with back to the screen that asked for it. */
    static void back(Activity parent, Activity child) {
        // The result is only final once the child has finished.
        assertTrue(child.isFinishing());
        // receiveResult looks up the request code that the parent used when it started the child's
        // intent, so this works only for children started for a result.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    static String right(Activity a, int id) {
        // The cast throws ClassCastException if the view is not an ArrowItemView.
        return ((com.talletia.weidian.ui.widget.ArrowItemView) a.findViewById(id)).getRightText();
    }

    static String pref(String key) {
        // A key that was never saved, or was removed, reads as null;
        // logoutClearsTheSessionAndOpensTheLoginScreen relies on this.
        return SharedPreferencesUtil.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getStringValue(key);
    }

    static String logo() {
        // The "myshop" preference holds the store as JSON text, and storeLogo is read from it as a
        // URL.
        return com.alibaba.fastjson.JSON.parseObject(pref("myshop")).getString("storeLogo");
    }

    @Test
    public void myInfoTabShowsTheStoreAndOpensItsRows() {
        MainActivity m = login("13800000001", "123456");
        View v = myInfo(m);
        // Polls until the header has filled in from the backend, both the account's phone and the
        // store text.
        waitFor("the store in the header", () -> texts(v).contains("13800000001") && texts(v).contains("店铺"));
        int[] rows = { R.id.rl_myinfo, R.id.arrow_myinfo_order_goods, R.id.arrow_myinfo_order_money, R.id.arrow_myinfo_address,
                R.id.arrow_myinfo_learn, R.id.arrow_myinfo_help, R.id.arrow_myinfo_about, R.id.arrow_myinfo_settings };
        Class<?>[] opens = { ProfileActivity.class, ActMyBuy.class, ActMyPhoneRecharge.class, ManageAddressActivity.class,
                WebActivity.class, HelpsOnlineActivity.class, AboutUsActivity.class, SettingsActivity.class };
        // Each tap starts exactly one activity, and getNextStartedActivity removes it from the
        // queue, so the intent checked at step i is the one row i started.
        for (int i = 0; i < rows.length; i++) {
            tap(v, rows[i]);
            Intent in = shadowOf(m).getNextStartedActivity();
            assertEquals(opens[i].getName(), in.getComponent().getClassName());
            // Only the learn row is checked for a url extra, which must point at the strategy
            // page.
            if (rows[i] == R.id.arrow_myinfo_learn) assertEquals(Server.BASE + "/h5/strategy", in.getStringExtra("url"));
        }
    }

    @Test
    public void profileUploadsThePickedLogoAndSavesNameGenderAndShowsTheLevel() throws Exception {
        // A fresh shop starts with an unset gender and the first level, and changing it leaves the
        // fixed accounts as they are.
        String phone = newUser();
        MainActivity m = login(phone, "123456");
        tap(myInfo(m), R.id.rl_myinfo);
        ProfileActivity p = next(m, ProfileActivity.class);
        waitFor("the master's info", () -> phone.equals(right(p, R.id.arrow_profile_phone)));
        assertEquals("未设置", right(p, R.id.arrow_profile_sex));

        // the logo: a photo picked, cropped, uploaded, then saved as the store's logo
        click(p, R.id.arrow_profile_header);
        Intent pick = shadowOf(p).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(Contents.imagepath, "picked.jpg");
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        // A real 300x300 red JPEG is written under Contents.imagepath, so the picked path names a
        // file that the crop step and the upload can read.
        try (FileOutputStream o = new FileOutputStream(photo)) { b.compress(Bitmap.CompressFormat.JPEG, 90, o); }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // Returns the path under select_result as the picker would. The profile is then expected
        // to start the system crop action on that same file.
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        Intent crop = shadowOf(p).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo.getPath(), crop.getData().getPath());
        // The crop's bitmap comes back in the "data" extra at 150x150. The profile uploads it and
        // stores the returned URL, which the waitFor below detects in the shop preference.
        shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createScaledBitmap(b, 150, 150, false)));
        waitFor("the logo saved", () -> logo().contains("/upload/"));
        String logo = logo();
        byte[] jpeg = read(new URL(logo).openStream());
        // A JPEG file begins with the bytes FF D8. The check asks for those and more than 100
        // bytes, so an empty or error body fails.
        assertTrue(jpeg.length > 100 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        // Only the path from /upload/ onward is compared, so the check does not depend on the host
        // part of the URL.
        assertTrue(post("/StoreServer/StoreMasterInfo/GainMyProfile", "token=" + Contents.TOKEN)
                .contains(logo.substring(logo.lastIndexOf("/upload/"))));

        // the name
        click(p, R.id.arrow_profile_name);
        MasterNameEditActivity n = next(p, MasterNameEditActivity.class);
        type(n, R.id.et_master_name, "王小二");
        click(n, R.id.tv_right_title);
        waitFor("the name saved", n::isFinishing);
        // The name screen finished with a result, which is handed back so the profile updates its
        // row.
        back(p, n);
        assertEquals("王小二", right(p, R.id.arrow_profile_name));
        assertEquals("姓名修改成功", toast());

        // the gender
        click(p, R.id.arrow_profile_sex);
        SexSelectActivity s = next(p, SexSelectActivity.class);
        click(s, R.id.gender_female);
        waitFor("the gender saved", s::isFinishing);
        back(p, s);
        assertEquals("女", right(p, R.id.arrow_profile_sex));

        // what the backend kept, as the profile shows it next time
        ProfileActivity again = start(ProfileActivity.class, null);
        waitFor("the saved profile", () -> "王小二".equals(right(again, R.id.arrow_profile_name)));
        assertEquals("女", right(again, R.id.arrow_profile_sex));

        // the level
        click(again, R.id.arrow_profile_level);
        ShopLevelActivity2_ l = next(again, ShopLevelActivity2_.class);
        String t = texts(l.getWindow().getDecorView());
        // A fresh shop is expected at the first level with the whole 100% still to go.
        assertTrue(t, t.contains("一级店铺") && t.contains("距下一级还差100%"));
    }

    @Test
    public void settingsClearTheCacheAndShowTheFeatureIntroduction() throws Exception {
        // An empty file in the image cache, which the clear-cache row must delete.
        File cached = new File(Contents.imagepathmemo, "cached.jpg");
        new FileOutputStream(cached).close();
        SettingsActivity s = start(SettingsActivity.class, null);
        click(s, R.id.arrow_settings_clear_cache);
        // The check follows the click with no waitFor, so the deletion must finish within the
        // click itself.
        assertFalse(cached.exists());
        assertEquals("清除缓存成功", toast());

        click(s, R.id.arrow_settings_function_intro);
        FunctionIntroActivity f = next(s, FunctionIntroActivity.class);
        TextView time = f.findViewById(R.id.tv_updateTime);
        // The update time is filled in from the backend reply, so the test waits until it has
        // text.
        waitFor("the introduction", () -> time.getText().length() > 0);
        assertEquals("更新时间: 2024-06-01", time.getText().toString());
        // The article body goes into the WebView by loadData, and the shadow keeps the last data
        // loaded.
        assertTrue(shadowOf((WebView) f.findViewById(R.id.tv_content)).getLastLoadData().data.contains("一个应用全搞定"));
    }

    @Test
    public void changedPasswordLogsInAgainAndIsTheOneThatWorks() throws Exception {
        String phone = newUser();
        MainActivity m = login(phone, "123456");
        tap(myInfo(m), R.id.arrow_myinfo_settings);
        SettingsActivity s = next(m, SettingsActivity.class);
        click(s, R.id.arrow_settings_account_safe);
        LoginPwdActivity l = next(s, LoginPwdActivity.class);
        click(l, R.id.arrow_settings_login_pwd);
        ChangePwdActivity c = next(l, ChangePwdActivity.class);
        // A wrong old password is refused by the backend, so the test waits for that toast.
        pwd(c, "123457", "abc12345", "abc12345");
        waitFor("the refusal", () -> "原密码错误".equals(toast()));
        // Repeats that do not match are refused at once with no request, so the toast is read
        // right away.
        pwd(c, "123456", "abc12345", "abc1234");
        assertEquals(c.getString(R.string.RegActivity_two_new_password_dif), toast());
        // The correct entries succeed, and the screen then starts MainActivity, a fresh login with
        // the new password.
        pwd(c, "123456", "abc12345", "abc12345");
        waitFor("the new login", () -> shadowOf(c).peekNextStartedActivity() != null);
        next(c, MainActivity.class);
        assertEquals("abc12345", pref("password"));

        // The new password must log in, and after that the old one must be refused.
        login(phone, "abc12345");
        LoginActivity old = start(LoginActivity.class, null);
        type(old, R.id.edit_login_username, phone);
        type(old, R.id.edit_login_pwd, "123456");
        click(old, R.id.btn_login);
        waitFor("the refusal", () -> "用户名或密码错误".equals(toast()));
    }

    /**
     * Fills the old, new and repeated fields and presses change. Callers check the toast or wait
     * for it themselves, because the backend reply may come later.
     */
    static void pwd(ChangePwdActivity c, String old, String new1, String new2) {
        ((TitleEditView) c.findViewById(R.id.tev_settings_login_pwd_old)).getEditText().setText(old);
        ((TitleEditView) c.findViewById(R.id.tev_settings_login_pwd_new)).getEditText().setText(new1);
        ((TitleEditView) c.findViewById(R.id.tev_settings_login_pwd_new_repeate)).getEditText().setText(new2);
        click(c, R.id.btn_change_pwd);
    }

    @Test
    public void logoutClearsTheSessionAndOpensTheLoginScreen() {
        // Uses the second fixed account, so the logout does not disturb the session other tests
        // expect for 13800000001.
        MainActivity m = login("13800000002", "123456");
        tap(myInfo(m), R.id.arrow_myinfo_settings);
        SettingsActivity s = next(m, SettingsActivity.class);
        click(s, R.id.btn_settings_logout);
        // Logout first asks for confirmation, and only the positive button performs it.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("确定退出登录吗？"));
        dialog().findViewById(R.id.btn_tip_dialog_positive).performClick();
        idle();
        Intent in = shadowOf(s).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), in.getComponent().getClassName());
        // Both the settings and main screens finish, so going back cannot return to a logged-in
        // screen.
        assertTrue(s.isFinishing() && m.isFinishing());
        // The token is emptied and the password and shop are removed, while the username is kept.
        assertEquals("", Contents.TOKEN);
        assertEquals("13800000002", pref("username"));
        assertEquals(null, pref("password"));
        assertEquals(null, pref("myshop"));
    }

    @Test
    public void newerVersionOnStartShowsTheUpdateDialogOnceADay() {
        // With this property set, the check on start is expected to show a VersionUpdateDialog.
        System.setProperty("weidian.version", "2");
        MainActivity m = login("13800000001", "123456");
        // A lambda can only capture effectively final locals, so the found dialog is stored in an
        // array element for use after waitFor.
        Dialog[] up = new Dialog[1]; // the home tab's loading dialogs may come and go after it
        waitFor("the update dialog", () -> (up[0] = ShadowDialog.getShownDialogs().stream()
                .filter(x -> x instanceof VersionUpdateDialog && x.isShowing()).findFirst().orElse(null)) != null);
        Dialog d = up[0];
        assertTrue(texts(d.getWindow().getDecorView()).contains("修复已知问题"));
        d.findViewById(R.id.btn_tip_dialog_negative).performClick();
        assertFalse(d.isShowing());

        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(m);
        // cartCount serves as a marker. The second main screen writes it again after the point
        // where a version check would run, so waitFor knows that point has passed.
        sp.removePreference("cartCount");
        Robolectric.buildActivity(MainActivity.class).setup(); // within the day: no check
        waitFor("the cart count, asked after the check would be", () -> sp.getIntegerValue("cartCount", -1) >= 0);
        // Exactly one update dialog has been shown over both starts, so the second start within
        // the day skipped the check.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof VersionUpdateDialog).count());
    }

    @Test
    public void newerVersionFromSettingsDownloadsTheFileItNames() throws Exception {
        // With version 3 the offered update is 1.3, and its file is downloaded to Contents.apkdir.
        System.setProperty("weidian.version", "3");
        UpdateActivity u = start(UpdateActivity.class, null);
        click(u, R.id.btn_check);
        waitFor("the update dialog", () -> dialog() instanceof VersionUpdateDialog && dialog().isShowing());
        dialog().findViewById(R.id.btn_tip_dialog_positive).performClick();
        assertEquals("已开始下载", toast());
        DownloadSharedPreferences d = DownloadSharedPreferences.getInstance(u);
        waitFor("the download", () -> d.getStringValue("installurl") != null); // written last
        // The stored version and path must name 1.3, and the file's bytes must equal what the
        // server serves at that name.
        assertEquals("1.3", d.getStringValue("downloadedversion"));
        byte[] got = java.nio.file.Files.readAllBytes(new File(d.getStringValue("installurl")).toPath());
        assertEquals(new File(Contents.apkdir, "weidian_1.3.apk").getPath(), d.getStringValue("installurl"));
        assertTrue(java.util.Arrays.equals(read(new URL(Server.BASE + "/mobile/android/weidian_1.3.apk").openStream()), got));
        // Once the download has finished, the executor holds no thread.
        assertFalse(DownloadExcutor.getInstance().hasThread());
    }

    @Test
    public void noNewerVersionFromSettingsSaysItIsTheLatest() {
        // The property is unset, so the check reports the current V1.0 as the latest.
        UpdateActivity u = start(UpdateActivity.class, null);
        click(u, R.id.btn_check);
        waitFor("the answer", () -> dialog() != null && dialog().isShowing());
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("已是最新版本：V1.0"));
    }

    @Test
    public void aboutUsAndHelpArticlesOpenTheirPages() {
        AboutUsActivity a = start(AboutUsActivity.class, null);
        assertEquals("V1.0", ((TextView) a.findViewById(R.id.tv_versionName)).getText().toString());
        click(a, R.id.arrow_myinfo_introduce);
        AboutUsIntroduceActivity i = next(a, AboutUsIntroduceActivity.class);
        assertTrue(texts(i.getWindow().getDecorView()).contains(i.getString(R.string.myinfo_introduce_detail)));
        // The service phone row starts a dial intent whose data is a tel: URI built from the
        // string resource.
        click(a, R.id.arrow_myinfo_service_phone);
        assertEquals("tel:" + a.getString(R.string.myinfo_service_phone), shadowOf(a).getNextStartedActivity().getDataString());

        HelpsOnlineActivity h = start(HelpsOnlineActivity.class, null);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) h.findViewById(R.id.mPullView)).getRefreshableView();
        waitFor("the articles", () -> list.getCount() - list.getHeaderViewsCount() == 3); // those for beginners
        String t = texts(list);
        assertTrue(t, t.contains("新手开店指南") && t.contains("新手如何设置店铺") && !t.contains("如何提现"));
        // Position counts the header views, so this clicks the third article, which must open the
        // help page with id 4.
        list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
        WebActivity w = next(h, WebActivity.class);
        assertEquals(Server.BASE + "/h5/help/4", shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
