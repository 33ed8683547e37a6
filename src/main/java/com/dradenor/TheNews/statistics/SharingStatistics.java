/*
 * Counts shares per label in the sharing preferences file: increaseShareStatistic adds one to a
 * label's count, and getAllSharedStatistic returns one unsorted entry per stored label, in the key
 * set's order.
 */
package com.dradenor.TheNews.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradenor.TheNews.objects.StatisticObject;

import java.util.ArrayList;
import java.util.Set;

public class SharingStatistics {

	public static final String SHARING_STC_SHARED_NAME = "sharing";

	public static void increaseShareStatistic(Context context, String lable) {
		SharedPreferences sharePreferences = context.getSharedPreferences(SHARING_STC_SHARED_NAME, Context.MODE_PRIVATE);
		// An unseen label reads as 0, so its first share stores 1.
		int count = sharePreferences.getInt(lable, 0);
		count++;
		SharedPreferences.Editor editor = sharePreferences.edit();
		editor.putInt(lable, count);
		editor.commit();
	}

	public static ArrayList<StatisticObject> getAllSharedStatistic(Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARING_STC_SHARED_NAME, Context.MODE_PRIVATE);
		ArrayList<StatisticObject> shareStatistics = new ArrayList<StatisticObject>();
		Set<String> keys = sharedPreferences.getAll().keySet();
		for (String key : keys) {
			StatisticObject so = new StatisticObject();
			so.setStatisticName(key);
			so.setCount(sharedPreferences.getInt(key, 0));
			shareStatistics.add(so);
		}
		return shareStatistics;
	}

}
