/*
 * Shows the category list from GeneralTools and asks the hosting activity for a new batch of
 * headlines for the category tapped. The list is bound in onCreateView. The activity, which must
 * implement StartNewBatchRequest, is captured in onActivityCreated and released in onDetach.
 */
package com.dradenor.TheNews.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.adapters.CategoriesListAdapter;
import com.dradenor.TheNews.misc.GeneralTools;
import com.dradenor.TheNews.objects.Category;
import com.dradenor.TheNews.objects.StartNewBatchRequest;

import java.util.ArrayList;

public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener{

	private View menuView;
	private ListView categoriesListView;
	private ArrayList<Category> categoriesList;
	private SharedPreferences prefs;
	private int mColorRes = -1;
	private StartNewBatchRequest startRequestListener;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		menuView = inflater.inflate(R.layout.categories, null, false);
		categoriesListView = (ListView) menuView
				.findViewById(R.id.categoryList);
		prefs = getActivity().getSharedPreferences("TheNewsPrefs",
				Context.MODE_PRIVATE);
		// Clicks can arrive only after onActivityCreated has set startRequestListener.
		fillCategories();
		return menuView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		startRequestListener = (StartNewBatchRequest) getActivity();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	private void fillCategories() {
		categoriesList = GeneralTools.getCategoriesList(getActivity());
		CategoriesListAdapter adapter = new CategoriesListAdapter(
				getActivity(), R.layout.category_item, categoriesList);

		categoriesListView.setAdapter(adapter);
		categoriesListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
	                        long id) {
		Category item = (Category) adapterView.getItemAtPosition(position);
		// Header rows start no request.
		if (!item.isHeader) {
			startRequestListener.onStartNewBatchRequest(item);
		}
	}


	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the activity reference so the detached fragment does not keep it.
		startRequestListener = null;
	}
}
