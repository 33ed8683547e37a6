// Stand-in for the SlidingMenu library's menu view (com.slidingmenu.lib): the content slides right
// to show a menu behind it, by toggle() and showContent() or by a drag where the touch mode allows.
package com.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

    /** A drag that starts within the left margin of the content opens the menu. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** A drag anywhere on the content opens the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** No drag opens the menu. */
    public static final int TOUCHMODE_NONE = 2;

    private static final int MARGIN_DP = 48;
    private static final int ANIMATION_TIME = 250;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;
    private final int margin;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private float fadeDegree;

    /** Left edge of the content: 0 with the menu closed, the menu's width with it open. */
    private int offset;
    private boolean open;
    private ValueAnimator animator;

    private float downX;
    private float downY;
    private float lastX;
    private boolean tracking;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(View.INVISIBLE);
        addView(behind);
        addView(above);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        margin = (int) (MARGIN_DP * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    /** The width of the content that stays in view while the menu is open. */
    public void setBehindOffsetRes(int resID) {
        behindOffset = getResources().getDimensionPixelSize(resID);
        requestLayout();
    }

    public void setShadowWidthRes(int resID) {
        shadowWidth = getResources().getDimensionPixelSize(resID);
        invalidate();
    }

    public void setShadowDrawable(int resID) {
        shadowDrawable = getResources().getDrawable(resID);
        invalidate();
    }

    /** How much the menu is faded while it is closed; it shows fully once open. */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void toggle() {
        if (open) {
            showContent();
        } else {
            slideTo(true);
        }
    }

    public void showContent() {
        slideTo(false);
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void slideTo(boolean toOpen) {
        open = toOpen;
        if (animator != null) {
            animator.cancel();
        }
        // Here a slide always takes 250 ms from the current offset; the library's view instead
        // sets the length from the distance and the finger's speed.
        animator = ValueAnimator.ofInt(offset, toOpen ? menuWidth() : 0);
        animator.setDuration(ANIMATION_TIME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }
        });
        animator.start();
    }

    private void setOffset(int x) {
        offset = Math.max(0, Math.min(menuWidth(), x));
        above.setTranslationX(offset);
        behind.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
        float shown = menuWidth() > 0 ? (float) offset / menuWidth() : 0;
        // This fade makes the menu view itself partly transparent; the library instead draws a
        // black layer of that strength over the menu.
        behind.setAlpha(1 - fadeDegree * (1 - shown));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
        behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY),
                exactHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        behind.layout(0, 0, behind.getMeasuredWidth(), behind.getMeasuredHeight());
        above.layout(0, 0, above.getMeasuredWidth(), above.getMeasuredHeight());
        if (animator == null && !dragging) {
            setOffset(open ? menuWidth() : 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowDrawable != null && offset > 0) {
            shadowDrawable.setBounds(offset - shadowWidth, 0, offset, getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    private boolean mayOpenFrom(float x) {
        return touchModeAbove == TOUCHMODE_FULLSCREEN
                || (touchModeAbove == TOUCHMODE_MARGIN && x <= margin);
    }

    /** Starts a drag once the finger has moved sideways past the touch slop. */
    private void startDragIfSideways(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY) && (open || dx > 0)) {
            dragging = true;
            lastX = ev.getX();
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // With the menu open, a touch on the content belongs to the menu: it closes it.
                tracking = open ? downX >= offset : mayOpenFrom(downX);
                return open && tracking;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !dragging) {
                    startDragIfSideways(ev);
                }
                return dragging;
            default:
                tracking = false;
                dragging = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!tracking) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfSideways(ev);
                } else {
                    setOffset(offset + Math.round(ev.getX() - lastX));
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // On release, the menu settles on whichever side of half its width the content
                    // has reached. The library also opens or closes on a quick fling, which this
                    // stub ignores.
                    slideTo(offset > menuWidth() / 2);
                } else if (open && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    showContent();
                }
                tracking = false;
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }
}
