/*
 * Shows the view given to its constructor, or inflates R.layout.main when none was given.
 */
package com.dradenor.TheNews.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenor.TheNews.R;

public class FragmentView extends Fragment {
	View v;

	/**
	 * The system uses this no-argument constructor when it recreates the fragment; v is then null,
	 * so onCreateView inflates the main layout.
	 */
	public FragmentView() {
	}

	public FragmentView(View _v) {
		v = _v;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (v == null) {
			v = inflater.inflate(R.layout.main, null);
		}
		return v;

	}

}
