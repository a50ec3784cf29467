/*
 * Null-tolerant helpers for org.json objects: each catches the JSON error and falls back to a
 * default, null or no change instead of throwing to the caller.
 */
package com.talletia.weidian.pay.alipay;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper {

    /**
     * Returns defaultValue when the key is missing, since the exception is ignored; otherwise the
     * raw value is cast to T unchecked, so a type mismatch only shows up where the caller uses it.
     */
    public static <T> T get(JSONObject json, String key, T defaultValue) {
        Object v = null;
        try {
            v = json.get(key);
        } catch (Exception e) {
        }
        return v != null ? (T) v : defaultValue;
    }

    /**
     * Returns null for a null key or a missing key; a missing key is also logged.
     */
    public static String safeGet(JSONObject json, String key) {
        String val = null;
        if (key != null) {
            try {
                val = json.getString(key);
            } catch (JSONException e) {
                Log.i("tag", "safeGet-JSONException" + e);
            }
        }
        return val;
    }

    /**
     * A null key or value is skipped without any change to json.
     */
    public static void safePut(JSONObject json, String key, Object value) {
        if (value != null && key != null) {

            try {
                json.put(key, value);
            } catch (JSONException e) {
            }
        }
    }
}
