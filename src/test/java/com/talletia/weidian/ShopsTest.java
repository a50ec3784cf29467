/*
 * Tests of search, other stores' pages and chat as opened from the home tabs, driven through
 * HomeTest's screen helpers on a 1400dp-tall screen so that more rows are laid out at once. Some
 * tests act as a second client: token logs another account in through VerifyAccount with a Base64
 * password, and post sends a URL-encoded form to Server.BASE, so messages reach the open chat
 * without going through its UI. details reads a store's order count and sales total from its
 * dialog, so a paid order can be checked as an increase of one and of its price.
 */
package com.talletia.weidian;

import static com.talletia.weidian.HomeTest.order;
import static com.talletia.weidian.HomeTest.screen;
import static com.talletia.weidian.HomeTest.shows;
import static com.talletia.weidian.HomeTest.tap;
import static com.talletia.weidian.HomeTest.tapWhenLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talletia.weidian.activity.ChatActivity;
import com.talletia.weidian.activity.MainActivity;
import com.talletia.weidian.activity.MoreStarStoreActivity;
import com.talletia.weidian.activity.SalesOrderActivity;
import com.talletia.weidian.activity.SearchActivity;
import com.talletia.weidian.activity.SearchAgencyActivity;
import com.talletia.weidian.activity.SearchResultActivity;
import com.talletia.weidian.activity.SearchShopActivity;
import com.talletia.weidian.activity.ShopShowActivity;
import com.talletia.weidian.activity.StarShopInfoActivity;
import com.talletia.weidian.server.Server;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Search, other shops and chat, as the home tabs open them. */
@Config(qualifiers = "w360dp-h1400dp")
public class ShopsTest extends AppTest {

    @Test
    public void searchProductsSortsAndRemembersTheWord() {
        MainActivity m = login("13800000001", "123456");
        click(m, R.id.tv_search);
        SearchAgencyActivity s = next(m, SearchAgencyActivity.class);
        type(s, R.id.et_top_title, "面");
        click(s, R.id.iv_search);
        SearchResultActivity r = next(s, SearchResultActivity.class);
        shows(r, "保湿面霜", "洗面奶");
        // A good whose name lacks the search word must not be listed.
        assertTrue(!texts(screen(r)).contains("坚果礼盒"));
        // The first price tap sorts dearest first and the second cheapest first.
        tapWhenLoaded(r, R.id.ll_price);
        waitFor("dearest first", () -> order(texts(screen(r)), "保湿面霜", "洗面奶"));
        tapWhenLoaded(r, R.id.ll_price);
        waitFor("cheapest first", () -> order(texts(screen(r)), "洗面奶", "保湿面霜"));
        tap(r, "洗面奶");
        assertEquals("6", shadowOf(r).getNextStartedActivity().getStringExtra("id"));
        click(m, R.id.tv_search);
        // Reopening search shows the last word used.
        shows(next(m, SearchAgencyActivity.class), "面");
    }

    @Test
    public void agencyHomeLeadsToStarShopsAndYesterdaysRanking() {
        // This account's home screen is the agency one.
        MainActivity m = login("13800000003", "123456");
        shows(m, "华南代理", "芳芳优选", "坚果礼盒");
        click(m, R.id.iv_top_right); // an agency searches all goods
        SearchAgencyActivity s = next(m, SearchAgencyActivity.class);
        type(s, R.id.et_top_title, "面");
        click(s, R.id.iv_search);
        SearchResultActivity r = next(s, SearchResultActivity.class);
        tap(r, "洗面奶");
        assertEquals("6", shadowOf(r).getNextStartedActivity().getStringExtra("id"));
        click(m, R.id.tv_starstore_more);
        MoreStarStoreActivity stars = next(m, MoreStarStoreActivity.class);
        shows(stars, "芳芳优选", "李明的小店");
        click(stars, R.id.tv_rank);
        SalesOrderActivity rank = next(stars, SalesOrderActivity.class);
        // yesterday the first store sold 2 shirts (108), the second one lipstick (99)
        shows(rank, "李明的小店", " 108", "芳芳优选", " 99");
        assertTrue(order(texts(screen(rank)), "李明的小店", "芳芳优选"));
        tap(rank, " 芳芳优选");
        assertEquals("2", next(rank, ShopShowActivity.class).getIntent().getStringExtra("storeid"));
    }

