// Stand-in backend (see Server): the home feeds and discovery (api.md 4.3, 4.18): categories, banners, navigation,
// activities and their goods (flash sale countdown), recommended and category goods, product and shop search with
// the user's search words, star and recommended shops, yesterday's sales ranking, the ticker of recent sales.
package com.talletia.weidian.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.talletia.weidian.server.Kit.*;

final class Catalog {
    private Catalog() {}

    private static final long STARTED = System.currentTimeMillis();

    static JSONObject category(JSONObject c, boolean children) {
        JSONObject o = o("Id", c.getString("id"), "Name", c.getString("name"), "ImgUrl", Server.url(c.getString("image")),
                "Desc", c.getString("desc"), "Pid", c.getString("pid"), "id", c.getIntValue("id"), "title", c.getString("name"));
        if (children) {
            JSONArray kids = new JSONArray(), brands = new JSONArray();
            for (JSONObject k : Db.categories.values()) if (c.getString("id").equals(k.getString("pid"))) kids.add(category(k, false));
            for (JSONObject b : Db.brands.values())
                if (b.getJSONArray("categoryIds").contains(c.getString("id")))
                    brands.add(o("Id", b.getString("id"), "Name", b.getString("name"), "ImgUrl", Server.url(b.getString("image"))));
            o.put("Childs", kids);
            o.put("Brands", brands);
        }
        return o;
    }

    static JSONObject star(JSONObject s) {
        return o("store_id", s.getString("id"), "storelogo", Server.url(s.getString("storeLogo")), "storename", s.getString("storeName"),
                "description", s.getString("notice"), "levelno", s.getIntValue("levelNo"));
    }

    /** Stores by level and sales, best first. */
    static List<JSONObject> stars() {
        List<JSONObject> l = rows(Db.stores, s -> true);
        l.sort(Comparator.comparingInt((JSONObject s) -> s.getIntValue("levelNo")).thenComparingInt(s -> s.getIntValue("saleAmount")).reversed());
        return l;
    }

    private static JSONObject banner(JSONObject b) {
        return o("activityImage", Server.url(b.getString("image")), "activityName", b.getString("name"), "secondType", b.getString("secondType"),
                "activityUrl", Server.url(b.getString("url")), "productID", b.getString("productId"), "coverImage", Server.url(b.getString("cover")));
    }

    private static JSONObject activity(JSONObject a) {
        return o("id", a.getString("id"), "type", a.getString("type"), "activityImage", Server.url(a.getString("image")),
                "activityName", a.getString("name"), "coverImage", Server.url(a.getString("cover")), "productShowType", a.getString("productShowType"));
    }

    /** Seconds left of a timed activity (started with the server), 0 when over or untimed. */
    static long left(JSONObject a) {
        return Math.max(0, a.getLongValue("seconds") - (System.currentTimeMillis() - STARTED) / 1000);
    }

    private static void remember(Call c, String word, String type) {
        JSONObject u = me(c);
        if (u == null || word.trim().isEmpty()) return;
        JSONArray w = list(u, "searches");
        w.removeIf(x -> ((JSONObject) x).getString("name").equals(word.trim()));
        w.add(0, o("name", word.trim(), "type", type));
        while (w.size() > 10) w.remove(10);
    }

