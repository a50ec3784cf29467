/*
 * Tests the wallet tab and each screen it leads to by tapping through them under Robolectric.
 * Results are checked against the totals the wallet shows before and after. Most tests share one
 * seeded account. Tests that need an empty wallet register a fresh phone number over HTTP with
 * newUser, going through the captcha, SMS and register calls in that order. The helpers open
 * screens (open, wallet, walletTab), read their figures (middle, text, rows, money), or write
 * straight into the backend (addRebate). The last tests exercise the older fragment tabs and the
 * rebate list directly.
 */
package com.talletia.weidian;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.activity.*;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.server.Accounts;
import com.talletia.weidian.server.Server;
import com.talletia.weidian.ui.widget.TitleEditView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The wallet tab and what it opens: balance and withdrawal, top-ups, records, bank cards, real name, gems, coupons, phone top-up. */
public class WalletTest extends AppTest {

    /** Logs in and opens the wallet tab, waiting for its figures. */
    static MainActivity wallet(String phone) {
        // Logs in with the same password newUser registers, so fresh users go through here too.
        return walletTab(login(phone, "123456"));
    }

    /**
     * Tab 2 is the one whose total view is awaited. The wait needs both checks, because the view
     * can be absent right after the switch and empty until its figures are set.
     */
    static MainActivity walletTab(MainActivity m) {
        ((TabHost) m.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        waitFor("the wallet", () -> m.findViewById(R.id.tv_total_profit) != null
                && ((TextView) m.findViewById(R.id.tv_total_profit)).getText().length() > 0);
        return m;
    }

    /** Taps the view and starts the screen it asked for, once its background task has answered. */
    static <T extends Activity> T open(Activity a, int id, Class<T> c) {
        click(a, id);
        waitFor(c.getSimpleName(), () -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a, c);
    }

    /**
     * The row under id is a compound view; its value is the tv_middle text inside it.
     */
    static String middle(Activity a, int id) {
        return ((TextView) a.findViewById(id).findViewById(R.id.tv_middle)).getText().toString();
    }

    static void edit(Activity a, int id, String text) {
        ((TitleEditView) a.findViewById(id)).getEditText().setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The list's rows as a person sees them, the header left out, once the background task has filled it. */
    static String rows(Activity a, int id) {
        ListView l = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
        // More than one entry is needed because entry 0 is the header.
        waitFor("the list", () -> l.getAdapter().getCount() > 1);
        StringBuilder b = new StringBuilder();
        // Each row is built fresh with getView and no view to reuse, so rows off screen are read
        // too. Rows end with "--\n", which callers split on.
        for (int i = 1; i < l.getAdapter().getCount(); i++) b.append(texts(l.getAdapter().getView(i, null, l))).append("--\n");
        return b.toString();
    }

    /** Taps "complete" on the result page, which goes back to the main screen, and returns the total its wallet tab shows. */
    static double totalAfter(ActPayResult r) {
        // Composes three steps: tap complete on the result page, switch the main screen that opens
        // to the wallet tab, and read its total.
        return money(text(walletTab(open(r, R.id.tv_right_title, MainActivity.class)), R.id.tv_total_profit));
    }

    static double money(String s) {
        // Keeps only digits and dots: "¥1,234.50" becomes "1234.50", read as 1234.5. A text with
        // no digits leaves an empty string, and parseDouble throws.
        return Double.parseDouble(s.replaceAll("[^0-9.]", ""));
    }

    /** A user of his own, registered with the backend as the register screen does, so his wallet is empty. */
    static String newUser() throws Exception {
        // The captcha reply's Data is split on "|", and its first part is kept as the key.
        String key = JSON.parseObject(post("/GraphicVerificationServer/GraphicVerification/GraphicConfirm")).getString("Data").split("\\|")[0];
        // Gives "137" plus eight digits taken from the microsecond clock. For example,
        // 123456789012345 ns becomes 123456789012 µs, and mod 100000000 that is 56789012, giving
        // 13756789012.
        String phone = String.format("137%08d", System.nanoTime() / 1000 % 100000000);
        // vcode is the Base64 of "key|answer", where the answer is what Accounts.captcha gives for
        // that key.
        post("/SmsServer/SMS/SendSmsCode", "smstype", "1", "phonenumber", phone,
                "vcode", Base64.getEncoder().encodeToString((key + "|" + Accounts.captcha(key)).getBytes(UTF_8)));
        // Registration counts as done only when the reply contains the quoted code 1000. That
        // reply needs the SMS code recorded for the phone by the previous call.
        assertTrue(post("/StoreServer/Store/RegisterStore", "phonenumber", phone, "smscode", Accounts.smsCode(phone),
                "newPassword", "123456", "repeatNewPassword", "123456").contains("\"1000\""));
        return phone;
    }

    private static String post(String path, String... kv) throws Exception {
        // Every body starts with an empty token field. Keys go in as they are, and only values are
        // URL-encoded. kv must have even length, or kv[i + 1] runs past the end.
        StringBuilder b = new StringBuilder("token=");
        for (int i = 0; i < kv.length; i += 2) b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(Server.BASE + path).openConnection();
        // Writing to the output turns the request into a POST. getInputStream throws on an HTTP
        // error status, so a failed call ends the test.
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) { o.write(b.toString().getBytes(UTF_8)); }
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    @Test
    public void overviewAndFinancialProduct() {
        MainActivity m = wallet("13800000001");
        String shown = texts(m.findViewById(R.id.realtabcontent));
        assertTrue(shown, shown.contains("稳盈30天") && shown.contains("已绑定") && shown.contains("已认证"));
        WebActivity w = open(m, R.id.ll_financial, WebActivity.class);
        assertTrue(shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/h5/finance/1"));
    }

    @Test
    public void withdrawToTheBoundCardFreezesTheMoney() {
        MainActivity m = wallet("13800000001");
        FinanceDetailActivity d = open(m, R.id.total_profit, FinanceDetailActivity.class);
        // Both figures are read before the withdrawal, to be compared once the wallet is reopened.
        double available = money(middle(d, R.id.ll_available_money)), frozen = money(middle(d, R.id.ll_disable_money));
        FinanceWithdrawCashActivity w = open(d, R.id.ll_available_money, FinanceWithdrawCashActivity.class);
        // The amount field takes digits only, with no decimal point.
        assertEquals("whole yuan only", android.text.InputType.TYPE_CLASS_NUMBER, ((TextView) w.findViewById(R.id.et_withdraw_money)).getInputType());
        type(w, R.id.et_withdraw_money, "49");
        click(w, R.id.bt_confirm_withdraw_cash);
        assertEquals("提现金额不能少于50元", toast());
        type(w, R.id.et_withdraw_money, "10000000000"); // past what an int holds
        click(w, R.id.bt_confirm_withdraw_cash);
        assertEquals("提现金额超出可用余额", toast());
        type(w, R.id.et_withdraw_money, "50");
        open(w, R.id.bt_confirm_withdraw_cash, WithDrawCashDoneActivity.class);

        // wallet logs in afresh, so the detail screen is reloaded rather than read from the old
        // one.
        d = open(wallet("13800000001"), R.id.total_profit, FinanceDetailActivity.class);
        // The 50 moves from available to frozen; 0.001 allows for double rounding.
        assertEquals(available - 50, money(middle(d, R.id.ll_available_money)), 0.001);
        assertEquals(frozen + 50, money(middle(d, R.id.ll_disable_money)), 0.001);
        DisableMoneyDetailActivity f = open(d, R.id.ll_disable_money, DisableMoneyDetailActivity.class);
        TextView cash = f.findViewById(R.id.tv_cash_money_amount), card = f.findViewById(R.id.tv_shoppingcard_money_amout);
        waitFor("the frozen money", () -> cash.getText().length() > 0);
        // The frozen sum is split into a cash part and a card part, which together must make up
        // the new frozen total.
        assertEquals(frozen + 50, money(cash.getText().toString()) + money(card.getText().toString()), 0.001);
    }

    @Test
    public void withoutCardOrRealNameWithdrawalAsksForThem() {
        FinanceDetailActivity d = open(wallet("13800000002"), R.id.total_profit, FinanceDetailActivity.class);
        // This account has no bound card and no real name, so its withdrawal opens the failure
        // screen, which offers both.
        WithdrawFailActivity f = open(d, R.id.ll_available_money, WithdrawFailActivity.class);
        assertEquals("去绑定银行卡", middle(f, R.id.ll_bank_card));
        assertEquals("去实名认证", middle(f, R.id.ll_auth_person));
        open(f, R.id.ll_bank_card, BindcardListActivity.class);
        open(f, R.id.ll_auth_person, NameAuthActivity.class);
    }

    /** Alipay and UnionPay (its plugin's screen run as the host does, its answer handed back) both end cancelled. */
    @Test
    public void topUpThroughPaymentStaysUnpaid() {
        // Each payment way runs on a fresh login and reads its own starting total.
        for (int way : new int[] {R.id.ll_alipay, R.id.ll_unipay}) {
            MainActivity m = wallet("13800000001");
            double total = money(text(m, R.id.tv_total_profit));
            FinanceChooseTypeActivity c = open(open(m, R.id.total_profit, FinanceDetailActivity.class), R.id.bt_topup_finance, FinanceChooseTypeActivity.class);
            FinanceTopupPayActivity p = open(c, way, FinanceTopupPayActivity.class);
            edit(p, R.id.tev_topup_money, "20");
            ActPayResult r;
            if (way == R.id.ll_unipay) {
                // The plugin's screen is opened as the host would open it. Its result code and
                // intent are handed back to the pay screen, which then opens the result page.
                Activity plugin = open(p, R.id.bt_next, com.unionpay.uppay.PayActivity.class);
                shadowOf(p).receiveResult(plugin.getIntent(), shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
                r = next(p, ActPayResult.class);
            } else {
                r = open(p, R.id.bt_next, ActPayResult.class);
            }
            assertEquals("亲爱的用户，您的操作已取消。", text(r, R.id.title1));
            // A cancelled top-up leaves the total exactly as it was.
            assertEquals(total, totalAfter(r), 0.001);
        }
    }

    @Test
    public void microCardTopUpAddsItsSumToTheBalance() {
        MainActivity m = wallet("13800000002");
        double total = money(text(m, R.id.tv_total_profit));
        FinanceMicroCardActivity c = open(m, R.id.ll_micro_card, FinanceMicroCardActivity.class);
        waitFor("the card money", () -> text(c, R.id.tv_card_money).length() > 0);
        FinanceTopupMircoCardActivity t = open(c, R.id.bt_next, FinanceTopupMircoCardActivity.class);
        edit(t, R.id.tev_card_number, "6600000001");
        edit(t, R.id.tev_card_pwd, "000000");
        click(t, R.id.bt_card_verify);
        // A wrong password is refused, and the same screen is used again with the right one.
        waitFor("the refusal", () -> "卡号或密码错误".equals(toast()));
        edit(t, R.id.tev_card_pwd, "123456");
        FinanceCommitMicroCardActivity k = open(t, R.id.bt_card_verify, FinanceCommitMicroCardActivity.class);
        // The card's value, 50.00, is filled in by the screen, not typed.
        assertEquals("50.00", ((TitleEditView) k.findViewById(R.id.tev_money_number)).getText());
        ActPayResult r = open(k, R.id.bt_commit_microcard, ActPayResult.class);
        assertTrue(text(r, R.id.title1).contains("已充值50.00元"));
        // The total rises by exactly the card's 50.
        assertEquals(total + 50, totalAfter(r), 0.001);
        t = open(c, R.id.bt_next, FinanceTopupMircoCardActivity.class); // a card counts once
        edit(t, R.id.tev_card_number, "6600000001");
        edit(t, R.id.tev_card_pwd, "123456");
        click(t, R.id.bt_card_verify);
        waitFor("the refusal", () -> "该卡已充值使用".equals(toast()));
    }

    @Test
    public void recordsAndOneRecordsDetail() {
        FinanceRecordsActivity r = open(wallet("13800000001"), R.id.tv_detail, FinanceRecordsActivity.class);
        // Split on "\n", the first row's lines are first[0] to first[3].
        String[] first = rows(r, R.id.lv_finance_records).split("\n"); // title, time, amount, balance after
        ListView l = ((PullToRefreshListView) r.findViewById(R.id.lv_finance_records)).getRefreshableView();
        // Position 1 is the first record, just below the header.
        l.performItemClick(l.getAdapter().getView(1, null, l), 1, 1);
        FinanceRecordDetailActivity d = next(r, FinanceRecordDetailActivity.class);
        assertEquals("¥" + first[2], middle(d, R.id.aiv_item_amount));
        // The balance line's label is cut off so only the figure is compared.
        assertEquals("¥" + first[3].replace("余额：", ""), middle(d, R.id.aiv_balance));
    }

    @Test
    public void bindCardWithBankNumberAndRegion() throws Exception {
        // A fresh user has no card, so the wallet must start at unbound.
        String phone = newUser();
        MainActivity m = wallet(phone);
        assertEquals("未绑定", middle(m, R.id.ll_bank_card));
        BindcardListActivity l = open(m, R.id.ll_bank_card, BindcardListActivity.class);
        BindcardActivity b = open(l, R.id.tv_right_title, BindcardActivity.class);
        edit(b, R.id.tev_bankcard_account, "张三");
        edit(b, R.id.tev_bankcard_number, "6222020000000005678");
        ((Spinner) b.findViewById(R.id.tev_bankcard_start).findViewById(R.id.spinner_content)).setSelection(2);
        edit(b, R.id.tev_bankcard_branch, "北京分行");
        click(b, R.id.btn_commit);
        // Without a region the form is refused, before any dialog has been opened.
        assertEquals(b.getString(R.string.bankcard_address_null), toast());
        // The region field opens its picker on a touch down, so a motion event is dispatched
        // instead of a click.
        b.findViewById(R.id.tev_bankcard_address).findViewById(R.id.et_content).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Dialog a = dialog();
        // Position 1 is set on province, city and county in that order, with idle after each. The
        // field then reads the three names joined by spaces.
        for (int id : new int[] {R.id.sp_province, R.id.sp_city, R.id.sp_county}) {
            ((Spinner) a.findViewById(id)).setSelection(1);
            idle();
        }
        a.findViewById(R.id.btn_ok).performClick();
        assertEquals("北京市 北京市 东城区", ((TitleEditView) b.findViewById(R.id.tev_bankcard_address)).getText());
        BindcardDoneActivity d = open(b, R.id.btn_commit, BindcardDoneActivity.class);
        click(d, R.id.tv_right_title);

        m = wallet(phone);
        assertEquals("已绑定", middle(m, R.id.ll_bank_card));
        String cards = rows(open(m, R.id.ll_bank_card, BindcardListActivity.class), R.id.lv_pull);
        assertTrue(cards, cards.contains("中国银行") && cards.contains("6222020000000005678"));
    }

    @Test
    public void realNameWithIdPhotos() throws Exception {
        String phone = newUser();
        NameAuthActivity n = open(wallet(phone), R.id.ll_auth_person, NameAuthActivity.class);
        edit(n, R.id.tev_name, "张三");
        // This number has 16 characters and is refused after the photos; the one typed later has
        // 18, ending in X, and passes.
        edit(n, R.id.tev_idnum, "1101011990010112");
        File f = File.createTempFile("idcard", ".png");
        // An 8 × 8 PNG in a temp file serves as the picked photo for both sides.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
        for (int id : new int[] {R.id.ib_front, R.id.ib_back}) {
            click(n, id);
            Intent pick = shadowOf(n).getNextStartedActivity(); // the photo picker
            // The picker's answer is RESULT_OK with a "select_result" list holding just the file's
            // path.
            shadowOf(n).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<>(List.of(f.getPath()))));
            String slot = id == R.id.ib_front ? "idCorrectsidePicture" : "idOppositePicture"; // the photo's uploaded path
            // The activity's field for that side stays empty until the upload has answered.
            waitFor("the upload", () -> !field(n, slot).toString().isEmpty());
        }
        click(n, R.id.btn_commit);
        waitFor("the refusal", () -> "身份证号码不正确".equals(toast()));
        edit(n, R.id.tev_idnum, "11010119900101123X");
        open(n, R.id.btn_commit, NameAuthDoneActivity.class);
        assertEquals("已认证", middle(wallet(phone), R.id.ll_auth_person));
    }

    @Test
    public void diamondsAndTheirRecords() {
        MainActivity m = wallet("13800000001");
        // The unit suffix is dropped so the count compares with the diamond screen's bare number.
        String gems = middle(m, R.id.ll_my_diamond).replace("个", "");
        FinanceDiamond2Activity d = open(m, R.id.ll_my_diamond, FinanceDiamond2Activity.class);
        assertEquals(gems, text(d, R.id.tv_num));
        // Only the first row, up to its "--\n", is checked: its balance must equal the current
        // count.
        String latest = rows(d, R.id.lv_diamond_record).split("--\n")[0];
        assertTrue(latest, latest.endsWith("余额：" + gems + "\n"));
        assertTrue(rows(open(d, R.id.tv_more, FinanceDiamondRecordActivity.class), R.id.lv_diamond_record).contains("余额：" + gems));
    }

    @Test
    public void couponsNotReceivedAndUnusedAlsoOnTheSecondVisit() {
        MainActivity m = wallet("13800000001");
        // Two visits, because the lists must hold the same split on a second opening. The first
        // tab shows one coupon and the second tab the other, never both.
        for (int visit = 0; visit < 2; visit++) {
            CouponActivity c = open(m, R.id.ll_sales_card, CouponActivity.class);
            String shown = rows(c, R.id.lv_pull);
            assertTrue(shown, shown.contains("服装类商品可用") && !shown.contains("全场满100元可用"));
            ((TabHost) c.findViewById(android.R.id.tabhost)).setCurrentTab(1);
            idle();
            shown = rows(c, R.id.lv_pull);
            assertTrue(shown, shown.contains("全场满100元可用") && !shown.contains("服装类商品可用"));
        }
        CouponActivity c = open(m, R.id.ll_sales_card, CouponActivity.class); // "领取" moves it to the other tab
        for (int tab : new int[] {1, 0}) { // both lists shown once before
            ((TabHost) c.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
            idle();
            rows(c, R.id.lv_pull);
        }
        ListView l = ((PullToRefreshListView) c.findViewById(R.id.lv_pull)).getRefreshableView();
        // Row 1 is the first coupon. performClick returns true only when a click listener ran.
        assertTrue(l.getAdapter().getView(1, null, l).findViewById(R.id.tv_get).performClick());
        waitFor("the coupon received", () -> org.robolectric.shadows.ShadowToast.showedToast("领取成功") && !LoadingDialog.isShowing());
        CouponActivity again = open(m, R.id.ll_sales_card, CouponActivity.class);
        waitFor("the list", () -> !LoadingDialog.isShowing());
        // A count of 1 leaves only the header, so the received coupon has left the first tab.
        assertEquals("none left to receive", 1, ((PullToRefreshListView) again.findViewById(R.id.lv_pull)).getRefreshableView().getAdapter().getCount());
        // Both the screen used for receiving and a new one must list the coupon as unused.
        for (CouponActivity v : new CouponActivity[] {c, again}) {
            ((TabHost) v.findViewById(android.R.id.tabhost)).setCurrentTab(1);
            idle();
            waitFor("it among the unused", () -> rows(v, R.id.lv_pull).contains("服装类商品可用"));
        }
    }

    /** The phone book: one contact, 张三 with 139 0000 1111. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Column names are the raw values behind the contacts columns the app reads.
            MatrixCursor c = new MatrixCursor(new String[] {"display_name", "data1", "sort_key", "_id", "contact_id"});
            if (!uri.getPath().contains("/filter/") || uri.getLastPathSegment().endsWith("13900001111"))
                c.addRow(new Object[] {"张三", "139 0000 1111", "ZHANG 张 SAN 三", 1, 1});
            return c;
        }
    }

    @Test
    public void phoneTopUpForAContactPaidFromTheBalance() {
        // Registered under the contacts authority, the provider answers the app's contact queries
        // for this test.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity m = wallet("13800000001");
        double total = money(text(m, R.id.tv_total_profit));
        ActRecharge a = open(m, R.id.ll_topup_phone, ActRecharge.class);
        waitFor("the price", () -> text(a, R.id.tv_area).length() > 0);
        assertEquals("当前用户 ( 中国移动 )", text(a, R.id.tv_area));
        AutoCompleteTextView phone = a.findViewById(R.id.phone_edit);
        shadowOf(a).setCurrentFocus(phone); // the person types into the number field
        phone.setText("139");
        // The first suggestion for the typed prefix is the contact, and tapping its number fills
        // the field.
        phone.getAdapter().getView(0, null, new FrameLayout(a)).findViewById(R.id.phone).performClick();
        waitFor("the contact's price", () -> text(a, R.id.tv_area).equals("张三 ( 中国移动 )"));
        ((ViewGroup) a.findViewById(R.id.calling)).getChildAt(1).performClick();
        waitFor("the price of 20", () -> text(a, R.id.recharge_txt).equals("应付：¥19.90"));
        ActPayConfirm p = open(a, R.id.btn_recharge, ActPayConfirm.class);
        // The confirm screen leaves nothing more to pay, and the total then falls by 19.90, so the
        // top-up is paid from the balance.
        assertEquals("实付：¥ 0.00", text(p, R.id.recharge_txt));
        ActPayResult r = open(p, R.id.btn_recharge, ActPayResult.class);
        assertTrue(text(r, R.id.title1).contains("13900001111的手机号充值20.00元"));
        assertEquals(total - 19.9, totalAfter(r), 0.001);
    }

    @Test
    public void phoneTopUpRefusesANumberEditedAfterItsPrice() {
        ActRecharge a = open(wallet("13800000001"), R.id.ll_topup_phone, ActRecharge.class);
        waitFor("the price", () -> text(a, R.id.tv_area).length() > 0);
        type(a, R.id.phone_edit, "138 0000 000"); // the last digit deleted
        click(a, R.id.btn_recharge);
        // No screen may be started for the edited number, which is now one digit short.
        assertNull("no order for the old number", shadowOf(a).getNextStartedActivity());
        assertEquals("请输入正确电话号码！", toast());
    }

    @Test
    public void bindingABankAccountKeepsTheSavedRegionAndBankAndRefusesABadNumber() throws Exception {
        // The finally block clears the property so later tests get the default spinner behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the spinner tells its pick with the picked row, as a device does
        try {
            login(newUser(), "123456");
            // The account is bound through the backend first, so the screen opens with a saved
            // account and region to keep.
            OrdersTest.call("/StoreServer/Store/Bandbankaccount", "realname", "张三", "bankaccount", "6222020000000005678",
                    "bankname", "中国银行", "province", "广东省", "city", "深圳市", "area", "南山区");
            ActBindingBankCard b = start(ActBindingBankCard.class, null);
            waitFor("the saved account", () -> text(b, R.id.bank_num).length() > 0);
            String card = text(b, R.id.bank_num);
            type(b, R.id.add_name, "张三");
            for (String bad : new String[] {"6222020000000005679", "6222 0200"}) { // a wrong check digit, not digits
                type(b, R.id.bank_num, bad);
                type(b, R.id.bank_nums, bad);
                click(b, R.id.submit_btn);
                assertEquals("卡号有误", toast());
            }
            // The saved number, read back from the screen, passes where both bad ones failed.
            type(b, R.id.bank_num, card);
            type(b, R.id.bank_nums, card);
            click(b, R.id.submit_btn);
            // The screen finishing is the sign that the binding went through.
            waitFor("the binding", b::isFinishing);
            com.alibaba.fastjson.JSONObject d = OrdersTest.call("/StoreServer/Store/MyProfit").getJSONObject("Data");
            // The stored province and bank must still be the ones saved before, not values taken
            // from the form's spinners.
            assertEquals("广东省", d.getString("bank_province"));
            assertEquals("中国银行", d.getString("bankname"));
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** Hosts an older wallet or sales tab, shown, with the given sales stored and no profit yet. */
    static android.support.v4.app.FragmentActivity showOldTab(android.support.v4.app.Fragment f, String sales) {
        // sales_json is set to the given value, and profit_json is cleared so the tab has to load
        // the profit itself.
        com.talletia.weidian.util.SharedPreferencesUtil p = com.talletia.weidian.util.SharedPreferencesUtil.getInstance(login("13800000001", "123456"));
        p.putStringValue("sales_json", sales);
        p.putStringValue("profit_json", null);
        return host(f).get();
    }

    /** The older wallet and sales tabs load the profit before any sales are stored, or with a rate that is no number. */
    @Test
    public void oldWalletAndSalesTabsLoadTheProfitWithNoStoredSalesOrAnEmptyRate() {
        // A sales record whose rate is an empty string rather than a number.
        String empty = "{\"myorderrate\":\"\",\"myOrder\":\"0\",\"storesNumber\":\"1\"}";
        for (String sales : new String[] {null, empty})
            for (android.support.v4.app.Fragment f : new android.support.v4.app.Fragment[] {new MySalesFragment(), new MyWalletFragment()}) {
                android.support.v4.app.FragmentActivity h = showOldTab(f, sales);
                // The profit counts as loaded once the tab has stored profit_json.
                waitFor("the profit of " + f.getClass().getSimpleName(), () -> com.talletia.weidian.util.SharedPreferencesUtil.getInstance(h).getStringValue("profit_json") != null);
            }
        // SaleActivity is opened too, with the same empty-rate record in its intent.
        start(SaleActivity.class, new Intent().putExtra("sales_json", empty)); // as the shop tab opens it
    }

    /** An older wallet or sales tab that goes while its profit loads drops the request, whose reply would find it detached. */
    @Test
    public void oldWalletAndSalesTabsGoneWhileLoadingDropTheirRequest() {
        for (android.support.v4.app.Fragment f : new android.support.v4.app.Fragment[] {new MySalesFragment(), new MyWalletFragment()}) {
            android.support.v4.app.FragmentActivity h = showOldTab(f, null);
            // The task is taken while the load is still running, before the fragment goes.
            android.os.AsyncTask<?, ?, ?> t = (android.os.AsyncTask<?, ?, ?>) field(f, "myProfitAsyncTask");
            h.getSupportFragmentManager().beginTransaction().remove(f).commit();
            // executePendingTransactions makes the removal happen now, so the task must already be
            // cancelled at the check.
            h.getSupportFragmentManager().executePendingTransactions();
            assertTrue(f.getClass().getSimpleName(), t.isCancelled());
        }
    }

    /** A sales rebate of 1.00 for phone's order no, in the backend's records. */
    static void addRebate(String phone, String no, String day, String status) {
        // Each record is worth 1.00 at noon of day. status is stored as a string, and the last
        // test treats "1" as paid and "2" as refused.
        com.talletia.weidian.server.Db.table("profits").add(JSON.parseObject("{\"user\":\"" + phone + "\",\"orderNo\":\"" + no + "\",\"profit\":\"1.00\","
                + "\"description\":\"返利\",\"time\":\"" + day + " 12:00:00\",\"status\":\"" + status + "\",\"kind\":\"sales\"}"));
    }

    @Test
    public void rebateDetailTakesAPullAndAFailedFirstLoadCanBePulledAgain() throws Exception {
        RebateDetailActivity out = start(RebateDetailActivity.class, new Intent().putExtra("cur_month", "")); // not logged in
        waitFor("the refusal", () -> "登录已失效，请重新登录".equals(toast()));
        // Even after the refusal the list has an adapter, so a later pull can fill it.
        assertTrue(((PullToRefreshListView) out.findViewById(R.id.ll_pullview)).getRefreshableView().getAdapter() != null);

        String phone = newUser();
        login(phone, "123456");
        RebateDetailActivity d = start(RebateDetailActivity.class, new Intent().putExtra("cur_month", ""));
        PullToRefreshListView pull = (PullToRefreshListView) d.findViewById(R.id.ll_pullview);
        ListView l = pull.getRefreshableView();
        waitFor("the empty list", () -> l.getAdapter() != null);
        // n is the count before any record is added, so every later count is compared against it.
        int n = l.getAdapter().getCount();
        // The record goes straight into the backend's table, so only the pull can bring it in,
        // raising the count by exactly one.
        addRebate(phone, "D1001", "2026-12-01", "1");
        pull.setRefreshing();
        waitFor("the new record", () -> l.getAdapter().getCount() == n + 1);
        assertEquals(n + 1, l.getCount());

        // a refused record is red; a row view it leaves for another record shows that one plainly
        addRebate(phone, "D1002", "2026-12-02", "2");
        pull.setRefreshing();
        waitFor("the refused record", () -> l.getAdapter().getCount() == n + 2);
        int refused = -1, paid = -1;
        // Items are matched by the status in their JSON. Items that are not strings are passed
        // over.
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Object o = l.getAdapter().getItem(i);
            String status = o instanceof String ? JSON.parseObject((String) o).getString("status") : null;
            if ("2".equals(status)) refused = i;
            if ("1".equals(status)) paid = i;
        }
        android.view.View row = l.getAdapter().getView(refused, null, l);
        assertEquals(android.graphics.Color.RED, ((TextView) row.findViewById(R.id.tv_status)).getCurrentTextColor());
        // The refused row is passed back as the view to reuse. Both status and money must lose the
        // red it left.
        row = l.getAdapter().getView(paid, row, l);
        assertNotEquals(android.graphics.Color.RED, ((TextView) row.findViewById(R.id.tv_status)).getCurrentTextColor());
        assertNotEquals(android.graphics.Color.RED, ((TextView) row.findViewById(R.id.tv_money)).getCurrentTextColor());
    }
}
