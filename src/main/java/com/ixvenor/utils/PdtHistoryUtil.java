/*
 * Keeps a browse history in the app's shared preferences as one JSON array string. addHistory
 * reads the current array through getHistory, copies every entry except one with the same goods id
 * and colour, appends the new entry last, and writes the whole array back. As a result the newest
 * view is always last and each goods and colour pair appears once. A missing or unparsable stored
 * value reads as an empty array, so the next add replaces it with a history holding only the new
 * entry.
 */
package com.ixvenor.utils;

import com.ixvenor.ckc.MyApplication;
import com.ixvenor.constant.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浏览历史: the goods viewed on the product page, kept in MyApplication.shared under
 * Constant.HISTORY as a JSON array of {goodsId, color}, oldest first. This array is the body of
 * browseHistory.
 */
public class PdtHistoryUtil {

    /**
     * Adds a viewed goods in its colour as the newest entry; an earlier view of the same goods
     * and colour is moved, not repeated.
     */
    public static void addHistory(int goodsId, String spec) {
        // A null spec is stored as "", so two views without a colour are treated as the same entry
        // when compared below.
        String color = spec == null ? "" : spec;
        JSONArray history = getHistory();
        JSONArray list = new JSONArray();
        try {
            for (int i = 0; i < history.length(); i++) {
                JSONObject item = history.getJSONObject(i);
                // optInt and optString give 0 and "" for missing keys, so an entry lacking a key
                // matches only goods id 0 or an empty colour.
                if (item.optInt("goodsId") == goodsId && item.optString("color").equals(color)) {
                    continue;
                }
                list.put(item);
            }
            JSONObject item = new JSONObject();
            item.put("goodsId", goodsId);
            item.put("color", color);
            list.put(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getHistory call right after already sees the new entry.
        MyApplication.shared.edit().putString(Constant.HISTORY, list.toString()).apply();
    }

    /**
     * The stored history; empty when nothing was viewed.
     */
    public static JSONArray getHistory() {
        String str = MyApplication.shared.getString(Constant.HISTORY, "");
        if (TextUtil.isString(str)) {
            try {
                return new JSONArray(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONArray();
    }
}
