// Stand-in backend (see Server): the cart of each user (api.md 4.4): add (with the product's gifts), quantities,
// delete rows, clear, count, and the activity check before buying an activity's goods.
package com.talletia.weidian.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.talletia.weidian.server.Kit.*;

final class Cart {
    private Cart() {}

    static Table carts() { return Db.table("carts"); }

    static List<JSONObject> of(JSONObject u) { return rows(carts(), r -> r.getString("user").equals(u.getString("phone"))); }

    static int stock(JSONObject p, String skuId) {
        JSONObject sku = Products.findSku(p, skuId);
        return sku != null ? sku.getIntValue("stock") : p.getIntValue("stock");
    }

    private static JSONObject row(JSONObject r) {
        JSONObject p = Db.products.get(r.getString("goodsid")), s = Db.stores.get(r.getString("storeid"));
        JSONObject sku = Products.findSku(p, r.getString("skuid"));
        boolean gift = "2".equals(r.getString("type"));
        JSONObject o = o("id", r.getString("id"), "type", r.getString("type"), "parentid", r.getString("parentid"), "goodsid", p.getString("id"),
                "skuid", r.getString("skuid"), "storeid", r.getString("storeid"), "storeName", s.getString("storeName"), "title", p.getString("name"),
                "img_url", Products.img(p), "currentPrice", gift ? "0.00" : money(Products.price(p, r.getString("skuid"), "")),
                "goodsnum", r.getIntValue("num"), "IsTaxGoods", p.getBooleanValue("tax") ? "1" : "0");
        for (String[] k : new String[][] {{"color", "颜色"}, {"unit", "尺码"}, {"package", "套餐"}}) {
            boolean has = sku != null && sku.containsKey(k[0]);
            o.put(k[0] + "_id", has ? sku.getString("id") : "0");
            o.put(k[0] + "_title", has ? sku.getString(k[0]) : "");
            o.put(k[0] + "_basetitle", has ? k[1] : "");
        }
        return o;
    }

    /** The cart as the app shows it: one entry a store with its rows and total. */
    static JSONArray view(JSONObject u) {
        Map<String, JSONObject> by = new LinkedHashMap<>();
        for (JSONObject r : of(u)) {
            JSONObject x = row(r), g = by.computeIfAbsent(r.getString("storeid"), k -> o("storeid", k, "storeName", x.getString("storeName"),
                    "totalPrice", "0.00", "CartList", new JSONArray()));
            g.getJSONArray("CartList").add(x);
            g.put("totalPrice", money(d(g.get("totalPrice")) + d(x.get("currentPrice")) * x.getIntValue("goodsnum")));
        }
        return arr(by.values());
    }

    private static JSONObject main(JSONObject u, String pid, String sku) throws Fail {
        String s = sku.isEmpty() ? "0" : sku;
        return of(u).stream().filter(r -> "1".equals(r.getString("type")) && r.getString("goodsid").equals(pid) && r.getString("skuid").equals(s))
                .findFirst().orElseThrow(() -> new Fail("购物车中没有该商品"));
    }

    /** Sets a main row's quantity, its gifts following it. */
    private static void setNum(JSONObject r, int n) throws Fail {
        if (n < 1) throw new Fail("数量不能少于1");
        if (n > stock(Db.products.get(r.getString("goodsid")), r.getString("skuid"))) throw new Fail("库存不足");
        r.put("num", n);
        for (JSONObject g : rows(carts(), x -> r.getString("id").equals(x.getString("parentid")))) g.put("num", n);
    }

    static void remove(JSONObject r) {
        carts().remove(r.getString("id"));
        rows(carts(), x -> r.getString("id").equals(x.getString("parentid"))).forEach(x -> carts().remove(x.getString("id")));
    }

