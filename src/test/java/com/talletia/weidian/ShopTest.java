/*
 * UI tests of the seller's own shop. shop() empties the ShopAdapter static JSON fields by
 * reflection, logs in and switches the main screen's TabHost to tab 1; each test then taps a
 * management tile, follows the activity it starts and compares window text, toasts and server-side
 * effects. row scrolls an AdapterView one position at a time so that rows below the fold get built
 * before they are searched, and pick clicks the row it finds. Tests that change shared seed data
 * restore it in finally blocks through HttpUtil. tile() needs shop() first, and back() replays
 * pause and resume on a parent once a child screen has finished.
 */
package com.talletia.weidian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.activity.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** The my-shop jobs: the main screen's shop tab, its header and the screens its tiles open. */
public class ShopTest extends AppTest {

    /**
     * Text of the whole window, which the tests match against newline-separated fragments.
     */
    static String shown(Activity a) { return texts(a.getWindow().getDecorView()); }

    /** The text of view id, "" while a has none. */
    static String text(Activity a, int id) {
        TextView t = (TextView) a.findViewById(id);
        // Returns "" when id is not in the current layout, so waits can poll before a screen
        // inflates it.
        return t == null ? "" : t.getText().toString();
    }

    /** Logs in and opens the main screen's shop tab, whose adapter keeps what it shows in statics: a new process starts them empty. */
    static MainActivity shop(String phone) {
        try {
            // Each of the four statics is set to an empty JSONObject, so data left by an earlier
            // call or test cannot satisfy the wait below.
            for (String f : new String[] {"shopInfo", "notReadMsg", "sevenDaysSummary", "storeInfo"}) {
                java.lang.reflect.Field x = com.talletia.weidian.adapter.ShopAdapter.class.getDeclaredField(f);
                x.setAccessible(true);
                x.set(null, new org.json.JSONObject());
            }
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test instead of surfacing as a checked
            // exception.
            throw new AssertionError(e);
        }
        MainActivity m = login(phone, "123456");
        ((TabHost) m.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Both the store heading and the sale-order count must be present; waiting on the heading
        // alone could still read the count as empty.
        waitFor("the shop tab", () -> shown(m).contains("店铺：") && text(m, R.id.tv_sale_order).length() > 0);
        return m;
    }

    /** Taps management tile i of the shop tab. */
    static void tile(MainActivity m, int i) {
        ((AdapterView<?>) m.findViewById(R.id.gv_list)).performItemClick(null, i, i);
        // Lets the item click's work and any started activity run before the caller looks for it.
        idle();
    }

    /** a shows again after the screen it opened closed. */
    static void back(Activity a) {
        // Pausing and then resuming a runs whatever it does in onResume, as happens when a child
        // screen finishes.
        android.app.Instrumentation in = ShadowInstrumentation.getInstrumentation();
        in.callActivityOnPause(a);
        in.callActivityOnResume(a);
        idle();
    }

    static ListView list(Activity a, int id) { return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView(); }

    /** The row of l that shows text (scrolling to it), or null. */
    static View row(AdapterView<?> l, String text) {
        // Selecting each position in turn makes the list build that position's views; scanning
        // only the current children would miss rows off screen. The first child whose text
        // contains the search text is returned.
        for (int p = 0; p < l.getCount(); p++) {
            l.setSelection(p);
            idle();
            for (int i = 0; i < l.getChildCount(); i++) if (texts(l.getChildAt(i)).contains(text)) return l.getChildAt(i);
        }
        return null;
    }

    static void pick(AdapterView<?> l, String text) {
        View v = row(l, text);
        assertNotNull("no row " + text, v);
        // The position comes from the view itself, because after scrolling child indexes no longer
        // equal adapter positions.
        int pos = l.getPositionForView(v);
        l.performItemClick(v, pos, l.getItemIdAtPosition(pos));
        idle();
    }

    /** The unread count on the shop tab's badge, 0 when it is hidden. */
    static int unread(MainActivity m) {
        TextView t = (TextView) m.findViewById(R.id.tv_not_read);
        // A hidden badge counts as 0 even if it still holds old text; a visible badge with
        // non-numeric text throws.
        return t.getVisibility() == View.VISIBLE ? Integer.parseInt(t.getText().toString()) : 0;
    }

    /**
     * Throws NumberFormatException while tv_seven_visit is still empty.
     */
    static int visits(MainActivity m) { return Integer.parseInt(text(m, R.id.tv_seven_visit)); }

    @Test
    public void shopTabShowsTheStoreItsWeekItsTilesAndSharesIt() {
        MainActivity m = shop("13800000001");
        String s = shown(m);
        // The newlines pin the order: store heading, then notice.
        assertTrue(s, s.contains("店铺：李明的小店\n欢迎光临，全场包邮\n"));
        // The six tiles in this order are what the tile indexes below rely on: 0 goods, 2
        // customers, 3 sales, 4 tasks, 5 group buys.
        assertTrue(s, s.contains("商品管理\n上架商品\n订单管理\n查看店铺订单\n客户管理\n查看我的客户\n销售管理\n查看销售数据\n任务管理\n领取任务赚奖励\n团购管理\n发起团购\n"));
        // The week's visit count before another account opens this store.
        int seen = visits(m);
        click(m, R.id.iv_preview_shop);
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        // The preview opens WebActivity on the store's H5 page, here ending in /h5/store/1.
        assertTrue(i.getStringExtra("url"), i.getStringExtra("url").endsWith("/h5/store/1"));
        click(m, R.id.iv_share);
        assertTrue(texts(dialog().getWindow().getDecorView()).startsWith("分享到\n微信好友\n"));

        // A second account views store 1; reopening the first account's shop tab reloads the
        // statics, so the count must be exactly one higher.
        login("13800000002", "123456");
        ShopShowActivity other = start(ShopShowActivity.class, new Intent().putExtra("storeid", "1"));
        waitFor("the other store's page", () -> shown(other).contains("李明的小店"));
        assertEquals(seen + 1, visits(shop("13800000001")));
    }

    @Test
    public void settingsSaveTheNameNoticeAndUploadedBackground() throws Exception {
        MainActivity m = shop("13800000002");
        try {
            click(m, R.id.bt_setting);
            ShopSettingActivity set = next(m, ShopSettingActivity.class);
            click(set, R.id.aiv_shop_name);
            ShopNameEditActivity ed = next(set, ShopNameEditActivity.class);
            // Twenty-one characters, one over the range the toast names, so the editor must stay
            // open.
            type(ed, R.id.et_shop_name, "一二三四五六七八九十一二三四五六七八九十一");
            click(ed, R.id.tv_right_title);
            waitFor("the long name refused", () -> "店铺名称应为1到20个字".equals(toast()));
            assertFalse(ed.isFinishing());
            // The name changes on every run, so the later check cannot pass on a name saved by an
            // earlier run.
            String name = "芳芳" + System.nanoTime() % 10000;
            type(ed, R.id.et_shop_name, name);
            click(ed, R.id.tv_right_title);
            waitFor("the name saved", ed::isFinishing);
            // Robolectric does not return results by itself, so the editor's result code and
            // intent are forwarded to the settings screen.
            shadowOf(set).receiveResult(ed.getIntent(), shadowOf(ed).getResultCode(), shadowOf(ed).getResultIntent());
            assertEquals("店铺名称修改成功", toast());

            // the picker returns a photo, the crop returns its bitmap, which is uploaded
            click(set, R.id.aiv_shop_bg);
            // The picker's intent is kept so a result can be returned to it: a 60×20 JPEG is
            // written under Contents.imagepath and its path is sent back as "select_result".
            Intent pick = shadowOf(set).getNextStartedActivity();
            File dir = new File(com.talletia.weidian.util.Contents.imagepath), f = new File(dir, "bg.jpg");
            dir.mkdirs();
            Bitmap bmp = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
            try (FileOutputStream o = new FileOutputStream(f)) { bmp.compress(Bitmap.CompressFormat.JPEG, 90, o); }
            ArrayList<String> paths = new ArrayList<>();
            paths.add(f.getPath());
            shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
            Intent crop = shadowOf(set).getNextStartedActivity();
            // The picked photo is passed to the system crop action, whose result carries the
            // bitmap under "data".
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
            // String.valueOf turns a still-null field into "null", so the wait keeps polling until
            // the upload URL arrives.
            waitFor("the upload", () -> String.valueOf(field(set, "backgroundImgId")).contains("/upload/"));
            // A notice of a single space counts as empty and is refused.
            type(set, R.id.et_shop_notice, " ");
            click(set, R.id.tv_right_title);
            assertEquals("店铺公告不能为空", toast());
            type(set, R.id.et_shop_notice, "本周新品八折");
            click(set, R.id.tv_right_title);
            waitFor("the settings saved", set::isFinishing);
            assertEquals("修改店铺成功", toast());

            back(m);
            // Name and notice must appear together on the reloaded shop tab.
            waitFor("the new name on the shop tab", () -> shown(m).contains("店铺：" + name + "\n本周新品八折\n"));
            click(m, R.id.bt_setting);
            String bg = shadowOf(m).getNextStartedActivity().getStringExtra("shopBgImage");
            // The background passed back to settings must be the uploaded file: the local test
            // server's /upload/ path with a numeric .jpg name.
            assertTrue(bg, bg.matches("http://127.0.0.1:\\d+/upload/\\d+\\.jpg"));
        } finally { // other tests know the store by its seed name
            // A single map serves both restore calls; each endpoint takes the keys it needs.
            java.util.Map<String, Object> seed = new java.util.HashMap<>();
            seed.put("storename", "芳芳优选");
            seed.put("gonggao", "新品每周上架");
            seed.put("bgimgurl", "images/bg2.png");
            com.talletia.weidian.util.HttpUtil.getHttp("/StoreServer/Store/SaveStoreName", seed);
            com.talletia.weidian.util.HttpUtil.getHttp("/StoreServer/Store/SaveStoreInfo", seed);
        }
    }

    @Test
    public void myGoodsAreListedDroppedAndAddedBackFromTheLibrary() {
        MainActivity m = shop("13800000002");
        tile(m, 0);
        ProductManageActivity pm = next(m, ProductManageActivity.class);
        waitFor("my goods", () -> text(pm, R.id.tv_myshop_left_goodsname).length() > 0);
        String first = text(pm, R.id.tv_myshop_left_goodsname);
        // The first listed good is dropped; it then must vanish from the screen.
        click(pm, R.id.ll_goods_left_delete);
        waitFor("the drop", () -> "下架成功".equals(toast()));
        assertFalse(shown(pm).contains(first));

        // opened as the old shop list's "add goods" button opens it: the shop tab's "add" goes to the home tab
        ActivityController<AddNewGoodsActivity> c = Robolectric.buildActivity(AddNewGoodsActivity.class, new Intent()).setup();
        AddNewGoodsActivity add = c.get();
        ListView brands = (ListView) add.findViewById(R.id.list_menu_parents), cats = (ListView) add.findViewById(R.id.list_menu_son);
        waitFor("the brand menu", () -> { // a tap before the brands came only asks for them again
            if (!brands.isShown()) click(add, R.id.title_layout_right);
            return brands.isShown();
        });
        // More than one child means real brand rows have been laid out, not just the menu alone.
        waitFor("the brands", () -> brands.getChildCount() > 1);
        // Brand and then category narrow the library list until the dropped good can be found.
        pick(brands, "水润");
        pick(cats, "美妆");
        ListView goods = list(add, R.id.pull_add_list);
        waitFor("the brand's goods", () -> row(goods, first) != null);
        // Ticking its box and then using one-key add shelves it again.
        row(goods, first).findViewById(R.id.cb_add_good).performClick();
        click(add, R.id.btn_onekeyadd);
        waitFor("the goods added", () -> "已上架到我的店铺".equals(toast()));
        click(add, R.id.ll_back);
        assertTrue(add.isFinishing());
        c.pause().stop().destroy();
        back(pm);
        // The re-added good must come back at the top of the list.
        waitFor("the added goods first on my list", () -> first.equals(text(pm, R.id.tv_myshop_left_goodsname)));
    }

    @Test
    public void aSecondDeleteWhileTheFirstRunsLeavesTheOtherGoodsListed() throws Exception {
        MainActivity m = shop("13800000002");
        try {
            tile(m, 0);
            ProductManageActivity pm = next(m, ProductManageActivity.class);
            // Waiting for this exact first name confirms the seed layout before the two deletes.
            waitFor("my goods", () -> text(pm, R.id.tv_myshop_left_goodsname).equals("防晒霜"));
            // Both clicks are made without idling, so the second request starts before the first
            // reply arrives; afterwards the left good must be gone and 洗面奶 still listed.
            pm.findViewById(R.id.ll_goods_left_delete).performClick();
            pm.findViewById(R.id.ll_goods_right_delete).performClick(); // 进口口红, before the first reply
            waitFor("the drop", () -> "下架成功".equals(toast()));
            String s = shown(pm);
            assertFalse(s, s.contains("防晒霜"));
            assertTrue(s, s.contains("洗面奶"));
        } finally { // other tests know the store's seed goods
            java.util.Map<String, Object> seed = new java.util.HashMap<>();
            // Both seed goods are put back whatever the test left behind.
            seed.put("productIds", "9,10");
            com.talletia.weidian.util.HttpUtil.getHttp("/ProductServer/Product/AddProducts", seed);
        }
    }

    @Test
    public void inboxListsWhoWroteOpensTheChatAndDeletesIt() {
        login("13800000002", "123456");
        // Unique text per run, so the inbox row found is this run's message.
        String words = "还有货吗" + System.nanoTime() % 10000;
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("storeid", "1").putExtra("name", "李明的小店"));
        type(chat, R.id.etNewComment, "在吗"); // an older message, mostly in the same second: the inbox shows the newer one
        click(chat, R.id.btn_submit);
        waitFor("the older message sent", () -> shown(chat).contains("在吗"));
        type(chat, R.id.etNewComment, words);
        click(chat, R.id.btn_submit);
        waitFor("the message sent", () -> shown(chat).contains(words));

        MainActivity m = shop("13800000001");
        // The unread count is read once the badge appears, so the later check is relative to it.
        waitFor("the unread badge", () -> unread(m) > 0);
        int before = unread(m);
        click(m, R.id.fl_private_message);
        MessageActivity in = next(m, MessageActivity.class);
        ListView l = list(in, R.id.pull_message_list);
        waitFor("the inbox", () -> row(l, words) != null);
        pick(l, words);
        ChatActivity read = next(in, ChatActivity.class);
        // A chat opened from the inbox is addressed to the writer's store, "2".
        assertEquals("2", read.getIntent().getStringExtra("storeid"));
        waitFor("the chat", () -> shown(read).contains(words));
        // Returning to the main screen reloads the badge, which must drop after the chat has been
        // read.
        back(m);
        waitFor("fewer unread", () -> unread(m) < before);

        View r = row(l, words);
        // The long-click listener is called directly; item 0 of the dialog it shows deletes the
        // chat.
        l.getOnItemLongClickListener().onItemLongClick(l, r, l.getPositionForView(r), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("the chat deleted", () -> "删除成功".equals(toast()));
        waitFor("the inbox without it", () -> row(l, words) == null);
    }

    @Test
    public void customersAreTheBuyersOfMyPaidOrders() {
        MainActivity m = shop("13800000001");
        tile(m, 2);
        CustomerActivity c = next(m, CustomerActivity.class);
        ListView l = (ListView) c.findViewById(R.id.listview);
        // The customer row shows up once its buyer's paid order is on record.
        waitFor("my customers", () -> row(l, "13900001111") != null);
        row(l, "13900001111").performClick();
        CustomerInfoActivity info = next(c, CustomerInfoActivity.class);
        waitFor("the customer", () -> text(info, R.id.tv_name).equals("张伟"));
        assertEquals("广东省深圳市福田区福华路88号", text(info, R.id.tv_address));
        assertEquals("请尽快发货", text(info, R.id.et_add_remark));
        // Sales appear as count and amount separated by four spaces.
        assertEquals("1件    ¥69.00", text(info, R.id.tv_sales));
    }

    /** The sum of the 7 points a chart plots. */
    @SuppressWarnings("unchecked")
    static double chartSum(View chart) throws ReflectiveOperationException {
        // Reads the chart's private mList; there must be exactly seven points, and their y values
        // are summed.
        java.lang.reflect.Field f = chart.getClass().getDeclaredField("mList");
        f.setAccessible(true);
        List<com.talletia.weidian.bean.XYSeries> points = (List<com.talletia.weidian.bean.XYSeries>) f.get(chart);
        assertEquals(7, points.size());
        return points.stream().mapToDouble(com.talletia.weidian.bean.XYSeries::getY).sum();
    }

    /** The sum of the values a sales detail lists, one row a day for 7 days. */
    static double detailSum(SaleActivity sa, int card) {
        sa.findViewById(card).performClick();
        SaleDetailActivity d = next(sa, SaleDetailActivity.class);
        // 200 ms of main-looper time lets the detail screen's delayed work fill the list.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        ListView l = (ListView) d.findViewById(R.id.listview);
        assertEquals(7, l.getAdapter().getCount());
        double sum = 0;
        // The last of the seven rows must be today; the row shows the date with slashes, which
        // become dashes to match MUtil's format.
        String today = com.talletia.weidian.util.MUtil.getStringDate(System.currentTimeMillis());
        for (int i = 0; i < 7; i++) {
            // A row's text splits on newlines plus any following spaces: the first part is the
            // date and the second the value.
            String[] day = texts(l.getAdapter().getView(i, null, l)).trim().split("\n\\s*");
            if (i == 6) assertEquals(today, day[0].replace('/', '-'));
            sum += Double.parseDouble(day[1]);
        }
        return sum;
    }

    @Test
    public void salesStatisticsChartTheWeekTheShopTabSums() throws Exception {
        MainActivity m = shop("13800000001");
        int orders = Integer.parseInt(text(m, R.id.tv_sale_order)), visits = visits(m);
        double money = Double.parseDouble(text(m, R.id.tv_sale_money));
        tile(m, 3);
        SaleActivity sa = next(m, SaleActivity.class);
        int[] cards = {R.id.ll_my_sales_order, R.id.ll_my_sales_amount, R.id.ll_my_sales_visit};
        // Each card's inner item must be visible before its chart is read.
        waitFor("three charts", () -> java.util.Arrays.stream(cards).allMatch(c -> sa.findViewById(c).findViewById(R.id.ll_my_sales_item).isShown()));
        double[] week = {orders, money, visits};
        for (int i = 0; i < 3; i++) {
            // Each card's chart and detail list must add up to the shop tab's weekly figure, with
            // 0.001 tolerance for money.
            assertEquals(week[i], chartSum(sa.findViewById(cards[i]).findViewById(R.id.view_chart)), 0.001);
            assertEquals(week[i], detailSum(sa, cards[i]), 0.001);
        }
    }

    @Test
    public void aTaskAcceptedMovesToOngoingWithItsSalesAndStrategies() {
        MainActivity m = shop("13800000001");
        tile(m, 4);
        MyTasksActivity t = next(m, MyTasksActivity.class);
        ListView fresh = list(t, R.id.ll_pullview);
        // Task rows start at position 1 in these lists, as the loops below also skip 0, so a count
        // above 1 means at least one task.
        waitFor("new tasks", () -> fresh.getCount() > 1);
        String goods = ((TextView) fresh.getChildAt(1).findViewById(R.id.tv_desc)).getText().toString();
        pick(fresh, goods);
        TaskDetailActivity2 d = next(t, TaskDetailActivity2.class);
        String id = d.getIntent().getStringExtra("taskId");
        // The task page is ready once its WebView has loaded a URL.
        waitFor("the task page", () -> shadowOf((WebView) d.findViewById(R.id.wv_task_detail)).getLastLoadedUrl() != null);
        click(d, R.id.btn_get_task);
        waitFor("the task accepted", d::isFinishing);
        assertEquals("领取成功，任务商品已上架到您的店铺", toast());
        // Accepting a task closes the detail page and opens the task's sales screen, with sales
        // starting at 0.
        SalesActivity sales = next(d, SalesActivity.class);
        waitFor("the task's sales", () -> text(sales, R.id.tv_product_name).equals(goods));
        assertEquals("销量：0", text(sales, R.id.tv_sales_count));
        click(sales, R.id.btn_help);
        TaskHelperActivity help = next(sales, TaskHelperActivity.class);
        ListView tips = list(help, R.id.ll_pullview);
        waitFor("the strategies", () -> tips.getCount() > 1);
        tips.performItemClick(tips.getChildAt(1), 1, 0);
        TaskHelperDetailActivity tip = next(help, TaskHelperDetailActivity.class);
        waitFor("the strategy page", () -> String.valueOf(shadowOf((WebView) tip.findViewById(R.id.wv_task_helper_detail)).getLastLoadedUrl()).contains("/h5/strategy/"));

        back(t);
        // Back on the task list, the accepted task must leave the new-task list.
        waitFor("the task gone from new tasks", () -> row(fresh, goods) == null);
        ((android.widget.RadioButton) t.findViewById(R.id.rdo_task_manage)).setChecked(true);
        idle();
        ListView ongoing = list(t, R.id.ll_pullview);
        waitFor("ongoing tasks", () -> ongoing.getCount() > 1);
        List<String> ids = new ArrayList<>();
        // Each ongoing row is clicked and the taskId it would open is collected; the accepted task
        // must be among them.
        for (int i = 1; i < ongoing.getCount(); i++) {
            ongoing.performItemClick(null, i, 0);
            ids.add(shadowOf(t).getNextStartedActivity().getStringExtra("taskId"));
        }
        assertTrue(ids + " " + id, ids.contains(id));
    }

    @Test
    public void groupBuysListTheGroupGoodsAndMyGroupsWithTheirMembers() {
        MainActivity m = shop("13800000001");
        tile(m, 5);
        GroupBuyActivity g = next(m, GroupBuyActivity.class);
        AdapterView<?> grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) g.findViewById(R.id.pull_refresh_gridview)).getRefreshableView();
        // The grid shows each group good as a title line followed by a price line.
        waitFor("the group goods", () -> texts(grid).contains("坚果礼盒\n¥59.0\n"));
        click(g, R.id.tv_mytogetherbuy);
        // The my-groups list lives in the fragment tagged "mygroupbuy".
        ListView mine = ((PullToRefreshListView) g.getSupportFragmentManager().findFragmentByTag("mygroupbuy").getView()
                .findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor("my groups", () -> mine.getCount() > 1);
        Intent open = null;
        // Scrolls to each row and clicks its ongoing button until the seed group's guid is opened;
        // the child index is the position minus the first visible one.
        for (int p = 1; p < mine.getCount() && (open == null || !"g-1001".equals(open.getStringExtra("guid"))); p++) { // the seed's group
            mine.setSelection(p);
            idle();
            mine.getChildAt(p - mine.getFirstVisiblePosition()).findViewById(R.id.btn_mygroup_ongoing).performClick();
            open = shadowOf(g).getNextStartedActivity();
        }
        assertEquals("g-1001", open.getStringExtra("guid"));
        MyDetailGroupBuyActivity d = start(MyDetailGroupBuyActivity.class, open);
        waitFor("the members", () -> shown(d).contains("纯棉短袖T恤\n团购价：¥49.00\n") && shown(d).contains("参团的人\n张三\n李四\n"));
    }

