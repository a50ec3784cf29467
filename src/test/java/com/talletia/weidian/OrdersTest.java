/*
 * Exercises the buyer's and seller's order lists, order detail, refund, phone top-up orders and
 * push routing against the backend, on a tall screen so more list rows exist as child views for
 * shown to search. Orders are placed directly by buy, which sends checkout's order JSON through
 * call and HttpUtil.getHttp. Their rows are then found by matching the order number in each
 * adapter item's text. Tab i of an orders screen is taken as fragment i of its fragment manager,
 * so a test clicks the matching tv_tab before looking up a row with that index. Seeded orders such
 * as D1001 to D1006 must already exist on the backend.
 */
package com.talletia.weidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.activity.*;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Orders after buying: the buyer's and the seller's lists, detail, refund, phone top-up orders, push. */
@Config(qualifiers = "w360dp-h1280dp")
public class OrdersTest extends AppTest {

    @Test
    public void unpaidOrderIsPaidAgainClosedAndDeleted() throws Exception {
        MainActivity m = login("13800000001", "123456");
        String no = buy("12", "1", 14, "10"), choose = buy("11", "1", 0, "10"); // 35.00 less 10.00 from the balance
        ActMyBuy b = myInfoRow(m, R.id.arrow_myinfo_order_goods, ActMyBuy.class);
        // Tab 0 lists every order, so a new unpaid order appears there without a tab click.
        View r = row(b, 0, no);
        assertTrue(texts(r), texts(r).contains("草莓果酱") && texts(r).contains("待付款"));
        click(r, R.id.tv_pay); // pay again by the way chosen at checkout: the Alipay stand-in never pays
        waitFor("the pay result", () -> dialog() != null && dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains("支付失败"));
        dialog().dismiss();
        assertTrue(texts(row(b, 0, choose)).contains("合计付款金额：￥25.00"));
        click(row(b, 0, choose), R.id.tv_pay); // no way chosen yet: choose one, for what is still due
        Intent pay = shadowOf(b).getNextStartedActivity();
        // An order with no payment way yet goes to the choose-and-pay screen for the amount still
        // due.
        opens(pay, ConfirmPayActivity.class, "order_no", choose);
        // The amount is passed as 2500 for the 25.00 shown, that is, in hundredths.
        assertEquals(2500, pay.getDoubleExtra("order_amount", 0), 0.001);

        // Read before closing, so the 10 that the balance paid can be checked as returned.
        double balance = balance();
        click(row(b, 0, no), R.id.tv_close);
        click(dialog().findViewById(R.id.btn_tip_dialog_positive));
        waitFor("the closed order", () -> texts(row(b, 0, no)).contains("交易关闭"));
        assertEquals(balance + 10, balance(), 0.001); // what the balance paid comes back
        click(row(b, 0, no), R.id.tv_del_order);
        click(dialog().findViewById(R.id.btn_tip_dialog_positive));
        // shown gives null once the row has left the laid-out list.
        waitFor("the deleted order", () -> shown(b, 0, no) == null);
        // The backend list for orderStatus 1, up to 50 orders, must no longer contain the deleted
        // number.
        assertTrue(!call("/OrderServer/Order/GainMyOrder", "orderStatus", "1", "pageindex", "1", "pagesize", "50").getString("Data").contains(no));
    }

    @Test
    public void paidOrderIsRemindedShippedOneReceivedAndLogisticsShown() throws Exception {
        MainActivity m = login("13800000001", "123456");
        // A balance of 999 covers the whole price, so the order is paid at once and appears under
        // tab 1.
        String paid = buy("12", "1", 0, "999");
        ActMyBuy b = myInfoRow(m, R.id.arrow_myinfo_order_goods, ActMyBuy.class);
        click(b, R.id.tv_tab1);
        click(row(b, 1, paid), R.id.tv_delivery);
        click(dialog().findViewById(R.id.btn_tip_dialog_positive));
        waitFor("the reminder", () -> "已提醒卖家尽快发货".equals(toast()));

        click(b, R.id.tv_tab2);
        // D1003 is a seeded order expected under tab 2. Its logistics row opens a page whose url
        // ends with its number.
        click(row(b, 2, "D1003"), R.id.tv_transport);
        assertTrue(shadowOf(b).getNextStartedActivity().getStringExtra("url").endsWith("/h5/logistics/D1003"));
        click(row(b, 2, "D1003"), R.id.tv_suredelivery);
        click(dialog().findViewById(R.id.btn_tip_dialog_positive));
        // A confirmed receipt moves the order out of tab 2 and into tab 3.
        waitFor("the receipt", () -> "已确认收货".equals(toast()) && shown(b, 2, "D1003") == null);
        click(b, R.id.tv_tab3);
        assertTrue(texts(row(b, 3, "D1003")).contains("交易完成"));
    }

