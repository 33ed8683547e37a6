/*
 * Keeps reading statistics in three private SharedPreferences files: a counters file for the
 * total, session, today and per-category counts, a file recording each article URL already opened,
 * and a file of per-tag counts. onStartArticleRead is the only method that increments reading
 * counts, and it counts each URL once. onSessionEnd moves the session count into the best-session
 * record. The getters read the same files, and today's counter is reset lazily whenever it is read
 * or written on a new day.
 */
package com.dradenor.TheNews.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradenor.TheNews.misc.GeneralTools;
import com.dradenor.TheNews.objects.Category;
import com.dradenor.TheNews.objects.DiffBotObject;
import com.dradenor.TheNews.objects.StatisticCategoryComparator;
import com.dradenor.TheNews.objects.StatisticObject;
import com.dradenor.TheNews.utils.L;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

public class ArticlesStatistics {

	public static final String COUNTER_SHARED_NAME = "counters";
	public static final String ARTICLES_SHARED_NAME = "artilces";
	public static final String TAGS_SHARED_NAME = "tags_pref";

	/**
	 * Suffix added to a category title to form its counter key, so a category titled Sports is
	 * counted under Sports_category.
	 */
	public static final String COUNT = "_category";

	public static final String TOTAL_COUNT = "total_count";
	public static final String TODAY_COUNT = "today_count";
	public static final String MAX_SESSION_COUNT = "max_session_count";
	public static final String SESSION_COUNT = "session_count";
	public static final String LAST_READ_DATE = "last_read_date";

	public static final int TOP_N_CATEGORIES = 5;
	public static final int TOP_N_TAGS = 5;

	/**
	 * Builds one entry per given category with its stored count (0 if never read), sorts them with
	 * StatisticCategoryComparator and keeps up to TOP_N_CATEGORIES names. Categories missing from
	 * the given list are never looked up.
	 */
	public static ArrayList<String> getTopFiveCategories(Context context, ArrayList<Category> categories) {

		SharedPreferences counterPreferences = context.getSharedPreferences(COUNTER_SHARED_NAME, Context.MODE_PRIVATE);
		ArrayList<StatisticObject> categoryStatistics = new ArrayList<StatisticObject>();
		for (Category cat : categories) {
			String prefKey = cat.getTitle() + ArticlesStatistics.COUNT;
			int count = counterPreferences.getInt(prefKey, 0);
			StatisticObject so = new StatisticObject();
			so.setStatisticName(cat.getTitle());
			so.setCount(count);
			categoryStatistics.add(so);
		}
		Collections.sort(categoryStatistics, new StatisticCategoryComparator());
		ArrayList<String> topCategoriesNames = new ArrayList<String>();
		int limit = Math.min(TOP_N_CATEGORIES, categoryStatistics.size());
		for (int i = 0; i < limit; i++) {
			// Zero counts are dropped only within the first limit positions and are not replaced
			// from further down the list, so fewer than five names, or none, can come back.
			if (categoryStatistics.get(i).getCount() > 0)
				topCategoriesNames.add(categoryStatistics.get(i).getStatisticName());
		}
		return topCategoriesNames;
	}

	/**
	 * Tags come from every key in the tags file, so any tag ever counted is a candidate; each
	 * value is read as an int, the only type setReadTagsCounter stores there.
	 */
	public static ArrayList<String> getTopFiveTags(Context context) {
		SharedPreferences tagsPreferences = context.getSharedPreferences(TAGS_SHARED_NAME, Context.MODE_PRIVATE);
		ArrayList<StatisticObject> tagStatistics = new ArrayList<StatisticObject>();
		
		Set<String> keys = tagsPreferences.getAll().keySet();
		for (String key: keys) {
			StatisticObject so = new StatisticObject();
			so.setStatisticName(key);
			so.setCount(tagsPreferences.getInt(key, 0));
			tagStatistics.add(so);
		}
		ArrayList<String> topTagsNames = new ArrayList<String>();
		if (tagStatistics.size() == 0)
			return topTagsNames;
		Collections.sort(tagStatistics, new StatisticCategoryComparator());
		// Same cap as Math.min: with 3 stored tags the limit is 3, and with 8 it is 5.
		int limit = 0;
		if (TOP_N_TAGS > tagStatistics.size())
			limit = tagStatistics.size();
		else
			limit = TOP_N_TAGS;
		for (int i = 0; i < limit; i++) {
			if (tagStatistics.get(i).getCount() > 0)
				topTagsNames.add(tagStatistics.get(i).getStatisticName());
		}
		return topTagsNames;
	}

	public static int getTotalCounts(Context context) {
		return context.getSharedPreferences(COUNTER_SHARED_NAME, Context.MODE_PRIVATE).getInt(TOTAL_COUNT, 0);
	}

	/**
	 * The day check runs first so a count left from an earlier day reads as 0; this read can
	 * therefore write the reset.
	 */
	public static int getTodayCounts(Context context) {

		SharedPreferences counterPreferences = context.getSharedPreferences(COUNTER_SHARED_NAME, Context.MODE_PRIVATE);
		checkForTodayCounters(counterPreferences);
		return counterPreferences.getInt(TODAY_COUNT, 0);
	}

	/**
	 * Returns the larger of the saved best and the running session, so a session that already
	 * beats the record shows before onSessionEnd stores it; max 4 and session 6 gives 6.
	 */
	public static int getMaxSessionCounts(Context context) {

		SharedPreferences counterPreferences = context.getSharedPreferences(COUNTER_SHARED_NAME, Context.MODE_PRIVATE);
		int max = counterPreferences.getInt(MAX_SESSION_COUNT, 0);
		int session = counterPreferences.getInt(SESSION_COUNT, 0);
		if (max > session)
			return max;
		else
			return session;

	}