    @Test
    public void salesDetailLeavesOutADayWithoutItsValue() {
        // Hand-built data for type 20: the second day has no "orders" value.
        SaleDetailActivity d = start(SaleDetailActivity.class, new Intent().putExtra("type", 20)
                .putExtra("data", "{\"Data\":{\"orderList\":[{\"day\":\"2026-12-16\",\"orders\":3},{\"day\":\"2026-12-17\"}]}}"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        ListView l = (ListView) d.findViewById(R.id.listview);
        // Only the day that has a value is listed.
        assertEquals(1, l.getAdapter().getCount());
        assertTrue(texts(l.getAdapter().getView(0, null, l)).contains("3"));
    }

    /** The older shop header and my group-buy rows, laid out again for another row or after scrolling. */
    @Test
    public void oldShopHeaderAndGroupRowsShowTheirOwnState() throws Exception {
        MainActivity m = login("13800000001", "123456");
        // Built directly with empty data, so only the view logic is exercised.
        com.talletia.weidian.adapter.ShopListAdapter shop = new com.talletia.weidian.adapter.ShopListAdapter(m,
                new org.json.JSONObject(), new org.json.JSONObject(), new org.json.JSONArray());
        ListView l = new ListView(m);
        // performClick returns true only when a listener handled the click.
        assertTrue(shop.getView(0, null, l).findViewById(R.id.rb_sale).performClick());
        // The choice must survive the header being rebuilt from a null convertView.
        View header = shop.getView(0, null, l); // scrolled off and back: a new header
        assertTrue(((android.widget.RadioButton) header.findViewById(R.id.rb_sale)).isChecked());

        // Row template whose Status is filled in as 1 or 0.
        String row = "{\"Group_Guid\":\"g\",\"Article_Img_X\":\"\",\"Group_Enddate\":\"2099/01/01 00:00:00\",\"Article_Title\":\"t\","
                + "\"Article_Market_Price\":\"2\",\"Group_Price\":\"1\",\"Status\":%d}";
        com.talletia.weidian.adapter.MyGroupAdapter groups = new com.talletia.weidian.adapter.MyGroupAdapter(
                new org.json.JSONArray("[" + String.format(row, 1) + "," + String.format(row, 0) + "]"), m);
        View v = groups.getView(0, null, l);
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_mygroup_ongoing).getVisibility());
        // Reusing the status-1 view for a status-0 row must hide the button it showed.
        groups.getView(1, v, l); // not started: no action
        assertEquals(View.GONE, v.findViewById(R.id.btn_mygroup_ongoing).getVisibility());
    }
}