    @Test
    public void orderDetailShowsTheOrderAndItsPayment() throws Exception {
        MainActivity m = login("13800000001", "123456");
        String paid = buy("11", "1", 0, "999");
        ActMyBuy b = myInfoRow(m, R.id.arrow_myinfo_order_goods, ActMyBuy.class);
        click(b, R.id.tv_tab1);
        row(b, 1, paid).performClick();
        ActOrderInfo2 d = next(b, ActOrderInfo2.class);
        waitFor("the detail", () -> texts(d.getWindow().getDecorView()).contains(paid));
        String t = texts(d.getWindow().getDecorView());
        // substring(1) drops the leading currency sign, so the total must look like 12.34, with
        // two decimals.
        String total = ((android.widget.TextView) d.findViewById(R.id.total_price)).getText().toString().substring(1);
        assertTrue(t, t.contains("待发货") && t.contains("李明") && t.contains("牛肉干") && total.matches("\\d+\\.\\d\\d"));
        click(d, R.id.ll_fund_details);
        ActOrderPayDetails p = next(d, ActOrderPayDetails.class);
        // The available-amount row turns visible only once the pay-details reply has been applied.
        waitFor("the pay details", () -> p.findViewById(R.id.ll_available_amount).getVisibility() == View.VISIBLE);
        t = texts(p.getWindow().getDecorView());
        assertTrue(t, t.contains("订单金额：" + total) && t.contains("余额"));
    }

    @Test
    public void refundOfAPaidOrderNeedsAReason() throws Exception {
        MainActivity m = login("13800000001", "123456");
        String paid = buy("12", "1", 0, "999");
        ActMyBuy b = myInfoRow(m, R.id.arrow_myinfo_order_goods, ActMyBuy.class);
        click(b, R.id.tv_tab1);
        click(row(b, 1, paid), R.id.tv_drawback);
        OrderDrawBackActivity r = next(b, OrderDrawBackActivity.class);
        assertTrue(texts(r.getWindow().getDecorView()).contains("草莓果酱"));
        // Without a reason the request is refused at once with a toast.
        click(r, R.id.tv_next);
        assertEquals("请选择退款原因", toast());
        click(r, R.id.rl_apply_reson);
        // The reasons list sits in a PopupWindow, found as the latest one the application shows.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView reasons = (ListView) w.getContentView().findViewById(R.id.listview);
        // Picks the second reason.
        reasons.performItemClick(reasons.getChildAt(1), 1, 0);
        type(r, R.id.et_apply_des, "尺码不合适");
        click(r, R.id.tv_next);
        waitFor("the refund", () -> r.isFinishing());
        assertEquals("提交成功", toast());
        // Reads the backend's own orders table, where the refund record must carry the buyer's
        // mobile.
        assertEquals("13800000001", com.talletia.weidian.server.Db.table("orders").get(paid).getJSONObject("refund").getString("mobile"));
        click(b, R.id.tv_tab4);
        assertTrue(texts(row(b, 4, paid)).contains("退款中"));
    }

