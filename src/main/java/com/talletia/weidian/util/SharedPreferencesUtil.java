/*
 * Wraps one private preferences file in a lazily created, process-wide instance built from the
 * application context, so no activity is kept alive. Each write takes a fresh editor and commits
 * it synchronously before returning. Reads fall back to false, null or 1 when a key is missing.
 * addSearchHistory uses the string read and write to keep a most-recent-first keyword list stored
 * as a JSON array.
 */
package com.talletia.weidian.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("CommitPrefEdits")
public class SharedPreferencesUtil {

    private static final String PRES_NAME = "EBANK";

    private static SharedPreferencesUtil helper;

    /**
     * 86400000 is 24 × 60 × 60 × 1000, one day in milliseconds.
     */
    public static final long VERSION_INTERNAL = 86400000;

    public static final long DEFUALT_LONG_VALUES = 1;

    private static final int DEFUALT_INTEGER_VALUES = 1;

    private static final String TAG = "SharedPreferencesUtil";

    private SharedPreferences sp;
    /**
     * Replaced by a fresh edit() on every write, so the editor created in the constructor is never
     * the one committed.
     */
    private Editor editor;

    private SharedPreferencesUtil(Context context) {
        super();
        this.sp = context.getSharedPreferences(PRES_NAME, Context.MODE_PRIVATE);
        this.editor = this.sp.edit();
    }

    public static SharedPreferencesUtil getInstance(Context context) {

        if (helper == null) {
            helper = new SharedPreferencesUtil(context.getApplicationContext());
        }
        return helper;
    }

    public void putStringValue(String key, String value) {

        this.editor = sp.edit();
        this.editor.putString(key, value);
        this.editor.commit();
    }

    public void putBooleanValue(String key, Boolean value) {

        this.editor = this.sp.edit();
        this.editor.putBoolean(key, value);
        this.editor.commit();
    }

    public void putIntegerValue(String key, Integer value) {

        this.editor = sp.edit();
        // A null Integer is stored as 1, the same value getIntegerValue(key) returns for a missing
        // key.
        if (value == null) {
            value = DEFUALT_INTEGER_VALUES;
        }
        this.editor.putInt(key, value);
        this.editor.commit();
    }

    public void putLongValue(String key, Long value) {

        editor = sp.edit();
        // A null Long is stored as 1, matching the missing-key default of getLongValue.
        if (value == null) {
            value = DEFUALT_LONG_VALUES;
        }
        editor.putLong(key, value);
        editor.commit();
    }

    public Boolean getBooleanValue(String key) {

        return this.sp.getBoolean(key, false);
    }

    public String getStringValue(String key) {

        String value = null;
        value = this.sp.getString(key, null);
        return value;
    }

    public int getIntegerValue(String key) {

        int value = DEFUALT_INTEGER_VALUES;
        value = this.sp.getInt(key, value);
        return value;
    }

    public int getIntegerValue(String key, int defaultValue) {

        return this.sp.getInt(key, defaultValue);
    }

    public long getLongValue(String key) {

        long value = DEFUALT_LONG_VALUES;
        value = sp.getLong(key, value);
        return value;
    }

    public void clearPreference() {

        this.editor = sp.edit();
        this.editor.clear();
        this.editor.commit();
    }

    public void removePreference(String key) {

        this.editor = sp.edit();
        this.editor.remove(key);
        this.editor.commit();
    }

    // Puts the keyword first, keeping at most 10 distinct entries
    public void addSearchHistory(Context context, String keyword) {
        // temp always starts with the new keyword, and the finally block writes it even when
        // reading the old history fails, so a missing or unparsable history is replaced by just
        // that keyword.
        JSONArray temp = new JSONArray();
        try {
            JSONArray mJsonArray;
            temp.put(new JSONObject().put("keyword", keyword));
            // With nothing stored, getStringValue returns null and this constructor throws, which
            // lands in the catch.
            mJsonArray = new JSONArray(this.getStringValue("key_search_history"));
            // index counts the entries already in temp, starting at 1 for the new keyword; copying
            // stops once it reaches 10, so at most 9 older keywords survive. Example: stored
            // [a,b,c] with keyword b gives [b,a,c].
            int index = 1;
            for (int i = 0; i < mJsonArray.length(); i++) {
                if (!mJsonArray.getJSONObject(i).getString("keyword").equals(keyword)) {
                    if (index < 10) {
                        temp.put(mJsonArray.getJSONObject(i));
                        index++;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.out.println("addSearchHistory temp=" + temp.toString());
            this.putStringValue("key_search_history", temp.toString());
        }

    }
}
