/*
 * Shared constants: preference names, category labels and two int codes; the array tag and
 * animation time are not final, so any code may reassign them.
 */
package com.dradenor.TheNews.misc;

public class Config 
{
	public static final String 	SHARED_PREFERENCE_NAME = "TheNewsSettings";
	public static final String 	STATISTIC_SHARED_PREFERENCE_NAME = "Settings";
	
	public static final String	CATEGORY_TOP_STORIES = "Top Stories";
	public static final String	CATEGORY_SPORT = "Sport";
	
	public static final int		INTENT_WEB_VIEW = 1001;
	public static final int		INTENT_SHARE = 1002;

	public static String 		CURRENT_ARRAY_TAG = "_CURRENT_STATE";
	
	
	public static int TRANSITON_ANIMATION_TIME = 500; 
}