    @Test
    public void sellerSeesHisStoreOrdersByState() throws Exception {
        MainActivity m = login("13800000001", "123456");
        // A null balance leaves payways out, so this order stays unpaid.
        String unpaid = buy("2", "1", 14, null);
        ((FragmentTabHost) m.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle();
        AdapterView<?> grid = (AdapterView<?>) m.findViewById(R.id.gv_list);
        grid.performItemClick(grid.getChildAt(1), 1, 1); // the orders tile
        ActMySell s = next(m, ActMySell.class);
        // Tab 0 of the seller's screen lists the store's orders, including the unpaid one just
        // placed.
        View r = row(s, 0, unpaid);
        assertTrue(texts(r), texts(r).contains("休闲牛仔裤") && texts(r).contains("代付"));
        click(s, R.id.tv_tab1);
        assertTrue(texts(row(s, 1, "D1002")).contains("坚果礼盒"));
        click(s, R.id.tv_tab2);
        click(row(s, 2, "D1001"), R.id.tv_suredelivery);
        click(dialog().findViewById(R.id.btn_tip_dialog_positive));
        waitFor("the receipt", () -> "已确认收货".equals(toast()));
        click(s, R.id.tv_tab3);
        assertTrue(texts(row(s, 3, "D1001")).contains("交易完成"));
    }

    @Test
    public void phoneOrderIsPaidAgainCancelledAndDeleted() throws Exception {
        MainActivity m = login("13800000001", "123456");
        // Creates a top-up order directly, with payment 14 as in buy, so paying again leads to the
        // same failure dialog as the goods order.
        String no = call("/FinanceServer/Recharge/CommitTopUpPhone", "orderdata", "{\"recharge_type\":\"1\",\"recharge_pervalue\":\"30\","
                + "\"recharge_goodscode\":\"140101\",\"recharge_phone\":\"13912345678\",\"recharge_amount\":29.85,\"isenough\":\"0\",\"payment\":14}")
                .getJSONObject("Data").getString("Business_Orderno");
        ActMyPhoneRecharge p = myInfoRow(m, R.id.arrow_myinfo_order_money, ActMyPhoneRecharge.class);
        click(row(p, 0, no), R.id.tv_pay);
        waitFor("the pay result", () -> dialog() != null && dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains("支付失败"));
        dialog().dismiss();
        row(p, 0, no).performClick();
        ActPhoneOrderInfo d = next(p, ActPhoneOrderInfo.class);
        assertTrue(texts(d.getWindow().getDecorView()).contains("13912345678"));
        click(d, R.id.tv_cancel);
        click(dialog().findViewById(R.id.btn_tip_dialog_positive));
        waitFor("the cancel", () -> d.isFinishing());
        // The detail screen was started for a result. Its intent and result are handed back so the
        // list reloads without the cancelled order.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        waitFor("the list without it", () -> shown(p, 0, no) == null);
        // The cancelled order is looked for under tab 1, where it can be deleted.
        click(p, R.id.tv_tab1);
        click(row(p, 1, no), R.id.tv_delete);
        click(dialog().findViewById(R.id.btn_tip_dialog_positive));
        waitFor("the deleted order", () -> shown(p, 1, no) == null);
    }

    @Test
    public void pushOpensWhatItNames() throws Exception {
        login("13800000001", "123456");
        // The status sent is the enum constant's ordinal as a string.
        String finished = String.valueOf(com.talletia.weidian.util.Contents.OrderType.BUY_ALREADY_FINISHED.ordinal());
        Activity o = open(push(2, "D1004", finished, ""), ActOrderInfo2.class); // my finished order, laid out as one
        waitFor("the pushed order", () -> texts(o.getWindow().getDecorView()).contains("洗面奶"));
        String t = texts(o.getWindow().getDecorView());
        assertTrue(t, t.contains("我的订单") && !t.contains("待付金额"));
        Activity s = open(push(2, "D1002", "2", ""), OrderShareActivity.class); // my store's order, to share with its rebate
        waitFor("the store's order", () -> texts(s.getWindow().getDecorView()).contains("D1002"));
        assertTrue(texts(s.getWindow().getDecorView()).contains("6.00"));
        // For these message types only the started intent and its extra are checked, and no screen
        // is built.
        opens(push(1, "5", "", ""), GoodsDetailActivity.class, "id", "5");
        opens(push(3, "1", "", "http://127.0.0.1/n"), WebActivity.class, "url", "http://127.0.0.1/n");
        opens(push(4, "2", "", ""), SalesBestDoubleActivity.class, "hot_view", "2");
        opens(push(6, "1", "", ""), TaskDetailActivity2.class, "taskId", "1");
        opens(push(7, "1", "", ""), TaskHelperDetailActivity.class, "Strategy_Id", "1");
        // A seeded order that is neither the user's nor the store's must end in this toast.
        open(push(2, "D1006", "4", ""), ActOrderInfo2.class); // an order neither mine nor my store's
        waitFor("the refusal", () -> "订单不存在".equals(toast()));
    }

    // ---- helpers

    /** Delivers a push message as the push service does when its notification is opened; returns the screen it asked for. */
    static Intent push(int type, String id, String status, String url) {
        // The message JSON is built by concatenation, so id, status and url must not contain
        // quotes or backslashes.
        JPushInterface.openNotification(RuntimeEnvironment.getApplication(), "{\"msgtype\":\"" + type + "\",\"objectid\":\"" + id
                + "\",\"url\":\"" + url + "\",\"activitytype\":\"\",\"msg\":\"新消息\",\"status\":\"" + status + "\"}");
        idle();
        // The screen named by the message is started from the application, so its intent is taken
        // from the application's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Activity open(Intent i, Class<? extends Activity> c) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the given intent, so it
        // reads the pushed extras as it would on a device.
        return org.robolectric.Robolectric.buildActivity(c, i).setup().get();
    }

    static void opens(Intent i, Class<?> c, String key, String value) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        assertEquals(value, i.getStringExtra(key));
    }

