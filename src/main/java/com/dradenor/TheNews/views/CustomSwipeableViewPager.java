/*
 * Extends the jazzy pager so that, on the first page, only a swipe that starts in a narrow strip
 * at the right screen edge pages the view, while touches elsewhere go to the child views. On later
 * pages the pager's normal handling applies. dispatchTouchEvent sets propagateEventToChild on each
 * down event before calling super, and super in turn runs onInterceptTouchEvent and onTouchEvent,
 * which read that flag. Construction also swaps in a scroller whose animation length can be
 * scaled.
 */
package com.dradenor.TheNews.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import com.dradenor.TheNews.misc.GeneralTools;
import com.dradenor.TheNews.utils.L;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.lang.reflect.Field;

/**
 * provides swipe capability to the ViewPager and can keep static an area of the ViewPager
 */
public class CustomSwipeableViewPager extends JazzyViewPager {
	
	private static final String logTag = CustomSwipeableViewPager.class.getSimpleName();

	/**
	 * When true, onInterceptTouchEvent never takes events from children; onTouchEvent does not
	 * read this flag.
	 */
	private boolean			mDisablePaging	= false;
	/**
	 * Pixel width whose right end marks the edge for the strip test in dispatchTouchEvent.
	 */
	private int screenWidth = 0;
	
	/**
	 * Strip width in pixels, converted once from SIZE_SWIPE_IN_DP at construction.
	 */
	private int sizeSwipe = 0;
	private static final int SIZE_SWIPE_IN_DP = 40;
	
	/**
	 * Stays null if the reflective swap in postInitViewPager throws.
	 */
	private ScrollerCustomDuration mScroller = null;
	
    public CustomSwipeableViewPager(Context context) {
        super(context);
        // Measured once here; setScreenWidth can replace it later.
        this.screenWidth = GeneralTools.getWidth(context);
        this.sizeSwipe = GeneralTools.dipToPx(CustomSwipeableViewPager.SIZE_SWIPE_IN_DP, context);
        postInitViewPager();
    }

    public CustomSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.screenWidth = GeneralTools.getWidth(context);
        this.sizeSwipe = GeneralTools.dipToPx(CustomSwipeableViewPager.SIZE_SWIPE_IN_DP, context);
        postInitViewPager();
    }

    private void postInitViewPager() {
        try {
            Class<?> viewpager = ViewPager.class;
            // These names must match private members of the support ViewPager; if either is
            // missing, the exception is swallowed and the stock scroller stays.
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = viewpager.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            // Reuses the pager's own static interpolator, so only the duration changes, not the
            // easing curve.
            mScroller = new ScrollerCustomDuration(getContext(),
                    (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
        }
    }

    /**
     * Set the factor by which the duration of sliding animation will change while
     * swiping. The
     * default is 1.0
     */
    public void setScrollDurationFactor(double scrollFactor) {
        // Passes the factor to the scroller installed in postInitViewPager. Without one, the stock
        // scroller keeps its durations.
        if (mScroller != null) {
            mScroller.setScrollDurationFactor(scrollFactor);
        }
    }
    
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		// The super result is used only when paging is enabled and the current gesture belongs to
		// the pager; every other path returns false, which leaves events with the children.
		if (!this.mDisablePaging) {
            try {
                if(!this.propagateEventToChild) {
                    return super.onInterceptTouchEvent(event);
                }
            } catch (final IllegalArgumentException e) {
            	// An IllegalArgumentException from the base pager is treated as not intercepting.
            	return false;
            }
        }
		else {
			return false;
		}
        
        return false;
	}

	public boolean isDisablePaging() {
		return mDisablePaging;
	}

	public void setDisablePaging(boolean mDisablePaging) {
		this.mDisablePaging = mDisablePaging;
	}

	@Override
    public boolean onTouchEvent(final MotionEvent event) {
    	try {
    		// The pager consumes a touch only when the gesture was assigned to it; otherwise it
    		// returns false.
    		if(!this.propagateEventToChild) {
            	L.v("to child");
                return super.onTouchEvent(event);
    		}
    		else {
    			L.v("no child");
    		}
    	} catch(final IllegalArgumentException e) {
    		return false;
    	}

        return false;
    }
	
	private float downX; // raw x of the last down event
	private boolean moveFlag;
	/**
	 * Defaults to true, so on the first page the pager ignores touches until a down event lands in
	 * the edge strip.
	 */
	private boolean propagateEventToChild = true;
	
	@Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
		// The flag is chosen again on each down event: with screenWidth 1080 and sizeSwipe 120, a
		// down at raw x 1000 exceeds 960, so the pager takes the gesture, while a down at 900
		// leaves it to the child.
		if(this.getCurrentItem()==0) {
			switch(ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.downX = ev.getRawX();
				// only a touch near the right edge pages the first item
				if(this.downX > (this.screenWidth - this.sizeSwipe)) {
					this.propagateEventToChild = false;
				}
				else {
					this.propagateEventToChild = true;
				}
				moveFlag = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if(moveFlag) {
				}
				break;
			
			default:
				moveFlag = false;
				
		}
    }
	else {
		// Past the first page, every gesture goes to the pager's own handling.
		this.propagateEventToChild = false;
	}	
		
	// Must run after the flag is set, because super dispatch calls onInterceptTouchEvent and
	// onTouchEvent, which read it.
	return super.dispatchTouchEvent(ev);
   }

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
	
}
