/*
 * Serves a ViewPager from a fixed array of views, where page i is views[i], attaching it to the
 * pager when created and detaching it when destroyed.
 */
package com.dradenor.TheNews.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter over a fixed array of views, one page each.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private View[] views;

	public ViewPagerAdapter(View[] views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views[position];
		// A view can have only one parent, so one still attached is not added again; adding it
		// would throw IllegalStateException.
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its view itself.
		return view == object;
	}
}