    /** Opens a row of the "my info" tab. */
    static <T extends Activity> T myInfoRow(MainActivity m, int id, Class<T> c) {
        ((FragmentTabHost) m.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        idle();
        click(m, id);
        return next(m, c);
    }

    /** The row of the order (or phone order) no in the list of tab i of an orders screen, once the list shows it. */
    static View row(FragmentActivity a, int i, String no) {
        // The lookup is repeated after the wait because the waitFor condition cannot return the
        // view it found.
        waitFor(no + " in tab " + i, () -> shown(a, i, no) != null);
        return shown(a, i, no);
    }

    /** The row of no in that list, or null. */
    static View shown(FragmentActivity a, int i, String no) {
        // Only child views currently laid out are searched, so an order scrolled out of view is
        // reported as not shown.
        ListView lv = ((PullToRefreshListView) a.getSupportFragmentManager().getFragments().get(i).getView()
                .findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
        for (int p = 0; p < lv.getChildCount(); p++) {
            // Child p sits at adapter position getFirstVisiblePosition() + p. Positions that hold
            // no data item give null and are skipped.
            Object it = lv.getItemAtPosition(lv.getFirstVisiblePosition() + p);
            // The number is matched with its quotes, as in JSON text, so "D1003" does not match an
            // item containing "D10031".
            if (it != null && it.toString().contains("\"" + no + "\"")) return lv.getChildAt(p);
        }
        return null;
    }

    static void click(View row, int id) {
        assertTrue(row.findViewById(id).performClick());
        // Lets the click's started activity, dialog or posted work run before the test continues.
        idle();
    }

    static void click(View v) {
        assertTrue(v.performClick());
        idle();
    }

    static double balance() throws Exception {
        // Asks for the balance with a total_amount of 0.
        return call("/OrderServer/Order/GetGemAndFinance", "total_amount", "0").getJSONObject("Data").getDoubleValue("balance");
    }

    static JSONObject call(String action, String... kv) throws Exception {
        Map<String, Object> m = new HashMap<>();
        // Arguments are read as key-value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        JSONObject r = JSON.parseObject(HttpUtil.getHttp(action, m));
        // A ResultCode other than "1000" fails the test, with the reply's Message as the failure
        // text.
        assertEquals(r.getString("Message"), "1000", r.getString("ResultCode"));
        return r;
    }

    /** Buys one of product pid from store sid as the checkout does, the balance paying up to balance; its order number. */
    static String buy(String pid, String sid, int payment, String balance) throws Exception {
        // The payways entry, paytype 5 with the given amount, is added only when balance is not
        // null. Without it the order is left unpaid.
        String od = "{\"orderProduct\":[{\"productid\":\"" + pid + "\",\"skuid\":\"0\",\"quantum\":1,\"storeid\":\"" + sid + "\"}],"
                + (balance != null ? "\"payways\":[{\"cardno\":\"\",\"paytype\":\"5\",\"favAccount\":\"" + balance + "\"}]," : "")
                + "\"deliveryInfo\":{\"ReceiveUserName\":\"李明\",\"ReceiveUserTel\":\"13800000001\",\"Provice\":\"广东省\",\"City\":\"深圳市\","
                + "\"DeliveryArea\":\"南山区\",\"DeliveryAddress\":\"科技园路6号\",\"DeliveryZip\":\"518057\"},\"payment\":" + payment + "}";
        // ConfirmBuyOrder returns a pay number. GainOrder then turns it into the order number that
        // the lists show, so both calls are needed.
        String pay = call("/OrderServer/Order/ConfirmBuyOrder", "orderdata", od).getJSONObject("Data").getString("orderno");
        return call("/OrderServer/Order/GainOrder", "orderNo", pay).getJSONObject("Data").getString("orderNo");
    }

    @Test
    public void myOrdersStillShowWhenTheScreenIsRecreated() throws Exception {
        login("13800000001", "123456");
        String no = buy("12", "1", 14, null);
        // recreate destroys and rebuilds the activity as a configuration change would, and the
        // list must load its orders again.
        ActMyBuy b = org.robolectric.Robolectric.buildActivity(ActMyBuy.class).setup().recreate().get();
        assertTrue(texts(row(b, 0, no)).contains("待付款"));
    }
}
