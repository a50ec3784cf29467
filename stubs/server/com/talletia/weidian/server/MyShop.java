// Stand-in backend (see Server): stores (api.md 4.2, 4.19): my store's info, name, logo, notice, background and
// labels; any store's public page, its master's profile and photo wall; the daily sign-in with its gems; levels;
// seven-day sales, daily orders and visits counted from the orders and page views; the customers who bought.
package com.talletia.weidian.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.talletia.weidian.server.Kit.*;

final class MyShop {
    private MyShop() {}

    /** Experience a level starts at, levels 1 to 6. */
    static final int[] LEVELS = {0, 100, 500, 2000, 5000, 10000};
    static final String[] LEVEL_NAMES = {"一级店铺", "二级店铺", "三级店铺", "四级店铺", "五级店铺", "皇冠店铺"};
    private static final long DAY = 86400000L;

    /** Adds experience and moves the level with it. */
    static void gain(JSONObject s, int exp) {
        s.put("exp", s.getIntValue("exp") + exp);
        int lv = 1;
        while (lv < 6 && s.getIntValue("exp") >= LEVELS[lv]) lv++;
        s.put("levelNo", lv);
        s.put("levelName", LEVEL_NAMES[lv - 1]);
    }

    /** Counts a view of store s today. */
    static void visit(JSONObject s) {
        JSONObject v = obj(s, "visits");
        String d = day(System.currentTimeMillis());
        v.put(d, v.getIntValue(d) + 1);
    }

    static String bg(JSONObject s) { return Server.url(s.getString("defaultStoreBgImg")); }

    /** The orders placed in store s that were paid. */
    static List<JSONObject> sold(JSONObject s) {
        return rows(Db.table("orders"), o -> o.getString("storeId").equals(s.getString("id")) && o.getIntValue("state") >= 2);
    }

    private static JSONArray backgrounds(JSONObject s) {
        JSONArray a = new JSONArray();
        for (JSONObject b : Db.table("backgrounds").values())
            a.add(o("Id", b.getIntValue("id"), "ImgUrl", Server.url(b.getString("image")),
                    "IsDefault", b.getString("image").equals(s.getString("defaultStoreBgImg")) ? 1 : 0));
        if (a.stream().noneMatch(x -> ((JSONObject) x).getIntValue("IsDefault") == 1))
            a.add(o("Id", 0, "ImgUrl", bg(s), "IsDefault", 1));
        return a;
    }

    private static JSONArray labels(JSONObject s) {
        JSONArray a = new JSONArray();
        for (JSONObject l : Db.table("labels").values()) a.add(o("BookName", l.getString("name"), "StoreId", "0"));
        for (Object l : list(s, "labels")) a.add(o("BookName", l, "StoreId", s.getString("id")));
        return a;
    }

    private static JSONObject profile(JSONObject s) {
        JSONObject p = obj(s, "profile"), u = Db.users.get(s.getString("owner"));
        JSONObject out = o("nickname", s(u, "name"), "birthday", "", "weixin", "", "note", "", "marry", "", "occupation", "",
                "company", "", "school", "", "hb_movie", "", "hb_music", "", "hb_area", "", "personaldesc", "", "isopen", "1");
        out.putAll(p);
        out.put("gender", u.getIntValue("gender"));
        return out;
    }

    private static JSONArray photos(JSONObject s) {
        return map(rows(Db.table("photos"), p -> p.getString("storeId").equals(s.getString("id"))), p -> o("pic_id", p.getString("id"),
                "pic_url", Server.url(p.getString("path")), "thumbnail_url", Server.url(p.getString("thumb"))));
    }

    /** Per day of the last 7 (oldest first): orders, money and visits of store s. */
    private static Map<String, double[]> week(JSONObject s) {
        Map<String, double[]> m = new LinkedHashMap<>();
        for (int i = 6; i >= 0; i--) m.put(day(System.currentTimeMillis() - i * DAY), new double[3]);
        for (JSONObject o : sold(s)) {
            double[] v = m.get(o.getString("time").substring(0, 10));
            if (v != null) { v[0]++; v[1] += d(o.get("amount")); }
        }
        JSONObject vis = obj(s, "visits");
        m.forEach((d, v) -> v[2] = vis.getIntValue(d));
        return m;
    }

