/*
 * Drives the visitor screens through Robolectric the way a person would. Each test enters by
 * tapping the preview button on the login screen. From there the tests cover the home list and
 * categories, goods detail with comments and likes, the cart through to a failed payment, and the
 * order lookup by phone and SMS code. The static helpers are the shared steps, with openGoods
 * built on list and find. Checks read the screens through their texts and toasts, so they depend
 * on the data the backend serves.
 */
package com.talletia.weidian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.activity.*;
import com.talletia.weidian.server.Accounts;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The visitor mode: from the login screen's "随便逛逛" through the visitor's tabs. */
public class VisitTest extends AppTest {

    /** The visitor's main screen, opened from the login screen as a person does. */
    static MainVisitActivity visit() {
        LoginActivity l = start(LoginActivity.class, null);
        click(l, R.id.preview);
        // Tapping preview must finish the login screen rather than leave it under the visitor
        // screen.
        assertTrue(l.isFinishing());
        return next(l, MainVisitActivity.class);
    }

    /**
     * Unwraps the ListView inside a PullToRefreshListView; the view under id must be one, or the
     * cast throws.
     */
    static ListView list(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** The first view of id under root whose texts hold text, or null. */
    static View find(View root, int id, String text) {
        // The search is depth-first with the parent checked before its children. A container that
        // has the id and whose combined texts hold the text is therefore returned before any
        // matching child.
        if (root.getId() == id && texts(root).contains(text)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View f = find(((ViewGroup) root).getChildAt(i), id, text);
                if (f != null) return f;
            }
        return null;
    }

    /** Scrolls the home list until the goods cell of name shows, taps it and opens the visitor's detail screen. */
    static VisitGoodsDetailActivity openGoods(MainVisitActivity m, String name) {
        View d = m.getWindow().getDecorView();
        ListView lv = list(d, R.id.ll_pullview);
        waitFor("the home goods", () -> lv.getCount() > 6);
        View cell = null;
        // Selecting each position in turn scrolls the list so that row gets bound. The loop stops
        // at the first index where either column holds the name, and runs past every row if none
        // does.
        for (int i = 0; cell == null && i < lv.getCount(); i++) {
            lv.setSelection(i);
            idle();
            cell = find(d, R.id.ll_left, name);
            // Each row holds two goods, one left and one right, so both columns are searched.
            if (cell == null) cell = find(d, R.id.ll_right, name);
        }
        assertNotNull(name + " on the home list", cell);
        cell.performClick();
        VisitGoodsDetailActivity g = next(m, VisitGoodsDetailActivity.class);
        // The detail screen fills itself later, so it counts as open only once its texts show the
        // name.
        waitFor("the detail of " + name, () -> texts(g.getWindow().getDecorView()).contains(name));
        return g;
    }

    @Test
    public void visitorBrowsesHomeSearchDetailCommentsAndLikes() {
        MainVisitActivity m = visit();
        View d = m.getWindow().getDecorView();
        waitFor("the banner", () -> texts(d).contains("新品上市"));

        click(m, R.id.ll_search);
        waitFor("the categories", () -> texts(d).contains("美妆"));
        // The right grid first lists goods of another category. Tapping a category in the left
        // list must replace them, not add to them, so both checks after the tap are needed.
        assertTrue(texts(m.findViewById(R.id.gv_right)).contains("棉语"));
        find(m.findViewById(R.id.lv_left), R.id.tv_category, "美妆").performClick();
        idle();
        assertTrue(texts(m.findViewById(R.id.gv_right)).contains("水润"));
        assertFalse(texts(m.findViewById(R.id.gv_right)).contains("棉语"));

        click(m, R.id.ll_home);
        VisitGoodsDetailActivity g = openGoods(m, "保湿面霜");
        String detail = texts(g.getWindow().getDecorView());
        assertTrue(detail, detail.contains("¥88.00"));

        click(g, R.id.ll_good_comment);
        GoodsCommentActivity c = next(g, GoodsCommentActivity.class);
        waitFor("the comments", () -> texts(c.getWindow().getDecorView()).contains("保湿效果不错"));

        // The like count is read by dropping every non-digit: a label such as "Likes 12" gives 12.
        // After the like, the label must read the like string followed by 13.
        int n = Integer.parseInt(texts(g.findViewById(R.id.tv_header_praisnum)).replaceAll("\\D", ""));
        click(g, R.id.ll_goodpraise);
        waitFor("the like", () -> "点赞成功".equals(toast()));
        assertEquals(g.getString(R.string.GoodsDetailActivity_like) + (n + 1), texts(g.findViewById(R.id.tv_header_praisnum)).trim());
    }

    @Test
    public void visitorCartCheckoutAndPaymentStandInLeavesOrderUnpaid() {
        MainVisitActivity m = visit();
        VisitGoodsDetailActivity g = openGoods(m, "格子衬衫");
        click(g, R.id.btn_cart);
        Dialog sku = dialog();
        sku.findViewById(R.id.btn_ok).performClick();
        // Confirming before any spec is chosen is refused with a toast, and the dialog stays open.
        assertEquals(m.getString(R.string.ChooseInfoDialog_no_good), toast());
        assertTrue(sku.isShowing());
        GridView units = (GridView) sku.findViewById(R.id.vc_1).findViewById(R.id.gv_goodinfo);
        GridView colors = (GridView) sku.findViewById(R.id.vc_2).findViewById(R.id.gv_goodinfo);
        // Position 1 picks the second entry in each grid, the unit first and then the color. The
        // stock line must then show the count for that pair.
        units.performItemClick(units.getChildAt(1), 1, 1);
        colors.performItemClick(colors.getChildAt(1), 1, 1);
        assertTrue(texts(sku.getWindow().getDecorView()).contains("剩余库存20件"));
        ((TextView) sku.findViewById(R.id.et_num)).setText("");
        sku.findViewById(R.id.btn_ok).performClick();
        assertEquals(m.getString(R.string.ChooseInfoDialog_smaller_than_one), toast());
        ((TextView) sku.findViewById(R.id.et_num)).setText("1");
        sku.findViewById(R.id.ib_add).performClick();
        sku.findViewById(R.id.btn_ok).performClick();
        idle();
        assertEquals(m.getString(R.string.cart_add_success), toast());
        g.finish();
        VisitGoodsDetailActivity plain = openGoods(m, "草莓果酱"); // goods with no specs to choose
        click(plain, R.id.btn_cart);
        dialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(m.getString(R.string.cart_add_success), toast());
        plain.finish();

        click(m, R.id.ll_cart);
        ListView cl = list(m.getWindow().getDecorView(), R.id.pull_shopping_cart);
        // The list binds only the rows on screen. Its texts are therefore read once at the top and
        // once after scrolling to the last row, with the total price added in.
        String cart = texts(cl) + texts(m.findViewById(R.id.tvPrice));
        cl.setSelection(cl.getCount() - 1);
        idle();
        cart += texts(cl);
        assertTrue(cart, cart.contains("格子衬衫") && cart.contains("红色") && cart.contains("草莓果酱") && cart.contains("¥203.00"));
        View jam = find(cl, R.id.ll_product, "草莓果酱"); // its quantity up and down again, the total following
        assertEquals(View.GONE, ((View) jam.getParent()).findViewById(R.id.ll_cart_shop).getVisibility());
        assertTrue(jam.findViewById(R.id.ib_add).isShown());
        jam.findViewById(R.id.ib_add).performClick();
        idle();
        // One more jar lifts the total from 203.00 to 228.00, so one jar counts 25.00. Taking it
        // off again must bring the total back to 203.00.
        assertTrue(texts(m.findViewById(R.id.tvPrice)).contains("¥228.00"));
        find(cl, R.id.ll_product, "草莓果酱").findViewById(R.id.ib_minus).performClick();
        idle();
        assertTrue(texts(m.findViewById(R.id.tvPrice)).contains("¥203.00"));
        click(m, R.id.btn_pay_bill);
        VisitConfirmOrderActivity c = next(m, VisitConfirmOrderActivity.class);
        assertTrue(texts(c.findViewById(R.id.tvPrice)).contains("203.00"));
        click(c, R.id.btn_pay_bill);
        assertEquals(c.getString(R.string.ConfirmOrderActivity_noaddress_warning), toast());

        c.findViewById(R.id.ll_receiver_info).performClick();
        // The address screen is started for a result. Its intent is reused to build that screen
        // with the same extras, and later to hand its result back.
        Intent ai = shadowOf(c).getNextStartedActivityForResult().intent;
        VisitAddAddressActivity a = Robolectric.buildActivity(VisitAddAddressActivity.class, ai).setup().get();
        type(a, R.id.et_consignee_name, "赵六");
        type(a, R.id.et_consignee_phone, "13900001818");
        type(a, R.id.et_consignee_address, "人民路8号");
        type(a, R.id.et_consignee_zip, "518000");
        click(a, R.id.tv_address);
        Dialog area = dialog();
        // Province, city and county are set one at a time in that order, at positions 3, 2 and 2,
        // with idle after each. The county chosen shows up again in the address on the pay result.
        int[] ids = {R.id.sp_province, R.id.sp_city, R.id.sp_county}, at = {3, 2, 2};
        for (int i = 0; i < 3; i++) {
            ((Spinner) area.findViewById(ids[i])).setSelection(at[i]);
            idle();
        }
        area.findViewById(R.id.btn_ok).performClick();
        click(a, R.id.btn_save);
        // The two screens were built apart, so the saved result code and intent are passed to the
        // confirm screen by hand.
        shadowOf(c).receiveResult(ai, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        idle();
        assertTrue(texts(c.findViewById(R.id.ll_receiver_info)).contains("赵六 13900001818"));

        c.findViewById(R.id.cb_select_alipay).performClick();
        click(c, R.id.btn_pay_bill); // the order's lower rows (the shopping card's among them) not yet scrolled to
        waitFor("the pay result", () -> dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains(c.getString(R.string.Pay_Fail)));
        String pay = texts(dialog().getWindow().getDecorView());
        // The pay dialog shows the amount with one decimal, 203.0, where the cart showed 203.00.
        // The address must end with the street typed above.
        assertTrue(pay, pay.contains(c.getString(R.string.Pay_Fail)) && pay.contains("¥203.0") && pay.contains("南山区人民路8号"));
        assertEquals(c.getString(R.string.Pay_Confirm), texts(c.findViewById(R.id.tv_top_title)).trim());
    }

    @Test
    public void visitorLooksUpOrdersByPhoneOnlyWithTheSmsCodeSentToIt() {
        MainVisitActivity m = visit();
        click(m, R.id.ll_service);
        click(m, R.id.tv_confirm);
        assertEquals(m.getString(R.string.RegActivity_input_phone), toast());
        type(m, R.id.et_phone, "13900001111");
        click(m, R.id.ll_code);
        // Two conditions must hold: the backend has recorded a code for the number, and the code
        // button has stopped being clickable.
        waitFor("the SMS code", () -> Accounts.smsCode("13900001111") != null && !m.findViewById(R.id.ll_code).isClickable());
        String code = Accounts.smsCode("13900001111");

        // Any code but the real one will do. So 11111 is typed when the real code happens to be
        // 00000, and 00000 otherwise.
        type(m, R.id.et_code, code.equals("00000") ? "11111" : "00000");
        click(m, R.id.tv_confirm);
        // A wrong code still opens the order screen; the refusal comes as a toast there, and no
        // order is listed.
        VisitOrderActivity wrong = next(m, VisitOrderActivity.class);
        waitFor("the refusal", () -> "验证码错误".equals(toast()));
        assertFalse(texts(wrong.getWindow().getDecorView()).contains("坚果礼盒"));

        type(m, R.id.et_code, code);
        click(m, R.id.tv_confirm);
        VisitOrderActivity o = next(m, VisitOrderActivity.class);
        waitFor("the orders of 13900001111", () -> texts(o.getWindow().getDecorView()).contains("坚果礼盒"));
        String shown = texts(o.getWindow().getDecorView());
        assertTrue(shown, shown.contains("¥69.0") && !shown.contains("纯棉短袖T恤") && !shown.contains("确认收货")); // a paid order, not shipped
    }
}
