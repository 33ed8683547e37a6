package com.dradenor.TheNews.npullToReferesh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dradenor.TheNews.views.SwipeListView;

/**
 * Pull to refresh over a SwipeListView. The header is the list's first row, before any header the
 * list's user adds, so it scrolls with the list.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new SwipeListView(context);
    }

    @Override
    protected void addHeaderLayout(LoadingLayout header) {
        // A list measures a row without a fixed height freely; inside a frame the header keeps
        // the height set on it.
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        getRefreshableView().addHeaderView(frame, null, false);
    }

    @Override
    protected boolean isReadyForPull() {
        return isFirstItemVisible(getRefreshableView());
    }
}
