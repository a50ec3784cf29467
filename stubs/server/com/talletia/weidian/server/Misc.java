// Stand-in backend (see Server): the app itself (api.md 4.20): the version check (the newest version comes from the
// seed's "app", or from the system property weidian.version, read per request, for a test), the feature introduction,
// help articles and their pages.
package com.talletia.weidian.server;

import com.alibaba.fastjson.JSONObject;
import java.util.List;

import static com.talletia.weidian.server.Kit.*;

final class Misc {
    private Misc() {}

    /** The bytes served at the newest version's download path. */
    static final byte[] APK = "weidian update package stand-in".getBytes(java.nio.charset.StandardCharsets.UTF_8);

    static JSONObject app() {
        JSONObject a = Db.table("app").values().stream().findFirst().orElse(o("versionCode", 1, "versionName", "1.0"));
        String v = System.getProperty("weidian.version");
        if (v != null) a = o("versionCode", Integer.parseInt(v), "versionName", "1." + v, "description", "修复已知问题，提升稳定性",
                "time", a.getString("time"));
        return a;
    }

    private static JSONObject help(JSONObject h) {
        return o("id", h.getString("id"), "title", h.getString("title"), "previewurl", Server.BASE + "/h5/help/" + h.getString("id"));
    }

    /** The page an article's previewurl opens. */
    static byte[] article(JSONObject h) {
        return ("<html><head><meta charset=\"utf-8\"></head><body><h3>" + h.getString("title") + "</h3><p>" + h.getString("content")
                + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    static void register() {
        Server.on("/SoapApiServer/Version/CheckVersionForIos", c -> {
            JSONObject a = app();
            boolean newer = a.getIntValue("versionCode") > i(c, "version", 0);
            if (!newer) c.msg = "已是最新版本";
            return o("status", newer ? 1 : 0, "appName", "微店", "version", a.getString("versionName"), "versionCode", a.getIntValue("versionCode"),
                    "fileName", "weidian_" + a.getString("versionName") + ".apk", "description", a.getString("description"),
                    "downloadPath", Server.BASE + "/mobile/android/weidian_" + a.getString("versionName") + ".apk", "fileSize", String.valueOf(APK.length));
        });
        Server.on("/SoapApiServer/Version/GainVersionInfo", c -> { // what the version the app runs brought
            JSONObject a = Db.table("app").values().stream().filter(x -> x.getIntValue("versionCode") == i(c, "version", 0))
                    .findFirst().orElse(app());
            return o("appName", "微店", "version", a.getString("versionName"), "updatetime", a.getString("time"), "description", a.getString("intro"));
        });
        Server.on("/StoreServer/NewsInfo/GainInformationListForApp", c -> {
            String kw = c.get("keywords").trim();
            List<JSONObject> l = rows(Db.helps, h -> kw.isEmpty() || h.getString("title").contains(kw) || h.getString("content").contains(kw)
                    || String.valueOf(h.getString("tags")).contains(kw));
            return map(page(l, c, "pageIndex", "pageSize", 10), Misc::help);
        });
        Server.on("/StoreServer/NewsInfo/GainInformation", c -> {
            JSONObject h = need(Db.helps.get(c.get("id")), "文章"), o = help(h);
            o.put("content", h.getString("content"));
            return o;
        });
    }
}
