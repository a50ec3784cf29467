// Stand-in backend (see Server): helpers the feature files share (JSON building, paging, numbers, who is calling).
package com.talletia.weidian.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Kit {
    private Kit() {}

    /** An ordered object of key, value pairs. */
    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** A string field, "" when missing. */
    static String s(JSONObject o, String k) { return o.getString(k) == null ? "" : o.getString(k); }

    static JSONArray arr(Collection<?> c) { return new JSONArray(new ArrayList<>(c)); }

    /** The rows of t that pass f, each mapped by m. */
    static List<JSONObject> rows(Table t, Predicate<JSONObject> f) {
        return t.values().stream().filter(f).collect(Collectors.toList());
    }

    static JSONArray map(List<JSONObject> l, Function<JSONObject, Object> m) {
        return l.stream().map(m).collect(Collectors.toCollection(JSONArray::new));
    }

    /** Page index (from 1) of the given size; an index past the end gives an empty page. */
    static <T> List<T> page(List<T> all, int index, int size) {
        int from = Math.max(0, (index - 1) * size);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    static List<JSONObject> page(List<JSONObject> all, Call c, String idx, String size, int def) {
        return page(all, i(c, idx, 1), Math.max(1, i(c, size, def)));
    }

    static int i(Call c, String k, int def) {
        try {
            return (int) Double.parseDouble(c.get(k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double d(Object v) {
        try {
            return v == null ? 0 : Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) { return String.format("%.2f", v + 1e-9); }

    static String now() { return time(System.currentTimeMillis()); }

    static String time(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }

    static String day(long ms) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms)); }

    /** A new number for orders and records: time plus a counter. */
    private static int seq;

    static String no(String prefix) { return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (100 + ++seq % 900); }

    /** The user of the token, or null for a visitor. */
    static JSONObject me(Call c) {
        return Db.users.get(Db.tokens.get(c.get("token")));
    }

    static JSONObject myStore(Call c) {
        JSONObject u = me(c);
        return u == null ? null : Db.stores.get(u.getString("storeId"));
    }

    static JSONArray list(JSONObject o, String k) {
        JSONArray a = o.getJSONArray(k);
        if (a == null) o.put(k, a = new JSONArray());
        return a;
    }

    static JSONObject obj(JSONObject o, String k) {
        JSONObject a = o.getJSONObject(k);
        if (a == null) o.put(k, a = new JSONObject(true));
        return a;
    }

    static JSONObject json(Call c, String k) throws Fail {
        try {
            return JSON.parseObject(c.get(k));
        } catch (RuntimeException e) {
            throw new Fail("数据格式错误");
        }
    }

    static JSONObject need(JSONObject row, String what) throws Fail {
        if (row == null) throw new Fail(what + "不存在");
        return row;
    }

    /** Null when the list is empty: callers take a missing list for "no data". */
    static Object orNull(JSONArray a) { return a.isEmpty() ? null : a; }
}