    static void register() {
        Server.on("/ProductServer/ShopCart/AddToShopCart", c -> {
            JSONObject u = c.user(), p = Products.get(c.get("productId"));
            String sku = c.get("skuid").isEmpty() ? "0" : c.get("skuid"), store = c.get("storeId");
            if (Db.stores.get(store) == null) store = u.getString("storeId");
            int n = i(c, "Num", 1);
            if (!"0".equals(sku) && Products.findSku(p, sku) == null) throw new Fail("请选择商品规格");
            JSONObject r = null;
            for (JSONObject x : of(u))
                if ("1".equals(x.getString("type")) && x.getString("goodsid").equals(p.getString("id")) && x.getString("skuid").equals(sku)) r = x;
            if (r == null) {
                if (n < 1 || n > stock(p, sku)) throw new Fail("库存不足");
                r = carts().add(o("user", u.getString("phone"), "goodsid", p.getString("id"), "skuid", sku, "storeid", store,
                        "num", n, "type", "1", "parentid", "0"));
                if (p.getJSONArray("gifts") != null) for (Object g : p.getJSONArray("gifts"))
                    carts().add(o("user", u.getString("phone"), "goodsid", g, "skuid", "0", "storeid", store, "num", n, "type", "2",
                            "parentid", r.getString("id")));
            } else setNum(r, r.getIntValue("num") + n);
            c.msg = "已加入购物车";
            return "1".equals(c.get("isReturnDataList")) ? view(u) : o("count", count(u));
        });
        Server.on("/ProductServer/ShopCart/GainCartList", c -> view(c.user()));
        Server.on("/ProductServer/ShopCart/ModifyPrpductNum", c -> {
            JSONObject u = c.user(), r = main(u, c.get("productId"), c.get("skuid"));
            setNum(r, r.getIntValue("num") + ("add".equals(c.get("type")) ? 1 : -1));
            return view(u);
        });
        Server.on("/ProductServer/ShopCart/SetPrpductNum", c -> {
            JSONObject u = c.user();
            setNum(main(u, c.get("productId"), c.get("skuid")), i(c, "num", 0));
            c.msg = "数量已修改";
            return view(u);
        });
        Server.on("/ProductServer/ShopCart/ClearShopCartByProductId", c -> {
            JSONObject u = c.user();
            int n = 0;
            for (String id : c.get("productid").split(",")) {
                JSONObject r = carts().get(id.trim());
                if (r != null && r.getString("user").equals(u.getString("phone"))) { remove(r); n++; }
            }
            if (n == 0) throw new Fail("购物车中没有该商品");
            c.msg = "已删除";
            return view(u);
        });
        Server.on("/ProductServer/ShopCart/ClearShopCart", c -> {
            of(c.user()).forEach(r -> carts().remove(r.getString("id")));
            c.msg = "购物车已清空";
            return null;
        });
        Server.on("/ProductServer/ShopCart/GainCartCount", c -> count(c.user()));
        Server.on("/ActivitiesCheck/ActivityCheck", c -> {
            JSONObject a = need(Db.activities.get(c.get("ActivityId")), "活动");
            if ("4".equals(a.getString("type")) && Catalog.left(a) <= 0) throw new Fail("活动已结束");
            JSONArray items = JSON.parseArray(c.get("Products"));
            int limit = a.getIntValue("limit");
            for (Object x : items == null ? new JSONArray() : items) {
                JSONObject it = (JSONObject) x, p = Products.get(it.getString("productid"));
                if (!a.getJSONArray("products").contains(p.getString("id"))) throw new Fail(p.getString("name") + " 不在活动中");
                int q = it.getIntValue("quantum");
                if (q > stock(p, it.getString("skuid"))) throw new Fail(p.getString("name") + " 库存不足");
                int bought = rows(Db.table("orders"), o -> c.get("Mobile").equals(o.getString("buyer")) && !o.getBooleanValue("closed")
                        && a.getString("id").equals(o.getString("activityId"))).size();
                if (limit > 0 && bought + q > limit) throw new Fail("每人限购" + limit + "件");
            }
            c.msg = "可以购买";
            return o("NeedVerificationCode", 0, "ActivityId", a.getString("id"));
        });
    }

    static int count(JSONObject u) { return of(u).stream().filter(r -> "1".equals(r.getString("type"))).mapToInt(r -> r.getIntValue("num")).sum(); }
}
