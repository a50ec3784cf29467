// Stand-in backend (see Server): products (api.md 4.3): detail, likes, a store's shelf (add, remove, list, its
// categories), the product library to shelve from, comments and share links. Also the product rows other files show.
package com.talletia.weidian.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static com.talletia.weidian.server.Kit.*;

final class Products {
    private Products() {}

    static JSONObject get(String id) throws Fail { return need(Db.products.get(id), "商品"); }

    static String img(JSONObject p) { return Server.url(p.getString("image")); }

    static boolean onShelf(JSONObject store, String pid) {
        return store != null && store.getJSONArray("shelf") != null && store.getJSONArray("shelf").contains(pid);
    }

    /** True when the product's category is cid or a child of it ("" and "0" match all). */
    static boolean inCategory(JSONObject p, String cid) {
        if (cid.isEmpty() || cid.equals("0") || cid.equals(p.getString("categoryId"))) return true;
        JSONObject c = Db.categories.get(p.getString("categoryId"));
        return c != null && cid.equals(c.getString("pid"));
    }

    /** The price a buyer pays: the activity's price when the product is in that activity, else its own. */
    static double price(JSONObject p, String activityId) {
        JSONObject a = Db.activities.get(activityId);
        JSONObject prices = a == null ? null : a.getJSONObject("prices");
        return d(prices != null && prices.containsKey(p.getString("id")) ? prices.get(p.getString("id")) : p.get("price"));
    }

    /** One of p as the app prices it (the detail gives the spec dialog no rebate, so a store owner pays this too):
     *  the activity's price when p is in that activity, else the SKU's, else its own. */
    static double price(JSONObject p, String skuId, String activityId) {
        JSONObject a = Db.activities.get(activityId), sku = findSku(p, skuId);
        boolean inAct = a != null && a.getJSONObject("prices") != null && a.getJSONObject("prices").containsKey(p.getString("id"));
        return sku == null || inAct ? price(p, activityId) : d(sku.get("price"));
    }

    /** The product row of lists (home, categories, shelves, library). */
    static JSONObject row(JSONObject p, JSONObject myStore) {
        String id = p.getString("id"), flage = onShelf(myStore, id) ? "1" : "0";
        return o("id", id, "productName", p.getString("name"), "productImage", img(p), "productImage_300_300", img(p),
                "productPrice", p.getString("price"), "rebates", p.getString("rebates"), "sales", p.getIntValue("sales"),
                "virtual_sell", p.getIntValue("sales"), "flage", flage, "isshelves", flage, "levelNo", 1,
                "url", Server.BASE + "/h5/product/" + id);
    }

    /** Products passing f, sorted by key (price, sales, rebates, likes, or "" for catalog order). */
    static List<JSONObject> sorted(Predicate<JSONObject> f, String key, boolean asc) {
        List<JSONObject> l = rows(Db.products, f);
        if (!key.isEmpty()) {
            Comparator<JSONObject> c = Comparator.comparingDouble(p -> d(p.get(key)));
            l.sort(asc ? c : c.reversed());
        }
        return l;
    }

    static boolean matches(JSONObject p, String kw) {
        return kw.isEmpty() || p.getString("name").contains(kw) || p.getString("summary").contains(kw);
    }

    private static JSONObject sku(JSONObject s, JSONObject p, String act) {
        String sid = s.getString("id");
        return o("Id", sid, "Price", money(price(p, sid, act)), "Stock", s.getIntValue("stock"), "Sku_Img", img(p),
                "Unit_Id", s.containsKey("unit") ? sid : "0", "Unit_Basetitle", "尺码", "Unit_Title", s(s, "unit"),
                "Color_Id", s.containsKey("color") ? sid : "0", "Color_Basetitle", "颜色", "Color_Title", s(s, "color"),
                "Package_Id", s.containsKey("package") ? sid : "0", "Package_Basetitle", "套餐", "Package_Title", s(s, "package"));
    }

    /** The SKU sid of p, or null for "0" / none. */
    static JSONObject findSku(JSONObject p, String sid) {
        JSONArray a = p.getJSONArray("skus");
        if (a != null) for (int i = 0; i < a.size(); i++) if (a.getJSONObject(i).getString("id").equals(sid)) return a.getJSONObject(i);
        return null;
    }

    static List<JSONObject> comments(String pid) { return rows(Db.table("comments"), m -> pid.equals(m.getString("productId"))); }

