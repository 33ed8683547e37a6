// Stand-in for the Facebook SDK sample's shared session holder.
package com.dradenor.TheNews.sso;

import org.json.JSONObject;

public class Utility {
	public static Facebook mFacebook;
	public static AsyncFacebookRunner mAsyncRunner;
	public static JSONObject mFriendsList;
}