    @Test
    public void searchShopsFromTheHotWords() {
        MainActivity m = login("13800000003", "123456");
        click(m, R.id.tv_starstore_more);
        MoreStarStoreActivity stars = next(m, MoreStarStoreActivity.class);
        click(stars, R.id.ll_search);
        SearchActivity s = next(stars, SearchActivity.class);
        shows(s, "牛肉干", "芳芳优选");
        click(s, R.id.tv_type); // the word 商品 opens the type menu too
        // The type menu is a popup that shows after a delay, so 300 ms of looper time passes
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        android.widget.ListView types = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_list);
        // Item 1 switches the search type to shops.
        types.performItemClick(null, 1, 1);
        assertEquals(s.getString(R.string.search_shop), ((android.widget.TextView) s.findViewById(R.id.tv_type)).getText().toString());
        tap(s, "芳芳优选");
        SearchShopActivity found = next(s, SearchShopActivity.class);
        shows(found, "芳芳优选");
        tap(found, "芳芳优选");
        // Tapping a found shop must open it without starting another search.
        assertTrue("searched again", !com.talletia.weidian.dialog.LoadingDialog.showing());
        assertEquals("2", next(found, ShopShowActivity.class).getIntent().getStringExtra("storeid"));
    }

    @Test
    public void anotherShopShowsItsGoodsCategoriesLabelsAndProfile() throws Exception {
        MainActivity m = login("13800000003", "123456");
        tap(m, "芳芳优选");
        ShopShowActivity shop = next(m, ShopShowActivity.class);
        shows(shop, "芳芳优选", "美妆", "食品", "保湿面霜", "蜂蜜柚子茶");
        tap(shop, "食品");
        // Picking a category reloads the goods, so a good from another category disappears.
        waitFor("its food only", () -> !texts(screen(shop)).contains("保湿面霜"));
        shows(shop, "蜂蜜柚子茶");
        click(shop, R.id.tv_shop_label);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("正品保障"));
        click(shop, R.id.rl_shop);
        StarShopInfoActivity info = next(shop, StarShopInfoActivity.class);
        shows(info, "芳芳优选的店铺", "王芳");

        String[] was = details(shop); // its order count and sales total follow its paid orders
        login("13800000001", "123456");
        OrdersTest.buy("6", "2", 0, "999"); // 洗面奶, 45.00, paid from the balance
        // A fresh page from the same intent is opened, so the dialog shows reloaded figures: one
        // more order and 45 more in sales.
        String[] now = details(start(ShopShowActivity.class, shop.getIntent()));
        assertEquals(Integer.parseInt(was[0]) + 1, Integer.parseInt(now[0]));
        assertEquals(Double.parseDouble(was[1]) + 45, Double.parseDouble(now[1]), 0.001);
    }

    /** The order count and sales total that the shop page's "查看店铺" dialog shows once the shop's info came. */
    private static String[] details(ShopShowActivity shop) {
        // The dialog shows the reflected SaleAmount field, so the wait ensures it has arrived.
        waitFor("the shop's info", () -> field(shop, "SaleAmount") != null);
        click(shop, R.id.tv_shop_detail);
        android.view.View d = dialog().getWindow().getDecorView();
        return new String[] {((android.widget.TextView) d.findViewById(R.id.total_order)).getText().toString(),
                ((android.widget.TextView) d.findViewById(R.id.sale_amount)).getText().toString()};
    }

    @Test
    public void chatWithAShopShowsHistorySendsAndReceives() throws Exception {
        String peer = token("13800000002");
        // Store 2's owner writes to store 1 before the chat opens, so the message is part of the
        // history.
        post("/PrivateMessage/PrivateMessageManager/SendMessage", "token", peer, "toStoreId", "1", "content", "早上好");
        ChatActivity chat = chatWith("2", "芳芳优选");
        shows(chat, "芳芳优选", "早上好");
        type(chat, R.id.etNewComment, "有口红吗");
        click(chat, R.id.btn_submit);
        shows(chat, "有口红吗");
        post("/PrivateMessage/PrivateMessageManager/SendMessage", "token", peer, "toStoreId", "1", "content", "明天发货");
        // Two seconds of looper time lets the chat poll the server and show the new message.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shows(chat, "明天发货");
        assertTrue(order(texts(screen(chat)), "早上好", "有口红吗", "明天发货"));
        // Splitting with limit -1 keeps trailing parts, so the part count minus one equals the
        // number of occurrences; exactly one means polling did not add the sent message twice.
        assertEquals(1, texts(screen(chat)).split("有口红吗", -1).length - 1);
    }

    @Test
    public void chatWithAShopNeverWrittenToReceivesItsFirstMessage() throws Exception {
        ChatActivity chat = chatWith("3", "陈刚代理店");
        // starttimer must become true even though the history was empty, otherwise the next
        // message would never be fetched.
        waitFor("polling after the empty history", () -> (Boolean) field(chat, "starttimer"));
        post("/PrivateMessage/PrivateMessageManager/SendMessage", "token", token("13800000003"), "toStoreId", "1", "content", "在吗");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shows(chat, "在吗");
    }

    /** 13800000001 opens the storefront of the store and its chat. */
    private static ChatActivity chatWith(String storeId, String name) {
        login("13800000001", "123456");
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShopShowActivity.class);
        ShopShowActivity shop = start(ShopShowActivity.class, i.putExtra("storeid", storeId));
        shows(shop, name);
        click(shop, R.id.ll_shop_message);
        return next(shop, ChatActivity.class);
    }

    /** Another user's client: logs in and returns its token. */
    static String token(String phone) throws Exception {
        // The password goes out Base64-encoded from UTF-8; the token is Data.token in the reply.
        String r = post("/StoreServer/Store/VerifyAccount", "username", phone,
                "password", java.util.Base64.getEncoder().encodeToString("123456".getBytes(StandardCharsets.UTF_8)));
        return com.alibaba.fastjson.JSON.parseObject(r).getJSONObject("Data").getString("token");
    }

    static String post(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments are key, value pairs; only values are URL-encoded, so ("token", t, "content",
        // s) becomes token=t&content=encoded s. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(Server.BASE + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The whole body is read as UTF-8; an HTTP error status makes getInputStream throw an
        // IOException.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
