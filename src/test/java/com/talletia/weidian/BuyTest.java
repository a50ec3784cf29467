/*
 * Drives purchases end to end through the app's real screens against the server that AppTest
 * starts: the spec dialog, the cart, the order and pay screens, activity goods and group buying.
 * The static helpers build on each other: tap and pick act on views a person can see, choose opens
 * a product's spec dialog and confirms it, and cartWith and buyNow use choose to reach the cart or
 * the order screen. Each test logs in first, and some share one account's cart, so a test avoids
 * leaving rows that another one counts.
 */
package com.talletia.weidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talletia.weidian.activity.ConfirmOrderActivity;
import com.talletia.weidian.activity.ConfirmPayActivity;
import com.talletia.weidian.activity.GoodsDetailActivity;
import com.talletia.weidian.activity.MainActivity;
import com.talletia.weidian.activity.ShoppingCart;
import com.talletia.weidian.util.SharedPreferencesUtil;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BuyTest extends AppTest {

    /** Taps a view a person can see. */
    static void tap(View v) {
        // isShown is false if the view or any ancestor is hidden or detached, and && then skips
        // the click, so a view a person could not reach fails the test.
        assertTrue("can't tap", v.isShown() && v.performClick());
        // Runs the work the click posted to the main looper before the caller checks anything.
        idle();
    }

    static void tap(Dialog d, int id) { tap(d.findViewById(id)); }

    static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    /**
     * Reads the app's own string resources, so the assertions follow its messages rather than
     * copies of them.
     */
    static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    /** Picks choice i of a spec grid in the spec dialog. */
    static void pick(Dialog d, int section, int i) {
        // Each spec section (vc_1, vc_2, vc_3) holds its own grid with the same id, so the lookup
        // is scoped to the section first.
        AdapterView<?> g = d.findViewById(section).findViewById(R.id.gv_goodinfo);
        // A null view is allowed here: the grid's item-click listener gets position i and id i, as
        // a tap on that cell would give.
        g.performItemClick(null, i, i);
        idle();
    }

    /** The list row (a direct child of a list) that shows text. */
    static View row(View v, String text) {
        // Depth-first; at an AdapterView only its direct children are checked, so a nested view is
        // never returned in place of its row, and only rows that are laid out can be found.
        if (v instanceof AdapterView) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (texts(((ViewGroup) v).getChildAt(i)).contains(text)) return ((ViewGroup) v).getChildAt(i);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = row(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    static String screen(Activity a) { return texts(a.getWindow().getDecorView()); }

    /**
     * Only the latest dialog counts; an older one still showing the text does not.
     */
    static boolean dialogShows(String s) { return dialog() != null && dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains(s); }

    /** Opens the product, chooses the given specs in the spec dialog of the button and confirms it. */
    static Dialog choose(GoodsDetailActivity d, int button, int... picks) {
        tap(d.findViewById(button));
        Dialog c = dialog();
        // The picks go to the sections in order: the first to vc_1, the second to vc_2, the third
        // to vc_3; a fourth would overflow the array. With no picks the dialog is confirmed with
        // what it already holds.
        for (int i = 0; i < picks.length; i++) pick(c, new int[] {R.id.vc_1, R.id.vc_2, R.id.vc_3}[i], picks[i]);
        tap(c, R.id.btn_ok);
        return c;
    }

    /** The cart with product id in it (and no other row chosen), opened from the product's cart icon. */
    static ShoppingCart cartWith(String id, String name) {
        // choose is called with no picks, so this only works for products whose dialog accepts its
        // defaults; otherwise the toast waited for below never comes.
        GoodsDetailActivity d = ProductTest.detail(id);
        choose(d, R.id.btn_cart);
        waitFor("the cart add", () -> "已加入购物车".equals(toast()));
        click(d, R.id.iv_good_cart);
        ShoppingCart c = next(d, ShoppingCart.class);
        waitFor("the cart", () -> row(c.getWindow().getDecorView(), name) != null);
        ((CheckBox) c.findViewById(R.id.chChoise)).setChecked(false);
        idle();
        ((CheckBox) row(c.getWindow().getDecorView(), name).findViewById(R.id.cb_select)).setChecked(true);
        return c;
    }

    @Test
    public void specDialogFillsTheCartWhoseCountTheMainScreenKeeps() {
        login("13800000001", "123456");
        GoodsDetailActivity d = ProductTest.detail("7");
        click(d, R.id.btn_cart);
        Dialog c = dialog();
        // Confirming before any spec is picked must be refused with the no-good message.
        tap(c, R.id.btn_ok);
        assertEquals(str(R.string.ChooseInfoDialog_no_good), toast());
        pick(c, R.id.vc_1, 1);
        pick(c, R.id.vc_2, 1);
        // The second choice in both sections gives a price of 89.00.
        assertEquals("¥89.00", text(c, R.id.tv_price));
        ((TextView) c.findViewById(R.id.et_num)).setText("999");
        // 999 is above the stock, so the field must fall back to the stock count: the digits of
        // the stock label.
        assertEquals(text(c, R.id.tv_storecount).replaceAll("\\D", ""), text(c, R.id.et_num));
        ((TextView) c.findViewById(R.id.et_num)).setText("");
        tap(c, R.id.btn_ok);
        // An empty quantity is refused as less than one.
        assertEquals(str(R.string.ChooseInfoDialog_smaller_than_one), toast());
        ((TextView) c.findViewById(R.id.et_num)).setText("1");
        // 1 plus one tap of add puts 2 in the cart.
        tap(c, R.id.ib_add);
        tap(c, R.id.btn_ok);
        waitFor("the cart add", () -> "已加入购物车".equals(toast()));
        click(d, R.id.iv_good_cart);
        ShoppingCart cart = next(d, ShoppingCart.class);
        waitFor("the cart", () -> row(cart.getWindow().getDecorView(), "格子衬衫") != null);
        // The row's add button is only shown after this title button is pressed; tap would fail on
        // it otherwise.
        click(cart, R.id.tv_right_title);
        tap(row(cart.getWindow().getDecorView(), "格子衬衫").findViewById(R.id.ib_add));
        // 2 from the dialog plus one more from the row.
        waitFor("3 of them", () -> texts(row(cart.getWindow().getDecorView(), "格子衬衫")).contains("3"));
        MainActivity m = start(MainActivity.class, null);
        // A new main screen is started to read the count it keeps in shared preferences; at least
        // 3, since the cart may hold other rows.
        waitFor("the cart count", () -> SharedPreferencesUtil.getInstance(m).getIntegerValue("cartCount", 0) >= 3);
        ((CheckBox) cart.findViewById(R.id.chChoise)).setChecked(true);
        click(cart, R.id.btn_pay_del);
        waitFor("the cart emptied", () -> cart.findViewById(R.id.ll_null_product).getVisibility() == View.VISIBLE);
        MainActivity m2 = start(MainActivity.class, null);
        // The default of -1 keeps a missing key from passing as 0.
        waitFor("no cart count", () -> SharedPreferencesUtil.getInstance(m2).getIntegerValue("cartCount", -1) == 0);
    }

    @Test
    public void checkoutMakesAnOrderThePayStandInsLeaveUnpaid() {
        login("13800000001", "123456");
        ShoppingCart cart = cartWith("11", "牛肉干");
        click(cart, R.id.btn_pay_bill);
        ConfirmOrderActivity o = next(cart, ConfirmOrderActivity.class);
        waitFor("the address", () -> screen(o).contains("科技园路6号"));
        assertTrue(screen(o).contains("应付:¥35.00"));
        click(o, R.id.btn_pay_bill);
        waitFor("the order", () -> shadowOf(o).peekNextStartedActivity() != null);
        CountDownLatch slow = new CountDownLatch(1); // a slow line: the app's tasks run one at a time and wait for it
        // The task sits on AsyncTask's serial executor until the latch opens, so the pay screen's
        // requests queue behind it and the pay tap lands before any reply.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { slow.await(); } catch (InterruptedException e) { } });
        ConfirmPayActivity p = next(o, ConfirmPayActivity.class);
        assertTrue(screen(p).contains("还需支付: ¥35.00"));
        click(p, R.id.btn_pay_bill); // at once: the pay screen's promotion reply, which comes first, must not cancel it
        slow.countDown();
        // The UnionPay choice starts the plugin's activity for a result; the test builds that
        // activity from the same intent and hands its result back, as the platform does on return.
        waitFor("the UnionPay plugin", () -> shadowOf(p).peekNextStartedActivityForResult().intent.getComponent().getClassName().endsWith("uppay.PayActivity"));
        Intent i = shadowOf(p).getNextStartedActivityForResult().intent;
        Activity up = org.robolectric.Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, i).setup().get();
        shadowOf(p).receiveResult(i, shadowOf(up).getResultCode(), shadowOf(up).getResultIntent());
        waitFor("the pay result", () -> dialogShows(str(R.string.Pay_Cancel)));
        tap(dialog(), R.id.btn_tip_dialog_positive);
        // Switching to Alipay and paying again must end in the failure message.
        click(p, R.id.ll_alipay);
        click(p, R.id.btn_pay_bill);
        waitFor("the Alipay result", () -> dialogShows(str(R.string.Pay_Fail)));
        tap(dialog(), R.id.btn_tip_dialog_positive);
        // Leaving the pay screen asks for confirmation; confirming opens the buyer's order list,
        // which must still list the product.
        p.onBackPressed();
        tap(dialog(), R.id.btn_tip_dialog_positive);
        com.talletia.weidian.activity.ActMyBuy b = next(p, com.talletia.weidian.activity.ActMyBuy.class);
        waitFor("the unpaid order", () -> screen(b).contains("牛肉干"));
    }

    @Test
    public void emptiedQuantityDialogInTheCartStillCancels() {
        login("13800000001", "123456");
        ShoppingCart cart = cartWith("4", "坚果礼盒"); // the checkout test counts on a single 牛肉干 in the cart
        click(cart, R.id.tv_right_title);
        // Tapping the quantity field of a row opens a quantity dialog; clearing it must not keep
        // cancel from closing it.
        tap(row(cart.getWindow().getDecorView(), "坚果礼盒").findViewById(R.id.et_num));
        Dialog n = dialog();
        ((TextView) n.findViewById(R.id.et_num)).setText("");
        tap(n, R.id.btn_negative);
        assertFalse(n.isShowing());
    }

    /** Opens the spec dialog of buy-now on the product and goes on to the order screen, scrolled to its end. */
    static ConfirmOrderActivity buyNow(String id, int... picks) {
        GoodsDetailActivity d = ProductTest.detail(id);
        choose(d, R.id.btn_normal_buy, picks);
        ConfirmOrderActivity o = next(d, ConfirmOrderActivity.class);
        android.widget.ListView l = ((com.handmark.pulltorefresh.library.PullToRefreshListView) o.findViewById(R.id.pull_confirm_order)).getRefreshableView();
        // Scrolling to the last entry lays out the deduction rows at the end of the list, so their
        // text can be waited for.
        l.setSelection(l.getCount() - 1);
        waitFor("the deductions", () -> screen(o).contains("账户余额可付"));
        return o;
    }

    static void paidInFull(ConfirmOrderActivity o) {
        // Both the card message and the pay success message must be in the same dialog.
        waitFor("the paid order", () -> dialogShows(str(R.string.card_pay_success)));
        assertTrue(dialogShows(str(R.string.Pay_Success)));
        tap(dialog(), R.id.btn_tip_dialog_positive);
        // Confirming the dialog finishes the order screen.
        assertTrue(o.isFinishing());
    }

    @Test
    public void balanceThatCoversTheOrderPaysIt() {
        login("13800000001", "123456");
        ConfirmOrderActivity o = buyNow("4");
        // Using the account balance brings the amount due down to 0.00.
        tap(o.findViewById(R.id.cb_finance));
        assertTrue(screen(o).contains("应付:¥0.00"));
        click(o, R.id.btn_pay_bill);
        ((android.app.AlertDialog) dialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        paidInFull(o);
        com.talletia.weidian.activity.ActMyBuy b = next(o, com.talletia.weidian.activity.ActMyBuy.class);
        waitFor("the paid order", () -> screen(b).contains("坚果礼盒"));
    }

    @Test
    public void shoppingCardPaysTheOrder() {
        login("13800000001", "123456");
        ConfirmOrderActivity o = buyNow("2");
        click(o, R.id.ll_add_card);
        // next takes the intent off the queue, so it is peeked first and kept to hand the card
        // screen's result back below.
        Intent i = shadowOf(o).peekNextStartedActivity();
        com.talletia.weidian.activity.CardActivity c = next(o, com.talletia.weidian.activity.CardActivity.class);
        waitFor("the card list", () -> !com.talletia.weidian.dialog.LoadingDialog.isShowing()); // its reply would cancel the binding
        click(c, R.id.ll_card);
        type(c, R.id.et_number, "8800000003");
        type(c, R.id.et_pwd, "111111");
        // Binds a new card with its number and password; the list must then show it.
        click(c, R.id.tv_confirm);
        waitFor("the card", () -> row(c.getWindow().getDecorView(), "8800000003") != null);
        // Choosing the card sets the card screen's result intent.
        tap(row(c.getWindow().getDecorView(), "8800000003").findViewById(R.id.tv_use));
        // Delivers that result as RESULT_OK, as the platform does when the card screen closes.
        shadowOf(o).receiveResult(i, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        assertTrue(screen(o).contains("可用购物卡1张，余额200元"));
        click(o, R.id.btn_pay_bill);
        paidInFull(o);
    }

    @Test
    public void activityGoodsPassTheActivityCheck() {
        login("13800000001", "123456");
        // The same intent carries the activity extras for both products; setting id again changes
        // only the product.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("ACTIVITY_ID", "1")
                .putExtra("ORDERSTYLE_ID", "4").putExtra("ACTIVITY_TYPE", "4");
        GoodsDetailActivity d = ProductTest.detail(i.putExtra("id", "2"));
        choose(d, R.id.btn_discont_buy);
        // Product 2 is not part of the activity, so the check refuses it with a toast.
        waitFor("the check", () -> "休闲牛仔裤 不在活动中".equals(toast()));
        GoodsDetailActivity sale = ProductTest.detail(i.putExtra("id", "1"));
        assertTrue(screen(sale).contains("售价：49.00"));
        // Activity goods fix the quantity, so its field is disabled.
        assertFalse(dialogOf(sale, R.id.btn_discont_buy).findViewById(R.id.et_num).isEnabled());
        pick(dialog(), R.id.vc_1, 0);
        pick(dialog(), R.id.vc_2, 0);
        tap(dialog(), R.id.btn_ok);
        waitFor("the order screen", () -> shadowOf(sale).peekNextStartedActivity() != null);
        ConfirmOrderActivity o = next(sale, ConfirmOrderActivity.class);
        assertTrue(screen(o).contains("应付:¥49.00"));
    }

    static Dialog dialogOf(Activity a, int button) {
        tap(a.findViewById(button));
        return dialog();
    }

    @Test
    public void groupBuyStartsFromTheProduct() {
        login("13800000001", "123456");
        com.talletia.weidian.activity.GroupBuyActivity g = start(com.talletia.weidian.activity.GroupBuyActivity.class, null);
        AdapterView<?> grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) g.findViewById(R.id.pull_refresh_gridview)).getRefreshableView();
        waitFor("the group goods", () -> grid.getChildCount() > 0);
        // Opens the first group goods shown.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        GoodsDetailActivity d = next(g, GoodsDetailActivity.class);
        Dialog b = dialogOf(d, R.id.btn_group_buy);
        assertTrue(texts(b.getWindow().getDecorView()).contains("满2件成团：纯棉短袖T恤"));
        ((TextView) b.findViewById(R.id.et_input_myword)).setText("一起买更划算");
        tap(b, R.id.btn_groupbuy_immediate);
        // The share panel is a new dialog, so the group dialog must no longer be the latest one.
        waitFor("the share panel", () -> dialog() != b && dialog().findViewById(R.id.ll_share_wx_f) != null);
        tap(dialog(), R.id.ll_share_wx_f);
        assertEquals("分享成功", toast());
    }
}
