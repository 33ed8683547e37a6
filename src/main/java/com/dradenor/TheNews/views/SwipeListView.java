package com.dradenor.TheNews.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * ListView whose rows can be swiped sideways. The row touched on a down is reported; dragged
 * sideways it follows the finger; released past SWIPE_SHARE of its width it slides out and is
 * reported swiped, otherwise it slides back. setTochedView(null) lets the row go.
 */
public class SwipeListView extends ListView {

    /** Share of the row's width past which a release swipes the row away. */
    private static final float SWIPE_SHARE = 1.0f / 3;
    private static final int ANIMATION_TIME = 200;

    private final int touchSlop;
    private OnSwipeListener swipeListener;
    private View touchedView;
    private float downX;
    private float downY;
    private boolean swiping;
    private boolean knocking;

    public interface OnSwipeListener {
        public void onTouchView(View view);

        public void onUntouchView(View view);

        /** swipePercent is the share of the row's width it has been dragged, 0 to 1. */
        public void onViewSwiping(View view, float swipePercent);

        /** The row was released past the threshold and starts to slide out. */
        public void onWillSwipedView(View view);

        /** The row has slid out. */
        public void onSwipedView(View view);

        /** The row is dragged past the threshold: releasing it now swipes it away. */
        public void onSetKnockingAlertToView(View view);

        /** The row is back under the threshold, or was released. */
        public void onUnsetKnockingAlertToView(View view);
    }

    public SwipeListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipingListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    /** The row the current touch may swipe; null lets it go for the rest of the touch. */
    public void setTochedView(View view) {
        touchedView = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeListener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                knocking = false;
                downX = ev.getX();
                downY = ev.getY();
                int position = pointToPosition((int) downX, (int) downY);
                touchedView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                if (touchedView != null) {
                    swipeListener.onTouchView(touchedView);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchedView == null) {
                    break;
                }
                float dx = ev.getX() - downX;
                if (!swiping) {
                    float dy = ev.getY() - downY;
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        swiping = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                        // The list drops its own press and scroll handling of this touch.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    } else if (Math.abs(dy) > touchSlop) {
                        // A move down or up scrolls the list and leaves the row.
                        View view = touchedView;
                        touchedView = null;
                        swipeListener.onUntouchView(view);
                        break;
                    } else {
                        break;
                    }
                }
                ViewHelper.setTranslationX(touchedView, dx);
                float share = Math.min(1.0f, Math.abs(dx) / touchedView.getWidth());
                swipeListener.onViewSwiping(touchedView, share);
                if ((share >= SWIPE_SHARE) != knocking) {
                    knocking = !knocking;
                    if (knocking) {
                        swipeListener.onSetKnockingAlertToView(touchedView);
                    } else {
                        swipeListener.onUnsetKnockingAlertToView(touchedView);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedView == null) {
                    break;
                }
                View view = touchedView;
                touchedView = null;
                if (!swiping) {
                    swipeListener.onUntouchView(view);
                    break;
                }
                swiping = false;
                if (knocking) {
                    knocking = false;
                    swipeListener.onUnsetKnockingAlertToView(view);
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        swipeAway(view);
                        return true;
                    }
                }
                slideBack(view);
                return true;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void swipeAway(final View view) {
        swipeListener.onWillSwipedView(view);
        float translation = ViewHelper.getTranslationX(view);
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationX", translation,
                Math.signum(translation) * view.getWidth());
        anim.setDuration(ANIMATION_TIME);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (swipeListener != null) {
                    swipeListener.onSwipedView(view);
                }
            }
        });
        anim.start();
    }

    private void slideBack(View view) {
        swipeListener.onUntouchView(view);
        ObjectAnimator.ofFloat(view, "translationX", ViewHelper.getTranslationX(view), 0)
                .setDuration(ANIMATION_TIME).start();
    }
}
