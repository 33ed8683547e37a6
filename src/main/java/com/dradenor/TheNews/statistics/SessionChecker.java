/*
 * Tracks how long the app stays in use, keeping the active flag, the start time and a share flag
 * in static fields that every caller shares. setSessionActive() starts timing. sessionStopped
 * clears the flag, closes the article session count, then adds the elapsed milliseconds to the
 * week's total and the best-session time in the Settings file.
 */
package com.dradenor.TheNews.statistics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

public class SessionChecker {

	private static boolean isSessionActive;
	private static String MAX_SESSION_TIME = "max_session_time";
	private static String SESSION_TIME_FOR_WEEK = "total_session_time";
	private static String WEEK_OF_THE_YEAR = "week";
	private static long startTimeStamp;
	private static boolean isShareIntent;

	/**
	 * True only when the top task's package name contains the app's package string; an empty task
	 * list gives false.
	 */
	public static boolean checkFirstActiveApp(Context context) {

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if (!taskInfo.isEmpty()) {
			Log.d("topActivity", "CURRENT Activity ::" + taskInfo.get(0).topActivity.getClassName());
			if (taskInfo.get(0).topActivity.getPackageName().contains("com.dradenor.TheNews")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	private static void startTrackSessionTime() {

		startTimeStamp = System.currentTimeMillis();

	}

	public static void sessionStopped(Context context) {

		setSessionDisable();
		ArticlesStatistics.onSessionEnd(context);
		calcSessionTime(context);
	}

	public static boolean isSessionActive() {
		return isSessionActive;
	}

	public static void setSessionActive() {
		isSessionActive = true;
		startTrackSessionTime();
	}

	/**
	 * Changes only the flag and leaves startTimeStamp alone, unlike the no-argument overload.
	 */
	public static void setSessionActive(boolean flag) {
		isSessionActive = flag;
	}

	public static boolean isShareIntent() {
		return isShareIntent;
	}

	public static void setShareIntent(boolean isShareIntent) {
		SessionChecker.isShareIntent = isShareIntent;
	}

	public static long getMaxSessionTime(Context c) {
		SharedPreferences pref = c.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		return pref.getLong(MAX_SESSION_TIME, 0);
	}

	
	public static long getSpendThisWeekTime(Context c) {
		SharedPreferences pref = c.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		Long weekTotal = pref.getLong(SESSION_TIME_FOR_WEEK, 0);
		// Adds the session in progress, which is only added to the stored total when the session
		// ends. With no session running the stored total is the whole week.
		return isSessionActive ? weekTotal + getCurrentSessionTime() : weekTotal;
	}

	/**
	 * Milliseconds since the last setSessionActive(); before any start the stamp is 0, so this
	 * returns the current epoch time, which calcSessionTime guards against.
	 */
	public static long getCurrentSessionTime() {

		long current = System.currentTimeMillis();
		long diff = current - startTimeStamp;
		return diff;

	}

	private static void setSessionDisable() {
		isSessionActive = false;
	}

	private static void calcSessionTime(Context c) {

		SharedPreferences pref = c.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		Long maxSessionTime = pref.getLong(MAX_SESSION_TIME, 0);
		Long totalSession = pref.getLong(SESSION_TIME_FOR_WEEK, 0);
		SharedPreferences.Editor editor = pref.edit();
		// For example, a 90000 ms session with a stored best of 60000 becomes the new best; in the
		// same week it is added to the total, and in a new week it replaces it.
		Long sessionTime = 0l;
		if (startTimeStamp != 0)
			sessionTime = getCurrentSessionTime();
		if (sessionTime > maxSessionTime)
			editor.putLong(MAX_SESSION_TIME, sessionTime);

		
		if (isTheSameWeekOfTheYear(pref))
			totalSession+=sessionTime;
		else
			totalSession = sessionTime;

		editor.putLong(SESSION_TIME_FOR_WEEK, totalSession);
		editor.commit();

	}

	// Stores the current week when it differs from the saved one.
	private static boolean isTheSameWeekOfTheYear(SharedPreferences pref) {

		boolean isSameWeek = false;
		long time = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Week numbers follow the default locale's Calendar; on the very first call the saved
		// value is 0, so it counts as a new week.
		int week = cal.get(Calendar.WEEK_OF_YEAR);
		int weekSaved = pref.getInt(WEEK_OF_THE_YEAR, 0);
		if (weekSaved != week) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(WEEK_OF_THE_YEAR, week);
			editor.commit();
		} else
			isSameWeek = true;
		return isSameWeek;
	}
}
