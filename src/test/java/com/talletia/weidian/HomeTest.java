/*
 * Checks the home tab and the screens it opens: its feed from the server, navigation and banner
 * links, promotions and flash sales, category tabs with shelving, sorting by price, and the older
 * home lists' scrolling broadcasts. The helpers find a view by its exact visible text, tap the
 * nearest clickable view holding it, and wait until screens show texts, since replies come from
 * background tasks. Goods in the shop account's lists are shelved and unshelved through the server
 * first, so a test starts from a known state.
 */
package com.talletia.weidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.talletia.weidian.activity.FirstPageFragment;
import com.talletia.weidian.activity.GoodsDetailActivity;
import com.talletia.weidian.activity.HomeFragment;
import com.talletia.weidian.activity.MainActivity;
import com.talletia.weidian.activity.MoreCategoryActivity;
import com.talletia.weidian.activity.SaleFlashActivity;
import com.talletia.weidian.activity.SalesBestDoubleActivity;
import com.talletia.weidian.activity.SortSaleActivity;
import com.talletia.weidian.activity.WebActivity;
import com.talletia.weidian.server.Server;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The home tab: its feed and what it opens. A tall screen, so that a whole list shows. */
@Config(qualifiers = "w360dp-h1400dp")
public class HomeTest extends AppTest {

