/*
 * Builds a DiffBotObject from a JSON response. Icon, text, title, url and date are read with
 * optString, so a missing key yields an empty string. The image URL comes from the first media
 * entry's link, and every tag string is appended to the object's tag list.
 */
package com.dradenor.TheNews.objects;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiffbotMapper {

  public static final String TAG = "DiffbotMapper";

  public static DiffBotObject hydrate(JSONObject initObject) {
    DiffBotObject diffBotObject = new DiffBotObject();

    try {
      JSONObject body;
      // A "body" key is expected to hold JSON as a string, which is parsed a second time; without
      // it, the fields are read from the top-level object.
      if (initObject.has("body")){
        String bodyString = initObject.getString("body");
        body = new JSONObject(bodyString);
      }else
      {
        body = initObject;
      }
      diffBotObject.setIconUrl(body.optString("icon"));
      diffBotObject.setText(body.optString("text"));
      diffBotObject.setTitle(body.optString("title"));
      diffBotObject.setUrl(body.optString("url"));
      diffBotObject.setDate(body.optString("date"));

      if (body.has("media")) {
        JSONArray media = body.getJSONArray("media");
        // An empty media array leaves the image URL unset.
        if (media != null && media.length() > 0) {
          diffBotObject.setImageUrl(media.getJSONObject(0).optString("link"));
        }
      }
      if (body.has("tags")) {
        JSONArray tags = body.optJSONArray("tags");
        if (tags != null) {
          for (int i = 0; i < tags.length(); i++) {
            diffBotObject.getTags().add(tags.getString(i));
          }
        }
      }
    } catch (JSONException e) {
      Log.v(TAG, "get diff bot object error");
    }
    Log.v(TAG, diffBotObject.toString());
    return diffBotObject;
  }


}