    static void register() {
        Server.on("/ProductServer/Product/GetProductById", c -> {
            JSONObject p = get(c.get("id")), me = myStore(c);
            String id = p.getString("id"), act = c.get("productfrom").isEmpty() ? "" : c.get("fromid");
            JSONArray skus = new JSONArray(), gifts = new JSONArray(), rel = new JSONArray(), albums = new JSONArray();
            if (p.getJSONArray("skus") != null) for (Object s : p.getJSONArray("skus")) skus.add(sku((JSONObject) s, p, act));
            if (p.getJSONArray("gifts") != null) for (Object g : p.getJSONArray("gifts")) {
                JSONObject q = get((String) g);
                gifts.add(o("Id", q.getString("id"), "ProductName", q.getString("name"), "ImageUrl", img(q), "SellPrice", "0.00"));
            }
            for (JSONObject q : sorted(q -> q != p && q.getString("categoryId").equals(p.getString("categoryId"))
                    || q.getString("brandId").equals(p.getString("brandId")) && q != p, "sales", false))
                if (rel.size() < 4) rel.add(o("Id", q.getString("id"), "ImageUrl", img(q), "SellPrice", q.getString("price")));
            albums.add(o("original_path", img(p)));
            JSONObject b = Db.brands.get(p.getString("brandId"));
            List<?> likers = list(p, "likers");
            return o("Id", id, "ProductName", p.getString("name"), "ImageUrl", img(p), "Image_300_300", img(p), "Albums", albums,
                    "Summary", p.getString("summary"), "BusinessName", b == null ? "" : b.getString("name"),
                    "BusinessPhone", "400-000-0000", "JgPhone", "400-000-0000", "MarketPrice", p.getString("marketPrice"),
                    "SellPrice", money(price(p, act)), "Rebates", p.getString("rebates"), "Stock", p.getIntValue("stock"),
                    "Sales", p.getIntValue("sales"), "Superb", p.getIntValue("likes"), "IsAdded", onShelf(me, id) ? 1 : 0,
                    "IsLiked", me != null && likers.contains(me.getString("id")) ? 1 : 0,
                    "IsTaxGoods", p.getBooleanValue("tax") ? "1" : "0", "CommentCount", comments(id).size(),
                    "Url", Server.BASE + "/h5/product/" + id, "CommentUrl", Server.BASE + "/h5/comments/" + id,
                    "ActivityShareUrl", Server.BASE + "/h5/product/" + id + (me == null ? "" : "?store=" + me.getString("id")),
                    "Gifts", gifts, "Bundles", new JSONArray(), "Relateds", rel, "Skus", skus); // no bundled sales in the data
        });
        Server.on("/ProductServer/ProductHandle/Zan", c -> {
            JSONObject p = get(c.get("id")), u = me(c);
            JSONArray likers = list(p, "likers");
            if (u != null && likers.contains(u.getString("storeId"))) throw new Fail("您已经赞过了");
            if (u != null) likers.add(u.getString("storeId")); // a visitor's like is counted, not remembered
            p.put("likes", p.getIntValue("likes") + 1);
            c.msg = "点赞成功";
            return o("curCount", p.getIntValue("likes"));
        });
        Server.on("/ProductServer/Product/AddProducts", c -> {
            JSONArray shelf = list(c.store(), "shelf");
            int n = 0;
            for (String id : c.get("productIds").split(",")) {
                if (id.trim().isEmpty()) continue;
                get(id.trim());
                if (!shelf.contains(id.trim())) { shelf.add(id.trim()); n++; }
            }
            if (n == 0) throw new Fail("商品已在您的店铺中");
            c.msg = "已上架到我的店铺";
            return null;
        });
        Server.on("/ProductServer/Product/DeleteProduct", c -> {
            JSONArray shelf = list(c.store(), "shelf");
            boolean gone = false;
            for (String id : c.get("productIds").split(",")) gone |= shelf.remove(id.trim());
            if (!gone) throw new Fail("店铺中没有该商品");
            c.msg = "已下架";
            return null;
        });
        Server.on("/ProductServer/Product/GetStoreProductList", c -> {
            JSONObject s = need(Db.stores.get(c.get("storeid")), "店铺"), me = myStore(c);
            String kw = c.get("keywords").trim(), cat = c.get("categoryId");
            int sort = i(c, "sort", 6);
            boolean asc = "1".equals(c.get("sequence").isEmpty() ? c.get("sequence ") : c.get("sequence"));
            List<JSONObject> l = new ArrayList<>();
            for (Object id : list(s, "shelf")) {
                JSONObject p = Db.products.get(id);
                if (p != null && matches(p, kw) && inCategory(p, cat)) l.add(p);
            }
            String key = sort == 2 ? "sales" : sort == 7 ? "price" : sort == 8 ? "rebates" : "";
            if (!key.isEmpty()) {
                Comparator<JSONObject> cmp = Comparator.comparingDouble(p -> d(p.get(key)));
                l.sort(asc ? cmp : cmp.reversed());
            } else if (sort != 1 && !asc) java.util.Collections.reverse(l); // by time: newest shelved first
            return map(page(l, c, "pageindex", "pagesize", 10), p -> row(p, me));
        });
        Server.on("/ProductServer/Product/GetStoreCategory", c -> {
            JSONObject s = need(Db.stores.get(c.get("storeid")), "店铺");
            JSONArray out = new JSONArray();
            for (JSONObject cat : Db.categories.values()) {
                if (!"0".equals(cat.getString("pid"))) continue;
                for (Object id : list(s, "shelf"))
                    if (Db.products.get(id) != null && inCategory(Db.products.get(id), cat.getString("id"))) {
                        out.add(Catalog.category(cat, false));
                        break;
                    }
            }
            return out;
        });
        Server.on("/ProductServer/Product/GetProductLibrary", c -> {
            JSONObject me = myStore(c);
            String jg = c.get("jgid"), kw = c.get("keywords").trim(), cat = c.get("catalogueid");
            int sort = i(c, "sort", 0);
            String key = sort == 2 ? "price" : sort == 3 ? "sales" : sort == 8 ? "rebates" : "";
            List<JSONObject> l = sorted(p -> (jg.isEmpty() || jg.equals("0") || jg.equals(p.getString("brandId")))
                    && inCategory(p, cat) && matches(p, kw), key, "1".equals(c.get("sequence")));
            return map(page(l, c, "pageindex", "pagesize", 10), p -> row(p, me));
        });
        Server.on("/ProductServer/Product/GetBrandCategory", c -> {
            JSONArray out = new JSONArray();
            for (JSONObject b : Db.brands.values()) {
                JSONArray cats = new JSONArray();
                for (JSONObject cat : Db.categories.values())
                    if (Db.products.values().stream().anyMatch(p -> p.getString("brandId").equals(b.getString("id"))
                            && p.getString("categoryId").equals(cat.getString("id"))))
                        cats.add(o("Id", cat.getString("id"), "Name", cat.getString("name")));
                out.add(o("BrandId", b.getString("id"), "BrandName", b.getString("name"), "Categorys", cats));
            }
            return out;
        });
        Server.on("/ProductServer/Comments/ReturnCommentsPageListByProductId", c -> {
            List<JSONObject> l = comments(c.get("productid"));
            java.util.Collections.reverse(l);
            return map(page(l, c, "pageindex", "pagesize", 20), m -> {
                JSONArray pics = new JSONArray();
                for (Object f : list(m, "files")) pics.add(o("File_Path", Server.url((String) f)));
                return o("username", m.getString("username"), "userPhotoPath", Server.url(m.getString("logo")),
                        "userlevelpic", Server.url("images/level" + m.getIntValue("level") + ".png"), "content", m.getString("content"),
                        "addtime", m.getString("time"), "expressscore", m.getString("expressscore"), "AttachList", pics);
            });
        });
        Server.on("/ProductServer/Comments/AddNewComments", c -> {
            JSONObject u = c.user(), s = c.store(), p = get(c.get("productid"));
            if (c.get("content").trim().isEmpty()) throw new Fail("请填写评价内容");
            boolean bought = Orders.mine(u).stream().anyMatch(o -> o.getIntValue("state") == 4
                    && o.getJSONArray("items").stream().anyMatch(it -> p.getString("id").equals(((JSONObject) it).getString("pid"))));
            if (!bought) throw new Fail("只能评价已完成订单中的商品");
            JSONArray files = new JSONArray();
            for (String f : c.get("filelist").split(",")) if (!f.trim().isEmpty()) files.add(f.trim());
            Db.table("comments").add(o("productId", p.getString("id"), "username", s.getString("storeName"),
                    "logo", s.getString("storeLogo"), "level", s.getIntValue("levelNo"), "content", c.get("content"),
                    "expressscore", c.get("expressscore"), "qualityscore", c.get("qualityscore"),
                    "servicescore", c.get("servicescore"), "time", now(), "files", files));
            c.msg = "评价成功";
            return null;
        });
        Server.on("/ProductServer/Product/AddProductShare", c -> {
            JSONObject s = c.store(), p = get(c.get("productid"));
            double r = d(c.get("rebates"));
            if (r < 0 || r > d(p.get("rebates"))) throw new Fail("让利不能超过返利");
            JSONObject sh = Db.table("shares").add(o("storeId", s.getString("id"), "productId", p.getString("id"),
                    "rebates", money(r), "sharetype", c.get("sharetype"), "time", now()));
            return Server.BASE + "/h5/share/" + sh.getString("id");
        });
    }
}
