/*
 * Converts DiffBotObject lists to and from JSON arrays and stores them in SharedPreferences under
 * a per-category key, through JSONSharedPreferences and the preferences name "TheNewsSettings".
 * setContext must run before saveUserCategoryArrayList or loadCategoryInfo, because both pass the
 * shared static context to JSONSharedPreferences. The two single-object helpers map the same seven
 * string fields but leave tags out.
 */
package com.dradenor.TheNews.utils.Json;

import android.content.Context;

import com.dradenor.TheNews.objects.DiffBotObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class which is managing interactions with the SharedPreferences
 */
public class JSONManager {

    /**
     * Shared by every method below; it stays null until setContext is called.
     */
    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * Each feed becomes one JSON object with seven string fields plus a "tags" array, and the
     * whole array is saved under categoryName.
     */
    public static void saveUserCategoryArrayList(ArrayList<DiffBotObject> feeds, String categoryName) throws JSONException {
        JSONArray userAccountsArray = new JSONArray();
        for (DiffBotObject feed : feeds) {
            JSONObject object = new JSONObject();
            object.put("url", feed.getUrl());
            object.put("iconUrl", feed.getIconUrl());
            object.put("imageUrl", feed.getImageUrl());
            object.put("text", feed.getText());
            object.put("title", feed.getTitle());
            object.put("date", feed.getDate());
            object.put("html", feed.getHtml());
            // Tags are nested as their own JSON array, so loadCategoryInfo can read them back one
            // string at a time.
            JSONArray tagsArray = new JSONArray(feed.getTags());
            object.put("tags", tagsArray);
            userAccountsArray.put(object);
        }
        JSONSharedPreferences.saveJSONArray(context, "TheNewsSettings", categoryName, userAccountsArray);
    }

    /**
     * Rebuilds the list saved by saveUserCategoryArrayList in the same order; absent string fields
     * become "" through optString, and an element that is not a JSON object throws
     * ClassCastException.
     */
    public static ArrayList<DiffBotObject> loadCategoryInfo(String categoryName) throws JSONException {
        JSONArray categoryFeedArray = JSONSharedPreferences.loadJSONArray(context, "TheNewsSettings", categoryName);
        ArrayList<DiffBotObject> cachedFeeds = new ArrayList<DiffBotObject>();
        for (int i = 0; i < categoryFeedArray.length(); i++) {
            JSONObject obj = (JSONObject) categoryFeedArray.get(i);
            DiffBotObject diffBotObj = new DiffBotObject();
            diffBotObj.setUrl(obj.optString("url"));
            diffBotObj.setIconUrl(obj.optString("iconUrl"));
            diffBotObj.setImageUrl(obj.optString("imageUrl"));
            diffBotObj.setText(obj.optString("text"));
            diffBotObj.setTitle(obj.optString("title"));
            diffBotObj.setDate(obj.optString("date"));
            diffBotObj.setHtml(obj.optString("html"));
            // Saved entries may lack "tags"; the loop relies on getTags() returning a list that
            // accepts add.
            JSONArray tags = obj.optJSONArray("tags");
            if (tags != null) {
                for (int j = 0; j < tags.length(); j++) {
                    diffBotObj.getTags().add(tags.getString(j));
                }
            }
            cachedFeeds.add(diffBotObj);
        }
        return cachedFeeds;
    }

    /**
     * Same field mapping as the loop in loadCategoryInfo, except that tags are not copied.
     */
    public static DiffBotObject getDiffbotFromJsonObject(JSONObject obj) {
        DiffBotObject diffBotObj = new DiffBotObject();
        diffBotObj.setUrl(obj.optString("url"));
        diffBotObj.setIconUrl(obj.optString("iconUrl"));
        diffBotObj.setImageUrl(obj.optString("imageUrl"));
        diffBotObj.setText(obj.optString("text"));
        diffBotObj.setTitle(obj.optString("title"));
        diffBotObj.setDate(obj.optString("date"));
        diffBotObj.setHtml(obj.optString("html"));
        return diffBotObj;
    }

    /**
     * Any exception from put is printed and swallowed, so the caller may get an object with only
     * the fields filled before the failure; tags are never included.
     */
    public static JSONObject getJsonObjectFromDiffBot(DiffBotObject feed) {
        JSONObject object = new JSONObject();
        try {
            object.put("url", feed.getUrl());
            object.put("iconUrl", feed.getIconUrl());
            object.put("imageUrl", feed.getImageUrl());
            object.put("text", feed.getText());
            object.put("title", feed.getTitle());
            object.put("date", feed.getDate());
            object.put("html", feed.getHtml());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