    /** The customers of store s: one per buyer phone, from the addresses of its paid orders. */
    private static Map<String, JSONObject> customers(JSONObject s) {
        Map<String, JSONObject> m = new LinkedHashMap<>();
        for (JSONObject o : sold(s)) {
            JSONObject a = o.getJSONObject("address");
            JSONObject c = m.computeIfAbsent(a.getString("tel"), k -> o("id", m.size() + 1, "consignee", a.getString("name"),
                    "phoneNumber", a.getString("tel"), "deliveryAddress", a.getString("province") + a.getString("city")
                            + a.getString("area") + a.getString("address"), "buyerRemark", "", "totalBuyAmount", 0, "totalBuyMoney", 0.0));
            for (Object it : o.getJSONArray("items")) c.put("totalBuyAmount", c.getIntValue("totalBuyAmount") + ((JSONObject) it).getIntValue("qty"));
            c.put("totalBuyMoney", c.getDoubleValue("totalBuyMoney") + d(o.get("amount")));
            if (!o.getString("message").isEmpty()) c.put("buyerRemark", o.getString("message"));
        }
        m.values().forEach(c -> c.put("totalBuyMoney", money(c.getDoubleValue("totalBuyMoney"))));
        return m;
    }

    static void register() {
        for (JSONObject s : Db.stores.values()) { // seed: visits of the last days, newest last
            JSONArray r = s.getJSONArray("recentVisits");
            if (r != null) for (int i = 0; i < r.size(); i++)
                obj(s, "visits").put(day(System.currentTimeMillis() - (r.size() - 1 - i) * DAY), r.getIntValue(i));
        }
        Server.on("/StoreServer/Store/GainStore", c -> {
            JSONObject s = c.store();
            return o("id", s.getIntValue("id"), "storeName", s.getString("storeName"), "storeLogo", Server.url(s.getString("storeLogo")),
                    "storeUrl", Server.BASE + "/h5/store/" + s.getString("id"), "defaultStoreBgImg", bg(s), "levelNo", s.getIntValue("levelNo"),
                    "levelName", s.getString("levelName"), "saleAmount", s.getIntValue("saleAmount"), "totalgem", s.getIntValue("totalgem"));
        });
        Server.on("/StoreServer/Store/GainStoreInfo", c -> {
            JSONObject s = c.store();
            return o("Id", s.getIntValue("id"), "StoreName", s.getString("storeName"), "Logo", Server.url(s.getString("storeLogo")),
                    "Gonggao", s.getString("notice"), "StoreBackgroundImg", bg(s), "StoreUrl", Server.BASE + "/h5/store/" + s.getString("id"));
        });
        Server.on("/StoreServer/Store/GainSevenDaysSummary", c -> {
            double[] t = new double[3];
            week(c.store()).values().forEach(v -> { for (int i = 0; i < 3; i++) t[i] += v[i]; });
            return o("Sales", (int) t[0], "MoneyCount", money(t[1]), "ScanCount", String.valueOf((int) t[2]));
        });
        Server.on("/StoreServer/Store/SaveStoreName", c -> {
            String n = c.get("storename").trim();
            if (n.isEmpty() || n.length() > 20) throw new Fail("店铺名称应为1到20个字");
            c.store().put("storeName", n);
            c.msg = "店铺名称已保存";
            return null;
        });
        Server.Action logo = c -> {
            String url = c.get(c.p.containsKey("logourl") ? "logourl" : "logo_url").replaceFirst("^https?://[^/]+/", "");
            if (url.isEmpty()) throw new Fail("请先上传图片");
            c.store().put("storeLogo", url);
            c.msg = "店铺头像已保存";
            return null;
        };
        Server.on("/StoreServer/Store/SaveStoreLogo", logo);
        Server.on("/StoreServer/Store/SetStoreLogo", logo);
        Server.on("/StoreServer/Store/SaveStoreInfo", c -> {
            JSONObject s = c.store();
            s.put("notice", c.get("gonggao"));
            if (!c.get("bgimgurl").isEmpty()) s.put("defaultStoreBgImg", c.get("bgimgurl").replaceFirst("^https?://[^/]+/", ""));
            c.msg = "店铺设置已保存";
            return null;
        });
        Server.on("/StoreServer/StoreBackgroundSet/GainBackgroundInfo", c -> {
            JSONObject s = c.store();
            String[] area = (s.getString("area") == null ? "" : s.getString("area")).split(" ", 3);
            return o("StoreInfo", o("Id", s.getIntValue("id"), "StoreName", s.getString("storeName"), "storeProvice", area[0],
                    "storeShi", area.length > 1 ? area[1] : "", "storeArea", area.length > 2 ? area[2] : "", "Gonggao", s.getString("notice")),
                    "ListBackgroundImgs", backgrounds(s), "ListboBookMarks", labels(s));
        });
        Server.on("/StoreServer/StoreBackgroundSet/SaveBackgroundInfo", c -> {
            JSONObject s = c.store(), b = Db.table("backgrounds").get(c.get("backgroundImgId"));
            if (c.get("storeName").trim().isEmpty()) throw new Fail("店铺名称不能为空");
            if (b != null) s.put("defaultStoreBgImg", b.getString("image"));
            JSONArray own = new JSONArray();
            for (String l : c.get("bookMarkName").split(",")) if (!l.trim().isEmpty()) own.add(l.trim());
            s.fluentPut("labels", own).fluentPut("storeName", c.get("storeName").trim()).fluentPut("notice", c.get("stroeGongGao"))
                    .put("area", (c.get("storeProvice") + " " + c.get("storeShi") + " " + c.get("storeArea")).trim());
            c.msg = "店铺设置已保存";
            return null;
        });
        Server.on("/StoreServer/StoreBackgroundSet/GainStoreInfo", c -> {
            JSONObject s = need(Db.stores.get(c.get("storeid")), "店铺"), me = myStore(c);
            if (me == null || !me.getString("id").equals(s.getString("id"))) visit(s);
            List<JSONObject> sold = sold(s);
            return o("StoreInfo", o("StoreName", s.getString("storeName"), "Logo", Server.url(s.getString("storeLogo")),
                    "NickName", s(Db.users.get(s.getString("owner")), "name"), "Gonggao", s.getString("notice"),
                    "level", s.getIntValue("levelNo"), "storeArea", s.getString("area") == null ? "" : s.getString("area"),
                    "TotalOrder", String.valueOf(sold.size()), "SaleAmount", money(sold.stream().mapToDouble(o -> d(o.get("amount"))).sum()),
                    "StoreUrl", Server.BASE + "/h5/store/" + s.getString("id")),
                    "ListBackgroundImgs", backgrounds(s), "ListboBookMarks", labels(s));
        });
        Server.on("/StoreServer/StoreMasterInfo/GainStoreMasterInfo", c -> {
            JSONObject u = c.user(), s = c.store();
            int lv = s.getIntValue("levelNo"), exp = s.getIntValue("exp"), next = lv < 6 ? LEVELS[lv] : exp;
            int pct = lv < 6 ? 100 * (exp - LEVELS[lv - 1]) / (next - LEVELS[lv - 1]) : 100;
            return o("storeLogo", Server.url(s.getString("storeLogo")), "masterName", s(u, "name"), "userName", u.getString("phone"),
                    "gender", u.getIntValue("gender"), "levelName", s.getString("levelName"), "levelNo", lv,
                    "isIdentity", Wallet.identity(u), "experienceValue", exp, "needPercentage", 100 - pct, "experiencePercentage", pct);
        });
        Server.on("/StoreServer/StoreMasterInfo/GainMyProfile", c -> {
            JSONObject u = c.user(), s = c.store();
            return o("storeLogo", Server.url(s.getString("storeLogo")), "storeName", s.getString("storeName"),
                    "levelName", s.getString("levelName"), "nickname", s(u, "name"), "gender", u.getIntValue("gender"));
        });
        Server.on("/StoreServer/StoreMasterInfo/SaveStoreMasterName", c -> {
            if (c.get("mastername").trim().isEmpty()) throw new Fail("姓名不能为空");
            c.user().put("name", c.get("mastername").trim());
            c.msg = "已保存";
            return null;
        });
        Server.on("/StoreServer/StoreMasterInfo/SaveStoreMasterSex", c -> {
            int g = i(c, "sex", -1);
            if (g < 0 || g > 2) throw new Fail("性别不正确");
            c.user().put("gender", g);
            c.msg = "已保存";
            return null;
        });
        Server.on("/StoreServer/StoreMasterInfo/GainMyProfileV4", c -> {
            JSONObject s = c.get("id").isEmpty() ? c.store() : need(Db.stores.get(c.get("id")), "店铺");
            JSONObject p = profile(s);
            if (!c.get("id").isEmpty() && !"1".equals(p.getString("isopen")) && !s.equals(myStore(c))) throw new Fail("店主未公开资料");
            return p;
        });
        Server.on("/StoreServer/StoreMasterInfo/ModifyProfileV4", c -> {
            JSONObject s = c.store(), p = obj(s, "profile");
            for (String k : "birthday weixin note marry occupation company school hb_movie hb_music hb_area personaldesc isopen".split(" "))
                if (c.p.containsKey(k)) p.put(k, c.get(k));
            if (!c.get("nickname").trim().isEmpty()) c.user().put("name", c.get("nickname").trim());
            c.msg = "资料已保存";
            return null;
        });
        Server.on("/StoreServer/Store/GainPersonalImage", c -> {
            JSONObject s = c.get("id").isEmpty() ? c.store() : need(Db.stores.get(c.get("id")), "店铺");
            return photos(s);
        });
        Server.on("/StoreServer/Store/AddPersonalImage", c -> {
            JSONObject s = c.store();
            JSONArray a = JSON.parseArray(c.get("photos"));
            if (a == null || a.isEmpty()) throw new Fail("请选择照片");
            for (Object x : a) {
                String[] pt = x.toString().split("\\|");
                Db.table("photos").add(o("storeId", s.getString("id"), "path", pt[0], "thumb", pt.length > 1 ? pt[1] : pt[0]));
            }
            c.msg = "照片已添加";
            return photos(s);
        });
        Server.on("/StoreServer/Store/DelPersonalImage", c -> {
            JSONObject s = c.store();
            JSONArray a = JSON.parseArray(c.get("photosid"));
            boolean gone = false;
            for (Object id : a == null ? new JSONArray() : a) {
                JSONObject p = Db.table("photos").get(id.toString());
                if (p != null && p.getString("storeId").equals(s.getString("id"))) gone |= Db.table("photos").remove(id.toString()) != null;
            }
            if (!gone) throw new Fail("照片不存在");
            c.msg = "照片已删除";
            return null;
        });
        Server.on("/StoreServer/StoreSign/IsSignComplate", c -> day(System.currentTimeMillis()).equals(c.store().getString("signDay")) ? 1 : 0);
        Server.on("/StoreServer/StoreSign/AddStoreSign", c -> {
            JSONObject s = c.store();
            String today = day(System.currentTimeMillis());
            if (today.equals(s.getString("signDay"))) throw new Fail("今天已经签到过了");
            s.put("signDay", today);
            Wallet.gems(c.user(), 5, "每日签到", "签到奖励");
            gain(s, 5);
            c.msg = "签到成功，获得5微豆";
            return o("gem", 5, "totalgem", s.getIntValue("totalgem"));
        });
        Server.on("/StoreServer/StoreLevel/GainStoreLevelList", c -> {
            JSONArray a = new JSONArray();
            for (int i = 0; i < 6; i++) a.add(o("Level_No", i + 1, "Level_Name", LEVEL_NAMES[i], "Level_Experience", LEVELS[i]));
            return a;
        });
        Server.on("/OrderServer/Order/DailyOrders", c -> {
            JSONArray a = new JSONArray();
            week(c.store()).forEach((d, v) -> a.add(o("day", d, "orders", (int) v[0], "amount", money(v[1]))));
            return o("orderList", a);
        });
        Server.on("/ReportServer/Report/DailyTVisits", c -> {
            JSONArray a = new JSONArray();
            // the app reads visit days as yyyy/MM/dd (order days as yyyy-MM-dd)
            week(c.store()).forEach((d, v) -> a.add(o("clickdate", d.replace('-', '/'), "clicks", (int) v[2])));
            return o("dayvisits", a);
        });
        Server.on("/StoreServer/Store/GainCustomerList", c ->
                map(page(new java.util.ArrayList<>(customers(c.store()).values()), c, "pageindex", "pagesize", 100), x -> x));
        Server.on("/StoreServer/Store/GainCustomer", c -> customers(c.store()).values().stream()
                .filter(x -> x.getString("id").equals(c.get("customerid"))).findFirst().orElseThrow(() -> new Fail("客户不存在")));
    }
}
