// Stand-in backend (see Server): one request's form fields, its user by token, and the reply's message.
package com.talletia.weidian.server;

import com.alibaba.fastjson.JSONObject;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Call {
    public final Map<String, String> p = new HashMap<>();
    /** The reply's Message on success. */
    public String msg = "操作成功";

    Call(String... forms) {
        for (String f : forms)
            if (f != null)
                for (String kv : f.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
                }
    }

    public String get(String key) { return p.getOrDefault(key, ""); }

    /** The user the token belongs to; an unknown token fails with 1009 so the app logs in again. */
    public JSONObject user() throws Fail {
        JSONObject u = Db.users.get(Db.tokens.get(get("token")));
        if (u == null) throw new Fail("1009", "登录已失效，请重新登录");
        return u;
    }

    public JSONObject store() throws Fail { return Db.stores.get(user().getString("storeId")); }
}
