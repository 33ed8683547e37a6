package com.dradenor.TheNews.views;

/**
 * Callback for TitleBarWebView scroll changes, given new and old offsets.
 */
public interface WebViewScrollListener {

	void onScrollChanged(int l, int t, int oldl, int oldt);

}
