/*
 * Backs a FragmentPagerAdapter with a list of fragments: page i is the fragment at index i and the
 * page count is the list's size.
 */
package com.dradenor.TheNews.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * Pager adapter whose pages are the given fragments, in their order in the list.
 */
public class ViewFragmentsAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments;

    public ViewFragmentsAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ViewPager pager) {
        super(fm);
        // The list is kept by reference, not copied, so later changes to it change what getCount
        // and getItem return.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