	public static void logInfo(Context context) {

		L.v("max count %d", getTotalCounts(context));
		L.v("today count %d", getTodayCounts(context));
		L.v("max session count %d", getMaxSessionCounts(context));

		ArrayList<String> topCategories = ArticlesStatistics.getTopFiveCategories(context, GeneralTools.getCategoriesList(context));
		for (String cat : topCategories) {
			L.v("top Categories %s", cat);
		}
	}

	/**
	 * Returns early for a URL already recorded, so reopening an article changes no counter; that
	 * lookup also records a new URL.
	 */
	public static void onStartArticleRead(Context context, DiffBotObject articleObject, String currentCategoryName) {
		L.v(currentCategoryName);
		if (isArticleAlreadyRead(context, articleObject.getUrl()))
			return;

		SharedPreferences counterPreferences = context.getSharedPreferences(COUNTER_SHARED_NAME, Context.MODE_PRIVATE);
		increaseSharedCounter(counterPreferences, TOTAL_COUNT);
		increaseSharedCounter(counterPreferences, SESSION_COUNT);
		// The day check must run before setLastReadTime overwrites the previous read time and
		// before today's increment; in the other order the first read of a new day would either
		// never reset or wipe its own count.
		checkForTodayCounters(counterPreferences);
		setLastReadTime(counterPreferences);
		increaseSharedCounter(counterPreferences, TODAY_COUNT);
		setReadCategoryCounter(counterPreferences,currentCategoryName);
		setReadTagsCounter(context, articleObject.getTags());
		
	}

	/**
	 * With a session count of 0 nothing is written. Otherwise one commit raises the best if needed
	 * and resets the session, so max 3 and session 5 end as max 5 and session 0.
	 */
	public static void onSessionEnd(Context context) {

		SharedPreferences counterPreferences = context.getSharedPreferences(COUNTER_SHARED_NAME, Context.MODE_PRIVATE);
		int max = counterPreferences.getInt(MAX_SESSION_COUNT, 0);
		int session = counterPreferences.getInt(SESSION_COUNT, 0);
		if (session == 0)
			return;
		SharedPreferences.Editor editor = counterPreferences.edit();
		if (session > max) {
			editor.putInt(MAX_SESSION_COUNT, session);
		}
		editor.putInt(SESSION_COUNT, 0);
		editor.commit();

	}

	// Resets today's counter when the last read happened on another day.
	private static void checkForTodayCounters(SharedPreferences counterPreferences) {

		// A missing last-read time (0) also resets. Days are compared as yyyyMMdd strings in the
		// default time zone, so a read at 23:50 and a check at 00:10 differ and trigger the reset.
		long lastReadTime = counterPreferences.getLong(LAST_READ_DATE, 0);
		if (lastReadTime != 0) {
			long currentTime = System.currentTimeMillis();
			Date lastDate = new Date(lastReadTime);
			Date currentDate = new Date(currentTime);

			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			if (s.format(lastDate).equals(s.format(currentDate)))
				return;
		}
		SharedPreferences.Editor editor = counterPreferences.edit();
		editor.putInt(TODAY_COUNT, 0);
		editor.commit();
	}

	private static void setLastReadTime(SharedPreferences counterPreferences) {

		SharedPreferences.Editor editor = counterPreferences.edit();
		editor.putLong(LAST_READ_DATE, System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * The name is used as given; getTopFiveCategories finds the count only if it matches a
	 * Category title exactly.
	 */
	private static void setReadCategoryCounter(SharedPreferences counterPreferences, String categoryName) {

		String prefName = categoryName + COUNT;
		int count = counterPreferences.getInt(prefName, 0);
		SharedPreferences.Editor editor = counterPreferences.edit();
		editor.putInt(prefName, ++count);
		editor.commit();
	}
	
	/**
	 * Empty-string tags are skipped, and each tag gets its own read and commit, so a tag listed
	 * twice in one article is counted twice.
	 */
	private static void setReadTagsCounter(Context context,ArrayList<String> tags) {

		SharedPreferences tagsPreferences = context.getSharedPreferences(TAGS_SHARED_NAME, Context.MODE_PRIVATE);
		if (tags == null || tags.size() <= 0)
			return;
		for (int i = 0; i < tags.size(); i++) {
			String prefName = tags.get(i);
			if (prefName.equals(""))
				continue;
			int count = tagsPreferences.getInt(prefName, 0);
			SharedPreferences.Editor editor = tagsPreferences.edit();
			editor.putInt(prefName, ++count);
			editor.commit();
		}
	}

	// Marks the article as read on the first call.
	private static boolean isArticleAlreadyRead(Context context, String url) {

		// The URL itself is the key, with the first-open time as its value; later calls check only
		// that the key is present.
		SharedPreferences articlesPreferences = context.getSharedPreferences(ARTICLES_SHARED_NAME, Context.MODE_PRIVATE);
		if (articlesPreferences.contains(url)) {
			return true;
		} else {
			SharedPreferences.Editor editor = articlesPreferences.edit();
			editor.putLong(url, System.currentTimeMillis());
			editor.commit();
		}
		return false;
	}

	/**
	 * A missing key reads as 0, so the first call stores 1.
	 */
	private static void increaseSharedCounter(SharedPreferences counterPreferences, String prefKey) {
		int count = counterPreferences.getInt(prefKey, 0);
		count++;
		SharedPreferences.Editor editor = counterPreferences.edit();
		editor.putInt(prefKey, count);
		editor.commit();

	}

}
