/*
 * Pull-to-refresh container: a vertical LinearLayout holding a LoadingLayout header and a
 * scrollable view, made by the subclass, that fills the rest. Touches go first through
 * onInterceptTouchEvent, which starts a drag on a downward move past the touch slop while
 * isReadyForPull holds. Once dragging, onTouchEvent grows the header through pullTo and moves
 * between states through setState, which updates the header and tells the pull event listener.
 * Releasing in RELEASE_TO_REFRESH sets REFRESHING and calls the refresh listener; the owner must
 * call onRefreshComplete to collapse the header.
 */
package com.dradenor.TheNews.npullToReferesh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * Wraps a scrollable view with a LoadingLayout header. Pulled down while the view is at its top,
 * the header opens with the pull; released once the header is fully open, the view is refreshing
 * and the OnRefreshListener is called, until onRefreshComplete closes the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** The header opens by the finger's distance divided by this. */
    private static final float FRICTION = 2.0f;

    /**
     * The only direction, passed to the pull event listener with each state change.
     */
    public static enum Mode {
        PULL_FROM_START
    }

    /**
     * A drag moves from RESET between PULL_TO_REFRESH and RELEASE_TO_REFRESH; lifting the finger
     * gives REFRESHING or RESET, and onRefreshComplete returns to RESET.
     */
    public static enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public static interface OnRefreshListener<V extends View> {
        public void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public static interface OnPullEventListener<V extends View> {
        public void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    /** The header's own height: the pull needed to refresh, and the height shown while refreshing. */
    private final int headerHeight;
    private final int touchSlop;
    private State state = State.RESET;
    private boolean scrollingWhileRefreshingEnabled;
    private boolean beingDragged;
    /**
     * Where the gesture was anchored before a drag began; a pull must move far enough from here to
     * start.
     */
    private float lastX;
    private float lastY;
    /**
     * Finger position when the drag began; the header's height is measured from it.
     */
    private float startY;
    private OnRefreshListener<T> onRefreshListener;
    private OnPullEventListener<T> onPullEventListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context);
        // Height 0 with weight 1 makes the view take all space the header leaves.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        headerLayout = new LoadingLayout(context);
        // Measured unconstrained so headerHeight is the header's natural height, read before it is
        // collapsed to 0 below.
        headerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerLayout.getMeasuredHeight();
        addHeaderLayout(headerLayout);
        headerLayout.setHeight(0);
    }

    protected abstract T createRefreshableView(Context context);

    /** True when the refreshable view shows its top, so a pull down opens the header. */
    protected abstract boolean isReadyForPull();

    /** Puts the header above the refreshable view; it must get layout params here. */
    protected void addHeaderLayout(LoadingLayout header) {
        // The params height stays 0; LoadingLayout.setHeight sets the height shown.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected static boolean isFirstItemVisible(AbsListView view) {
        Adapter adapter = view.getAdapter();
        // With nothing to show, a list counts as at its top.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View first = view.getChildAt(0);
        // If row 0 is scrolled up by even 1 px, its top is above the padding and a pull does not
        // start.
        return view.getFirstVisiblePosition() == 0
                && (first == null || first.getTop() >= view.getPaddingTop());
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final State getState() {
        return state;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        onPullEventListener = listener;
    }

    /** Off by default: while refreshing, the refreshable view does not scroll. */
    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshingEnabled = enabled;
    }

    public void onRefreshComplete() {
        // Avoids resetting the header and telling the listener again when already reset.
        if (state != State.RESET) {
            setState(State.RESET);
        }
    }

    private void setState(State newState) {
        state = newState;
        switch (newState) {
            case RESET:
                headerLayout.reset();
                // Only RESET and REFRESHING fix the header's height here; while dragging, pullTo
                // sets it.
                headerLayout.setHeight(0);
                break;
            case PULL_TO_REFRESH:
                headerLayout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                headerLayout.releaseToRefresh();
                break;
            case REFRESHING:
                headerLayout.setHeight(headerHeight);
                headerLayout.refreshing();
                break;
        }
        if (onPullEventListener != null) {
            onPullEventListener.onPullEvent(this, newState, Mode.PULL_FROM_START);
        }
    }

    private boolean isScrollBlocked() {
        return state == State.REFRESHING && !scrollingWhileRefreshingEnabled;
    }

    /** Starts a pull once the finger has moved down past the touch slop with the view at its top. */
    private void startPullIfDown(MotionEvent ev) {
        // A drag starts only when dy exceeds the slop and the move is more down than sideways;
        // with a slop of 16, a move from y 100 to 120 with 5 px sideways starts it at startY 120.
        if (state != State.REFRESHING && isReadyForPull()) {
            float dy = ev.getY() - lastY;
            if (dy > touchSlop && dy > Math.abs(ev.getX() - lastX)) {
                beingDragged = true;
                startY = ev.getY();
            }
        } else {
            // While the view is not at its top, the anchor follows the finger, so a later pull is
            // measured from where the top was reached.
            lastX = ev.getX();
            lastY = ev.getY();
        }
    }

    private void pullTo(float y) {
        // Half the finger's travel, never negative; with headerHeight 120, 260 px gives 130 and
        // RELEASE_TO_REFRESH, 200 px gives 100 and PULL_TO_REFRESH.
        int height = Math.max(0, Math.round((y - startY) / FRICTION));
        headerLayout.setHeight(height);
        // The fraction can pass 1 once the header is pulled beyond its natural height.
        headerLayout.onPull((float) height / headerHeight);
        State pulled = height >= headerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
        // Only a change of state calls setState, so the header text and listener are not redone on
        // each move.
        if (pulled != state) {
            setState(pulled);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beingDragged = false;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isScrollBlocked()) {
                    // Taps still reach the view; a scroll is taken from it.
                    return Math.abs(ev.getY() - lastY) > touchSlop;
                }
                if (!beingDragged) {
                    startPullIfDown(ev);
                }
                break;
            default:
                break;
        }
        // True takes the rest of the gesture from the refreshable view and sends it to
        // onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing with scrolling off, every event is consumed here so none starts a pull.
        if (isScrollBlocked()) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beingDragged = false;
                lastX = ev.getX();
                lastY = ev.getY();
                // Returning false gives up the rest of the gesture unless the view is at its top.
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    pullTo(ev.getY());
                } else {
                    startPullIfDown(ev);
                }
                return beingDragged;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!beingDragged) {
                    return false;
                }
                beingDragged = false;
                // Only a lift in RELEASE_TO_REFRESH refreshes; a cancel or a short pull closes the
                // header.
                if (state == State.RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setState(State.REFRESHING);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                } else {
                    setState(State.RESET);
                }
                return true;
            default:
                return false;
        }
    }
}
