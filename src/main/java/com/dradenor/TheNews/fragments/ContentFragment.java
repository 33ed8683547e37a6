/*
 * Fills a statistics screen with the total and today's read counts plus the top categories and
 * tags from ArticlesStatistics, all set once in onCreateView in the thin Roboto font.
 */
package com.dradenor.TheNews.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.misc.GeneralTools;
import com.dradenor.TheNews.statistics.ArticlesStatistics;

import java.util.ArrayList;

public class ContentFragment extends Fragment {

	View contentFragmentView;

	private TextView tvTotalReadCount;

	private TextView tvTodayReadCount;

	private TextView tvTop5Categories;

	private TextView tvTop5Tags;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getActivity is used throughout setupUi, so this relies on the fragment being attached,
		// which holds during onCreateView.
		setupUi(inflater);

		return contentFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	private void setupUi(LayoutInflater inflater) {
		contentFragmentView = inflater.inflate(R.layout.content_statistics,
				null);
		tvTotalReadCount = (TextView) contentFragmentView
				.findViewById(R.id.tv_total_read_count);
		tvTodayReadCount = (TextView) contentFragmentView
				.findViewById(R.id.tv_today_read_count);
		tvTop5Categories = (TextView) contentFragmentView
				.findViewById(R.id.tv_top_5_categories_content);
		tvTop5Tags = (TextView) contentFragmentView
				.findViewById(R.id.tv_top_5_tags_content);

		// The font is loaded from the app's assets each time the view is built.
		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Thin.ttf");
		tvTotalReadCount.setTypeface(typeface);
		tvTodayReadCount.setTypeface(typeface);
		tvTop5Categories.setTypeface(typeface);
		tvTop5Tags.setTypeface(typeface);

		tvTotalReadCount.setText(String.valueOf(ArticlesStatistics
				.getTotalCounts(getActivity())));
		tvTodayReadCount.setText(String.valueOf(ArticlesStatistics
				.getTodayCounts(getActivity())));

		ArrayList<String> topCategories = ArticlesStatistics
				.getTopFiveCategories(getActivity(),
						GeneralTools.getCategoriesList(getActivity()));
		// Builds a newline-separated list: [A, B, C] gives "A\nB\nC". Any entry equal by value to
		// the first one replaces the text built so far instead of appending to it.
		String topCategoriesStr = "";
		for (String category : topCategories) {
			if (category.equals(topCategories.get(0))) {
				topCategoriesStr = category;
			} else {
				topCategoriesStr = topCategoriesStr + "\n" + category;
			}
		}
		tvTop5Categories.setText(topCategoriesStr);
		ArrayList<String> tagsList = ArticlesStatistics
				.getTopFiveTags(getActivity());
		String topTags = "";
		// Joins the tags with ", " and no trailing separator: [x, y] gives "x, y" and an empty
		// list gives "".
		for (int i = 0; i < tagsList.size(); ++i) {
			String tagStr = tagsList.get(i);
			topTags = topTags + tagStr;
			if (i != tagsList.size() - 1) {
				topTags = topTags + ", ";
			}
		}
		tvTop5Tags.setText(topTags);
	}
}
