/*
 * Keeps the signed-in user's id, token and login result, two flags and a list of selected photos
 * in the preferences file named weidain_xml. Every accessor except removeSharedPreferences reaches
 * the file through the WeiApplication singleton, so those calls need no context. Each setter
 * commits synchronously. String getters return an empty string and flag getters return false when
 * nothing is stored.
 */
package com.talletia.weidian.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.alibaba.fastjson.JSON;
import com.talletia.weidian.bean.SelectPhoto;

import java.util.List;

public class SignCookie {
    /**
     * Uses the caller's context instead of the application singleton but opens the same file, so
     * it can delete any key used below, such as user_token.
     */
    public static void removeSharedPreferences(Context pContext, String pKey) {
        SharedPreferences store =
            pContext.getSharedPreferences("weidain_xml", Context.MODE_PRIVATE);
        store.edit().remove(pKey).commit();
    }

    /**
     * Writes under user_id, the key getUserID reads; a null id removes the key, so getUserID then
     * returns "".
     */
    public static void setUserID(String uId) {
        SharedPreferences store =
            WeiApplication.getInstance().getApplicationContext().getSharedPreferences("weidain_xml", Context.MODE_PRIVATE);
        Editor editor = store.edit();
        editor.putString("user_id", uId);
        editor.commit();
    }

    public static String getUserID() {
        return WeiApplication.getInstance().getApplicationContext().getSharedPreferences("weidain_xml", Context.MODE_PRIVATE)
            .getString("user_id", "");
    }

    /**
     * Token and result follow the same pattern as the user id, under user_token and user_result.
     */
    public static void setSignToken(String token) {
        SharedPreferences store =
            WeiApplication.getInstance().getApplicationContext().getSharedPreferences("weidain_xml", Context.MODE_PRIVATE);
        Editor editor = store.edit();
        editor.putString("user_token", token);
        editor.commit();
    }

    public static String getSignToken() {
        return WeiApplication.getInstance().getApplicationContext().getSharedPreferences("weidain_xml", Context.MODE_PRIVATE)
            .getString("user_token", "");
    }

    public static void setSignResult(String result) {
        SharedPreferences store =
            WeiApplication.getInstance().getApplicationContext().getSharedPreferences("weidain_xml", Context.MODE_PRIVATE);
        Editor editor = store.edit();
        editor.putString("user_result", result);
        editor.commit();
    }

    public static String getSignResult() {
        return WeiApplication.getInstance().getApplicationContext().getSharedPreferences("weidain_xml", Context.MODE_PRIVATE)
            .getString("user_result", "");
    }

    /**
     * Stored under is_sign, which isSign reads back; a flag that was never set reads false.
     */
    public static void setSign(boolean sign) {
        SharedPreferences store =
            WeiApplication.getInstance().getApplicationContext().getSharedPreferences("weidain_xml", Context.MODE_PRIVATE);
        Editor editor = store.edit();
        editor.putBoolean("is_sign", sign);
        editor.commit();
    }

    /**
     * select_mark is a separate key from is_sign and is read by isSelectMark.
     */
    public static void setSelectMark(boolean sign) {
        SharedPreferences store =
            WeiApplication.getInstance().getApplicationContext().getSharedPreferences("weidain_xml", Context.MODE_PRIVATE);
        Editor editor = store.edit();
        editor.putBoolean("select_mark", sign);
        editor.commit();
    }

    public static boolean isSelectMark() {
        return WeiApplication.getInstance().getApplicationContext().getSharedPreferences("weidain_xml", Context.MODE_PRIVATE)
            .getBoolean("select_mark", false);
    }

    public static boolean isSign() {
        return WeiApplication.getInstance().getApplicationContext().getSharedPreferences("weidain_xml", Context.MODE_PRIVATE)
            .getBoolean("is_sign", false);
    }

    /**
     * Serializes any list with fastjson, but getSelectPhotos reads entries back as SelectPhoto, so
     * items should carry SelectPhoto's properties to come back intact.
     */
    public static void setSelectPhotosToJson(List<?> photos) {
        SharedPreferences store =
            WeiApplication.getInstance().getApplicationContext().getSharedPreferences("weidain_xml", Context.MODE_PRIVATE);
        String toJson = JSON.toJSONString(photos);
        Editor editor = store.edit();
        editor.putString("select_photos", toJson);
        editor.commit();
    }

    /**
     * Parses the stored JSON array into SelectPhoto objects; the result is typed as List<?>, so
     * callers cast its elements.
     */
    public static List<?> getSelectPhotos() {
        String photosJson =
            WeiApplication.getInstance().getApplicationContext().getSharedPreferences("weidain_xml", Context.MODE_PRIVATE)
                .getString("select_photos", "");
        List<?> tempImages = JSON.parseArray(photosJson, SelectPhoto.class);
        return tempImages;
    }

}
