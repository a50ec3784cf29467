/*
 * Robolectric tests of the product detail page: each test logs in, starts GoodsDetailActivity with
 * a string "id" extra and waits until the header title has text, then checks the screen text,
 * toasts, the next started activity or backend state. detail opens the page the way a goods list
 * does, page follows a link to the web "more" screen and returns the URL its WebView loaded, and
 * likes reads the like count straight from the backend. A tap can therefore be checked against the
 * server as well as against the screen.
 */
package com.talletia.weidian;

import static com.talletia.weidian.BuyTest.screen;
import static com.talletia.weidian.BuyTest.str;
import static com.talletia.weidian.BuyTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talletia.weidian.activity.GoodsDetailActivity;
import com.talletia.weidian.activity.GoodsDetailMoreActivity;
import com.talletia.weidian.activity.ProductManageActivity;
import com.talletia.weidian.activity.ShopShowActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProductTest extends AppTest {

    /**
     * Builds the same intent a goods list sends, carrying only the product id as a string extra,
     * and hands it to detail(Intent).
     */
    static GoodsDetailActivity detail(String id) {
        return detail(new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("id", id));
    }

    /** The product page as the goods lists open it. */
    static GoodsDetailActivity detail(Intent i) {
        GoodsDetailActivity d = start(GoodsDetailActivity.class, i);
        // The title is filled only once the product's data has arrived, so checks made before this
        // wait would read blank fields.
        waitFor("the product", () -> texts(d.findViewById(R.id.tv_header_title)).length() > 0);
        return d;
    }

    /**
     * Clicks link, takes the GoodsDetailMoreActivity that the click started and returns the URL
     * its WebView last loaded. For example, ll_getmore on product 11 yields a URL ending in
     * /h5/product/11.
     */
    static String page(GoodsDetailActivity d, int link) {
        click(d, link);
        GoodsDetailMoreActivity m = next(d, GoodsDetailMoreActivity.class);
        return shadowOf((WebView) m.findViewById(R.id.wv_goods_detail_more)).getLastLoadedUrl();
    }

    /** The like count that the backend keeps for product id. */
    static int likes(String id) throws Exception {
        // Reads the integer "Superb" inside the reply's "Data" object.
        return OrdersTest.call("/ProductServer/Product/GetProductById", "id", id).getJSONObject("Data").getIntValue("Superb");
    }

    /**
     * Covers the price, rebate and gift texts, both web links, a like, a related product, and a
     * product whose shelving buttons are disabled.
     */
    @Test
    public void detailShowsPriceRebateGiftsRelatedGoodsAndItsPages() throws Exception {
        login("13800000001", "123456");
        GoodsDetailActivity d = detail("11");
        String t = screen(d);
        // The failure message carries the whole screen text, so a missing string shows what did
        // appear instead; the last price shown here is a related product's.
        for (String s : new String[] {"牛肉干", "售价：35.00", "返利：3.00", "原价：45.00", "赠品：蜂蜜柚子茶", "已上架", "售价：69.00"})
            assertTrue(s + " in " + t, t.contains(s));
        assertTrue(page(d, R.id.ll_getmore).endsWith("/h5/product/11"));
        assertTrue(page(d, R.id.ll_good_comment).endsWith("/h5/comments/11"));
        // The count is read before the tap, so the check is relative: whatever count earlier runs
        // left, it must rise by exactly one.
        int likes = likes("11");
        click(d, R.id.ll_goodpraise);
        // Waiting for the toast ensures the like request has finished before the backend is read
        // again.
        waitFor("the like", () -> "点赞成功".equals(toast()));
        assertEquals(likes + 1, likes("11"));
        click(d, R.id.rv_good_related_left);
        // The left related item opens another detail page; only its intent's id is checked.
        assertEquals("4", next(d, GoodsDetailActivity.class).getIntent().getStringExtra("id"));
        GoodsDetailActivity none = detail("5");
        assertFalse(none.findViewById(R.id.btn_puton).isEnabled());
        assertFalse(none.findViewById(R.id.btn_buy_puton).isEnabled());
    }

    @Test
    public void shelvedGoodsAreListedAmongMyStoresGoods() {
        login("13800000001", "123456");
        GoodsDetailActivity d = detail("12");
        // Shelving turns tv_add into the GoodsDetail_added text and shows ll_normal_buy.
        click(d, R.id.btn_puton);
        waitFor("the shelving", () -> "已上架到我的店铺".equals(toast()));
        assertEquals(str(R.string.GoodsDetail_added), ((TextView) d.findViewById(R.id.tv_add)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_normal_buy).getVisibility());
        GoodsDetailActivity d2 = detail("9");
        click(d2, R.id.btn_buy_puton);
        // Buying and shelving goes through a confirm dialog first, then a spec dialog whose ok
        // button reads 下一步.
        tap(dialog(), R.id.btn_confirm);
        waitFor("the spec dialog", () -> dialog().findViewById(R.id.btn_ok) != null);
        assertEquals("下一步", ((TextView) dialog().findViewById(R.id.btn_ok)).getText().toString());
        ProductManageActivity m = start(ProductManageActivity.class, null);
        // The store's goods list must show the goods shelved by both paths.
        waitFor("my goods", () -> screen(m).contains("草莓果酱") && screen(m).contains("进口口红"));
    }

    @Test
    public void sharingGivesFriendsPartOfTheRebate() {
        login("13800000001", "123456");
        // The shop share's toast is checked without waiting, so it must appear as soon as the
        // share item is tapped.
        ShopShowActivity s = start(ShopShowActivity.class, new Intent().putExtra("storeid", "2"));
        waitFor("the shop", () -> screen(s).contains("芳芳优选"));
        click(s, R.id.ll_shop_share);
        tap(dialog(), R.id.ll_share_wx_q);
        assertEquals("分享成功", toast());
        GoodsDetailActivity d = detail("2");
        click(d, R.id.btn_share);
        Dialog c = dialog();
        TextView price = c.findViewById(R.id.et_changeprice);
        price.setText("20");
        // An entry of 20 is replaced by 10.00 and the change_price_tip toast appears.
        assertEquals(str(R.string.change_price_tip), toast());
        assertEquals("10.00", price.getText().toString());
        price.setText("4");
        // The real price falls by exactly what is entered: 4 gives 125.00元 and 4.55 gives 124.45元,
        // both adding up to 129.00.
        assertEquals("125.00元", ((TextView) c.findViewById(R.id.tv_realprice)).getText().toString());
        price.setText("."); // the first keystroke of ".5"
        price.setText("4.55");
        assertEquals("124.45元", ((TextView) c.findViewById(R.id.tv_realprice)).getText().toString());
        tap(c, R.id.btn_shareout);
        tap(dialog(), R.id.ll_share_wx_f);
        waitFor("the shared link", () -> "分享成功".equals(toast()));
    }

    @Test
    public void creditHelperMadeWithoutAContextLoadsItsTexts() {
        // The static is cleared first, so the constructor without a Context must load the text
        // itself; the expected value is the application's resource string.
        com.talletia.weidian.util.ShareCreditSettingHelper.STRING_DEFAULT = null;
        new com.talletia.weidian.util.ShareCreditSettingHelper();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ShareCreditSettingHelper_credit_default),
                com.talletia.weidian.util.ShareCreditSettingHelper.STRING_DEFAULT);
    }
}