    static void register() {
        Server.on("/ProductServer/Product/GetCategory", c -> map(rows(Db.categories, k -> "0".equals(k.getString("pid"))), k -> category(k, true)));
        Server.on("/ProductServer/Artivities/GainAdvertisementList", c ->
                map(rows(Db.banners, b -> !b.containsKey("advertType")), Catalog::banner));
        Server.on("/ProductServer/Artivities/GainBrandAdvertList", c ->
                map(rows(Db.banners, b -> c.get("type").equals(b.getString("advertType"))), b -> o("Advert_Image", Server.url(b.getString("image")),
                        "Advert_Name", b.getString("name"), "Advert_Url", Server.url(b.getString("url")), "Second_Type", b.getString("secondType"),
                        "Product_Id", b.getString("productId"), "Cover_Image", Server.url(b.getString("cover")))));
        Server.on("/ProductServer/Artivities/GetHomeNavigationBtnList", c -> map(rows(Db.table("navs"), n -> true),
                n -> o("adIco", Server.url(n.getString("image")), "activityName", n.getString("name"), "activityUrl", Server.url(n.getString("url")))));
        Server.Action acts = c -> map(rows(Db.activities, a -> !"4".equals(a.getString("type")) || left(a) > 0), Catalog::activity);
        Server.on("/ProductServer/Artivities/GainActivitiesWithBaoKuanOrTeHuiForZXWP", acts);
        Server.on("/ProductServer/Artivities/GainActivitiesWithBaoKuanOrTeHui", acts);
        Server.on("/ProductServer/Artivities/GainActivityByPageAndId", c -> {
            JSONObject a = need(Db.activities.get(c.get("id")), "活动"), me = myStore(c);
            List<JSONObject> l = rows(Db.products, p -> a.getJSONArray("products").contains(p.getString("id")));
            return map(page(l, c, "pageIndex", "pageCount", 20), p -> {
                JSONObject r = Products.row(p, me);
                r.putAll(o("productId", p.getString("id"), "title", p.getString("name"), "img_url", Products.img(p), "img_y", Products.img(p),
                        "sell_price", money(Products.price(p, a.getString("id"))), "market_price", p.getString("marketPrice"),
                        "CountDownSeconds", 0, "TotalSeconds", left(a),
                        "coverImage", Server.url(a.getString("cover")), "activityName", a.getString("name")));
                return r;
            });
        });
        Server.on("/ProductServer/Product/TodayRecommed", c -> {
            JSONObject me = myStore(c);
            List<JSONObject> l = Products.sorted(p -> p.getIntValue("stock") > 0, "likes", false);
            return map(c.p.containsKey("pageindex") ? page(l, c, "pageindex", "pagesize", 15) : l, p -> Products.row(p, me));
        });
        Server.on("/ProductServer/Product/GetProductByList", c -> {
            JSONObject me = myStore(c);
            String cat = c.get("categoryId"), brand = c.get("brandid");
            int sort = i(c, "sortid", 0);
            List<JSONObject> l = Products.sorted(p -> Products.inCategory(p, cat) && (brand.isEmpty() || brand.equals("0")
                    || brand.equals(p.getString("brandId"))), sort == 2 ? "price" : sort == 3 ? "sales" : "", "1".equals(c.get("sequence")));
            return map(page(l, c, "pageIndex", "pagesize", 20), p -> Products.row(p, me));
        });
        Server.on("/ProductServer/Product/GainBrandRecommendProduct", c -> {
            JSONObject me = myStore(c);
            return map(page(Products.sorted(p -> true, "rebates", false), c, "pageindex", "pagesize", 10), p -> o("id", p.getString("id"),
                    "title", p.getString("name"), "img_url", Products.img(p), "sell_price", p.getString("price"),
                    "level_rebates", p.getString("rebates"), "isshelves", Products.onShelf(me, p.getString("id")) ? 1 : 0));
        });
        Server.Action search = c -> {
            String kw = c.get("keyword").trim(), cat = c.get("categoryId"), by = c.get("orderBy");
            remember(c, kw, "1");
            String key = by.equals("rebates") ? "rebates" : by.equals("SellCount") ? "sales" : by.equals("sell_price") ? "price" : "";
            List<JSONObject> l = Products.sorted(p -> Products.matches(p, kw) && Products.inCategory(p, cat), key, "asc".equals(c.get("sortType")));
            if (by.equals("update_time") && "desc".equals(c.get("sortType"))) java.util.Collections.reverse(l);
            return map(page(l, c, "pageIndex", "pageSize", 20), p -> o("Id", p.getString("id"), "Title", p.getString("name"),
                    "ImgUrl", p.getString("image"), "Sell_price", p.getString("price"), "SellCount", p.getIntValue("sales"),
                    "id", p.getString("id"), "productName", p.getString("name"), "productImage", Products.img(p),
                    "productPrice", p.getString("price"), "sales", p.getIntValue("sales")));
        };
        Server.on("/SearchServer/Search/SearchProduct", search);
        Server.on("/ProductServer/Product/SearchWithAllProducts", search);
        Server.on("/SearchServer/Search/SearchStores", c -> {
            String kw = c.get("keyWord").trim();
            remember(c, kw, "2");
            List<JSONObject> l = rows(Db.stores, s -> s.getString("storeName").contains(kw));
            if ("desc".equals(c.get("sortType"))) l.sort(Comparator.comparingInt((JSONObject s) -> s.getIntValue("saleAmount")).reversed());
            return map(page(l, c, "pageIndex", "pageSize", 20), s -> o("Id", s.getString("id"), "StoreName", s.getString("storeName"),
                    "StoreLogo", Server.url(s.getString("storeLogo")), "LevelLogo", Server.url("images/level" + s.getIntValue("levelNo") + ".png")));
        });
        Server.on("/SearchServer/Search/GainLastProductOrStores", c -> {
            JSONArray out = new JSONArray();
            JSONObject u = me(c);
            if (u != null) out.addAll(list(u, "searches"));
            for (JSONObject p : Products.sorted(p -> true, "sales", false))
                if (out.size() < 12 && out.stream().noneMatch(x -> ((JSONObject) x).getString("name").equals(p.getString("name"))))
                    out.add(o("name", p.getString("name"), "type", "1"));
            for (JSONObject s : stars()) if (out.size() < 15) out.add(o("name", s.getString("storeName"), "type", "2"));
            return out;
        });
        Server.on("/StoreServer/Store/GetStarStore", c -> map(page(stars(), c, "pageIndex", "pagesize", 9), Catalog::star));
        Server.on("/StoreServer/Store/GainRecommendStores", c -> map(page(stars(), c, "pageindex", "pagesize", 9), Catalog::star));
        Server.on("/ReportServer/Report/GainSalesOrder", c -> {
            String day = c.get("countdate").trim();
            Map<String, double[]> by = new LinkedHashMap<>();
            for (JSONObject o : rows(Db.table("orders"), o -> o.getIntValue("state") >= 2 && !o.getBooleanValue("closed") && o.getString("time").startsWith(day)))
                for (Object it : o.getJSONArray("items")) {
                    double[] v = by.computeIfAbsent(o.getString("storeId"), k -> new double[2]);
                    v[0] += ((JSONObject) it).getIntValue("qty");
                    v[1] += ((JSONObject) it).getIntValue("qty") * d(((JSONObject) it).get("price"));
                }
            JSONArray out = new JSONArray();
            by.entrySet().stream().sorted((a, b) -> Double.compare(b.getValue()[1], a.getValue()[1])).forEach(e -> {
                JSONObject s = Db.stores.get(e.getKey());
                out.add(o("salesorder", out.size() + 1, "storeName", s.getString("storeName"), "sales", (int) e.getValue()[0],
                        "moneyCount", money(e.getValue()[1]), "storeId", s.getString("id")));
            });
            return o("countdate", day, "countOrderList", out);
        });
        Server.on("/PrivateMessage/RemindTip/GainRemindMsgTip", c -> {
            JSONArray out = new JSONArray();
            List<JSONObject> l = rows(Db.table("orders"), o -> o.getIntValue("state") >= 2 && !o.getBooleanValue("closed"));
            l.sort(Comparator.comparing((JSONObject o) -> o.getString("time")).reversed());
            for (JSONObject o : page(l, 1, 5)) {
                JSONObject s = Db.stores.get(o.getString("storeId"));
                out.add(o("storeLogo", Server.url(s.getString("storeLogo")), "storeName", s.getString("storeName"),
                        "tipTile", "卖出了 " + o.getJSONArray("items").getJSONObject(0).getString("name")));
            }
            return out;
        });
    }

}
