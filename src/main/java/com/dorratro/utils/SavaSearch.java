/*
 * Keeps search history lists in the search_history preferences file, one JSON array of strings per
 * key. getInfo turns the array back into a list of single-entry maps. saveInfo writes a list's
 * item values back in list order, replacing the whole array. removeRepetList drops later
 * duplicates in place, and clearinfo wipes every key at once.
 */
package com.dorratro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 搜索历史：每条是一个只有"item"键的Map，整个列表存在SharedPreferences的key下
 */
public class SavaSearch {

    private static final String PREFERENCES_NAME = "search_history";
    private static final String ITEM = "item";

    public static List<Map<String, String>> getInfo(Context context, String key) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        try {
            // A missing key reads as "[]", so the result is an empty list; a stored value that
            // does not parse as an array also leaves the list empty.
            JSONArray array = new JSONArray(pref.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put(ITEM, array.getString(i));
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void saveInfo(Context context, String key, List<Map<String, String>> list) {
        JSONArray array = new JSONArray();
        for (Map<String, String> map : list) {
            array.put(map.get(ITEM));
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the caller waits until the file is saved.
        pref.edit().putString(key, array.toString()).commit();
    }

    /**
     * 去掉重复的记录（保留第一次出现的），直接改传入的列表
     */
    public static List<Map<String, String>> removeRepetList(List<Map<String, String>> list) {
        Set<String> seen = new HashSet<String>();
        Iterator<Map<String, String>> it = list.iterator();
        while (it.hasNext()) {
            // Set.add returns false for a value already seen, so [a, b, a, c, b] becomes [a, b,
            // c]. Removing through the iterator avoids ConcurrentModificationException, but the
            // list must support removal.
            if (!seen.add(it.next().get(ITEM))) {
                it.remove();
            }
        }
        return list;
    }

    public static void clearinfo(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // This clears every key in the file, not one history list.
        pref.edit().clear().commit();
    }
}
