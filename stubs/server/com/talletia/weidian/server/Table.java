// Stand-in backend (see Server): one entity's rows by key, in seed order.
package com.talletia.weidian.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.LinkedHashMap;

public class Table extends LinkedHashMap<String, JSONObject> {
    private final String key;

    Table(String key, JSONArray rows) {
        this.key = key;
        if (rows != null) for (int i = 0; i < rows.size(); i++) add(rows.getJSONObject(i));
    }

    /** Adds a row; a row without its key gets the next number. */
    public JSONObject add(JSONObject row) {
        if (row.getString(key) == null) {
            int n = 0;
            for (String k : keySet()) if (k.matches("\\d+")) n = Math.max(n, Integer.parseInt(k));
            row.put(key, String.valueOf(n + 1));
        }
        put(row.getString(key), row);
        return row;
    }
}
