/*
 * A Scroller that lengthens each startScroll animation by a factor taken from the scroll distance
 * in screen widths and a settable multiplier. It never shortens the animation. The pager installs
 * it in place of its own scroller.
 */
package com.dradenor.TheNews.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.dradenor.TheNews.misc.GeneralTools;
import com.dradenor.TheNews.utils.L;

public class ScrollerCustomDuration extends Scroller {
    /**
     * Multiplier on the whole-width count of a scroll; 1 by default.
     */
    private double mScrollFactor = 1;
    private Context context;

    public ScrollerCustomDuration(Context context) {
        super(context);
        this.context = context;
    }

    public ScrollerCustomDuration(Context context, Interpolator interpolator) {
        super(context, interpolator);
        this.context = context;
    }

    public ScrollerCustomDuration(Context context, Interpolator interpolator,
            boolean flywheel) {
        super(context, interpolator, flywheel);
        this.context = context;
    }

    /**
     * Set the factor by which the duration will change
     */
    public void setScrollDurationFactor(double scrollFactor) {
        mScrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
    	double localScrollFactor = 1;
    	
    	// Screen width is read again on each scroll, so it follows the current width.
    	int width = GeneralTools.getWidth(this.context);
    	// dx/width is integer division, so only whole screen widths count: with width 1080 and
    	// factor 1.5, dx -2160 gives -2, times 1.5 is -3, and the absolute value 3 triples the
    	// duration; dx 540 gives 0.
    	localScrollFactor = Math.abs(this.mScrollFactor * (dx/width));
    	// The clamp keeps the requested duration as a floor when the count is zero or the factor
    	// is small.
    	if(localScrollFactor<1) {
    		localScrollFactor=1;
    	}
    	L.v("scroll "+localScrollFactor);
        // The cast truncates: 250 ms times 1.5 gives 375.
        super.startScroll(startX, startY, dx, dy, (int) (duration * localScrollFactor));
    }
}
