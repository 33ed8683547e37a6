/*
 * Callback for scroll position changes of an ObservableScrollView.
 */
package com.dradenor.TheNews.views;

public interface ScrollViewListener {

	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
	
}
