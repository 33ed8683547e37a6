package com.dradenor.TheNews.npullToReferesh;

import android.view.View;

/**
 * Implemented by views that accept an empty view, with a public setter and an internal setter.
 */
public interface EmptyViewMethodAccessor {
    /**
     * Sets the empty view.
     * @param emptyView - The empty view to set
     */
    public void setEmptyView(View emptyView);

    /**
     * Sets the empty view internally.
     * @param emptyView - The empty view to set
     */
    public void setEmptyViewInternal(View emptyView);
}
