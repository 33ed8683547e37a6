package com.dradenor.TheNews.utils.Json;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps JSON arrays in SharedPreferences as their text.
 */
public class JSONSharedPreferences {

    public static void saveJSONArray(Context c, String prefName, String key, JSONArray array) {
        SharedPreferences settings = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        settings.edit().putString(key, array.toString()).commit();
    }

    /**
     * An empty array when nothing is stored under key.
     */
    public static JSONArray loadJSONArray(Context c, String prefName, String key) throws JSONException {
        SharedPreferences settings = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return new JSONArray(settings.getString(key, "[]"));
    }
}
