// Stand-in for JazzyViewPager (com.jfeinstein.jazzyviewpager), a ViewPager with page transition
// effects: here a plain support ViewPager with the two constructors the app calls.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class JazzyViewPager extends ViewPager {

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
