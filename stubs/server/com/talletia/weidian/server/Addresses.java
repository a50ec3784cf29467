// Stand-in backend (see Server): each user's delivery addresses with one default (api.md 4.7), the area tree, and
// the debug report the address screen can send.
package com.talletia.weidian.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.List;

import static com.talletia.weidian.server.Kit.*;

final class Addresses {
    private Addresses() {}

    static final String[] FIELDS = {"receiveUserName", "receiveUserTel", "provice", "provicecode", "city", "citycode",
            "deliveryArea", "deliveryAreacode", "deliveryAddress", "deliveryZip", "pay_username", "pay_usertel"};

    static Table book() { return Db.table("addresses"); }

    static List<JSONObject> of(JSONObject u) { return rows(book(), a -> a.getString("user").equals(u.getString("phone"))); }

    static JSONObject view(JSONObject a) {
        JSONObject o = o("consignee_id", a.getString("id"));
        for (String f : FIELDS) o.put(f, a.getString(f) == null ? "" : a.getString(f));
        o.put("isdefult", a.getIntValue("isdefult"));
        return o;
    }

    private static JSONObject mine(Call c) throws Fail {
        JSONObject u = c.user(), a = book().get(c.get("consignee_id"));
        if (a == null || !a.getString("user").equals(u.getString("phone"))) throw new Fail("地址不存在");
        return a;
    }

    /** Makes a the default (or, when a is null, the first left if none is). */
    private static void setDefault(JSONObject u, JSONObject a) {
        List<JSONObject> l = of(u);
        if (a == null && (l.isEmpty() || l.stream().anyMatch(x -> x.getIntValue("isdefult") == 1))) return;
        JSONObject def = a == null ? l.get(0) : a;
        l.forEach(x -> x.put("isdefult", x == def ? 1 : 0));
    }

    private static JSONArray areas(List<JSONObject> l, String parent) {
        JSONArray a = new JSONArray();
        for (JSONObject x : l) {
            JSONArray kids = x.getJSONArray("children");
            a.add(o("areacode", x.getString("code"), "areaname", x.getString("name"), "parentareacode", parent,
                    "countryCode", kids == null ? new JSONArray() : areas(kids.toJavaList(JSONObject.class), x.getString("code"))));
        }
        return a;
    }

    static void register() {
        Server.on("/StoreServer/Store/GainBook", c -> {
            JSONArray a = map(of(c.user()), Addresses::view);
            if (a.isEmpty()) c.msg = "暂无收货地址";
            return a;
        });
        Server.on("/StoreServer/Store/EditBook", c -> {
            JSONObject u = c.user(), a = c.get("consignee_id").isEmpty() ? null : mine(c);
            if (c.get("receiveUserName").trim().isEmpty()) throw new Fail("请填写收货人");
            if (!c.get("receiveUserTel").trim().matches("1\\d{10}|[\\d-]{7,13}")) throw new Fail("请填写正确的手机号码");
            if (c.get("provice").isEmpty() || c.get("city").isEmpty()) throw new Fail("请选择所在地区");
            if (c.get("deliveryAddress").trim().isEmpty()) throw new Fail("请填写详细地址");
            if (a == null) a = book().add(o("user", u.getString("phone")));
            for (String f : FIELDS) a.put(f, c.get(f).trim());
            if (i(c, "isdefult", 0) == 1) setDefault(u, a);
            else {
                a.put("isdefult", 0);
                setDefault(u, null);
            }
            c.msg = "地址已保存";
            return view(a);
        });
        Server.on("/StoreServer/Store/CancelBook", c -> {
            JSONObject a = mine(c);
            book().remove(a.getString("id"));
            setDefault(c.user(), null);
            c.msg = "地址已删除";
            return null;
        });
        Server.on("/StoreServer/Store/SettingDefaultBook", c -> {
            setDefault(c.user(), mine(c));
            c.msg = "已设为默认地址";
            return null;
        });
        Server.on("/SoapApiServer/CountryAreaManar/GainAreaList", c -> areas(rows(Db.areas, x -> true), "0"));
        Server.on("/SoapApiServer/Test/ReportDebug", c -> {
            Server.log("调试信息 " + c.get("name") + ": " + c.get("value"));
            return null;
        });
    }
}