    /** The visible TextView (not a text box) under v showing exactly text, or null. */
    static View withText(View v, String text) {
        // Hidden subtrees are skipped, and the first match in depth-first order is returned.
        if (v.getVisibility() != View.VISIBLE) return null;
        // EditText is a TextView too; it is left out so typed text cannot match.
        if (v instanceof TextView && !(v instanceof android.widget.EditText) && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = withText(((ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    static View screen(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Waits until a shows text, then taps it (the touch goes to the first clickable view that holds it). */
    static void tap(Activity a, String text) {
        waitFor(text, () -> withText(screen(a), text) != null);
        View v = withText(screen(a), text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        assertTrue(v.performClick());
        idle();
    }

    /** Taps the view with this id once the screen's loading dialog is gone, as a person waits for it. */
    static void tapWhenLoaded(Activity a, int id) {
        // LoadingDialog's showing state is shared by all screens, so a dialog from another screen
        // also holds this back.
        waitFor("loaded", () -> !com.talletia.weidian.dialog.LoadingDialog.isShowing());
        click(a, id);
    }

    static void shows(Activity a, String... texts) {
        // Each text is waited for on its own, up to the full timeout each.
        for (String t : texts) waitFor(t + " on " + a.getClass().getSimpleName(), () -> texts(screen(a)).contains(t));
    }

    @Test
    public void homeFeedShowsTheServersGoodsAndOpensWebLinks() {
        MainActivity m = login("13800000001", "123456");
        shows(m, "服装", "美妆", "食品", "开店攻略", "新手开店指南", "坚果礼盒", "¥69.00", "：卖出了 ");
        GridView nav = (GridView) m.findViewById(R.id.gv_navigation);
        // The third navigation cell opens a web page at the strategy address.
        nav.performItemClick(nav.getChildAt(2), 2, 2);
        Intent web = shadowOf(m).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Server.BASE + "/h5/strategy", web.getStringExtra("url"));
        // the third banner links to a web page
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) ((ViewGroup) m.findViewById(R.id.slider)).getChildAt(0);
        // Jumps to the third banner without animation, so its page is attached.
        pager.setCurrentItem(2, false);
        idle();
        List<String> urls = new ArrayList<>();
        // Child order need not match page order, so every attached page is clicked and the
        // collected links are searched for the web page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent o = shadowOf(m).getNextStartedActivity();
            if (o != null) urls.add(o.getComponent().getShortClassName() + " " + o.getStringExtra("url"));
        }
        assertTrue(urls.toString(), urls.contains(".activity.WebActivity " + Server.BASE + "/h5/strategy"));
    }

    @Test
    public void promotionsAndTheFlashSaleOpenTheirGoods() {
        MainActivity m = login("13800000001", "123456");
        shows(m, "坚果礼盒");
        m.findViewById(R.id.ll_hot_0).performClick();
        SalesBestDoubleActivity hot = next(m, SalesBestDoubleActivity.class);
        shows(hot, "爆款推荐", "保湿面霜", "进口口红");
        m.findViewById(R.id.img_time_buy).performClick();
        SaleFlashActivity flash = next(m, SaleFlashActivity.class);
        shows(flash, "纯棉短袖T恤", "¥49.00", "原价：99.00");
        View row = (View) withText(screen(flash), "纯棉短袖T恤").getParent();
        View buy = row.findViewById(R.id.tv_sale);
        // A running sale has its buy button enabled and no before-start label.
        assertTrue("the sale runs", buy.isEnabled() && !texts(row).contains("距开始"));
        TextView left = (TextView) row.findViewById(R.id.tv_time);
        String before = left.getText().toString();
        // Moves the main looper's clock 2 s on, so the countdown ticks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The label is compared as a string: with the same prefix, a lower remaining time sorts
        // before the old one.
        assertTrue(before + " counts down", before.startsWith("0天") && left.getText().toString().compareTo(before) < 0);
        buy.performClick();
        Intent detail = shadowOf(flash).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The flash sale opens the product with both its activity id and product id set to 1.
        assertEquals("1", detail.getStringExtra("ACTIVITY_ID"));
        assertEquals("1", detail.getStringExtra("id"));
    }

    @Test
    public void aCategoryTabListsItsGoodsShelvesOneAndPullsDownWhatChanged() throws Exception {
        MainActivity m = login("13800000002", "123456");
        // Takes product 7 off the shelf on the server, so the shirt's row starts with the shelve
        // label whatever an earlier test did.
        ShopsTest.post("/ProductServer/Product/DeleteProduct", "token", com.talletia.weidian.util.Contents.TOKEN, "productIds", "7");
        tap(m, "服装");
        android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) m.findViewById(R.id.viewpager);
        View page = ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem()).getView();
        waitFor("clothes", () -> texts(page).contains("休闲牛仔裤") && texts(page).contains("格子衬衫"));
        // Goods of another category must not appear in the clothes tab.
        assertTrue(texts(page), !texts(page).contains("坚果礼盒"));
        assertEquals("上架", operate(page, "格子衬衫").getText().toString());
        operate(page, "格子衬衫").performClick();
        // Once shelved the row's button offers sharing.
        waitFor("shelved", () -> operate(page, "格子衬衫").getText().toString().equals("分享"));
        // the shirt leaves the shelf elsewhere (the shop's own list); pulling down shows page 1 anew
        ShopsTest.post("/ProductServer/Product/DeleteProduct", "token", com.talletia.weidian.util.Contents.TOKEN, "productIds", "7");
        ((com.handmark.pulltorefresh.library.PullToRefreshListView) page.findViewById(R.id.mPullView)).setRefreshing();
        waitFor("reloaded", () -> operate(page, "格子衬衫").getText().toString().equals("上架"));
        // Split with -1 keeps trailing pieces, so pieces minus one counts the shirt's rows:
        // exactly one means the reload replaced the list rather than adding to it.
        assertEquals(1, texts(page).split("格子衬衫", -1).length - 1);
    }

    /** The shelve/share button of the goods row named name. */
    static TextView operate(View page, String name) {
        // The name's grandparent is the goods row, which holds the button.
        return (TextView) ((View) withText(page, name).getParent().getParent()).findViewById(R.id.tv_operate);
    }

    @Test
    public void categoriesOpenTheirGoodsSortedByPrice() {
        login("13800000001", "123456");
        MoreCategoryActivity more = start(MoreCategoryActivity.class, null);
        tap(more, "食品");
        SortSaleActivity sort = next(more, SortSaleActivity.class);
        shows(sort, "坚果礼盒", "牛肉干", "草莓果酱");
        tapWhenLoaded(sort, R.id.ll_sort_price);
        // the screen's own request, not the shared dialog: a late reply of the home tab closes that too
        waitFor("the first sort", () -> field(sort, "getProuctByListTask") == null);
        click(sort, R.id.ll_sort_price);
        waitFor("ascending prices", () -> order(texts(screen(sort)), "草莓果酱", "牛肉干", "坚果礼盒"));
    }

    /** The older home lists scroll their broadcasts only while their screen lives. */
    @Test
    public void oldHomeListsStopScrollingTheirBroadcastsWhenTheyGo() {
        login("13800000001", "123456");
        // Both fragments are checked the same way, each in its own host screen.
        for (android.support.v4.app.Fragment f : new android.support.v4.app.Fragment[] {new HomeFragment(), new FirstPageFragment()}) {
            ActivityController<android.support.v4.app.FragmentActivity> c = host(f);
            android.os.Handler scroll = (android.os.Handler) field(field(f, "firstPageAdapter"), "mHandler");
            // While the screen lives, the adapter's handler keeps a message of what 0 queued to
            // scroll the broadcasts.
            waitFor("the broadcasts of " + f.getClass().getSimpleName() + " scrolling", () -> scroll.hasMessages(0));
            c.pause().stop().destroy();
            // After destroy no such message may remain.
            assertFalse(scroll.hasMessages(0));
        }
    }

    static boolean order(String text, String... names) {
        // Each name must be found and at or before the next one: with A at 5 and B at 9 the pair
        // passes; with B missing, 5 > -1 fails it.
        for (int i = 1; i < names.length; i++)
            if (text.indexOf(names[i - 1]) < 0 || text.indexOf(names[i - 1]) > text.indexOf(names[i])) return false;
        return true;
    }
}
