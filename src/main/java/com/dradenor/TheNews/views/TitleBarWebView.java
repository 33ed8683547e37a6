package com.dradenor.TheNews.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * WebView that reports scroll changes to a WebViewScrollListener and can hold a title bar above
 * the page (setEmbeddedTitleBarCompat, for platforms without WebView.setEmbeddedTitleBar). The bar
 * is a child at the top of the content, so it scrolls away with the page, which is drawn and
 * touched below it.
 */
public class TitleBarWebView extends WebView {

	private WebViewScrollListener onScrollListener;
	private View titleBar;

	public TitleBarWebView(Context context) {
		super(context);
	}

	public TitleBarWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleBarWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(WebViewScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public void setEmbeddedTitleBarCompat(View bar) {
		if (titleBar == bar) {
			return;
		}
		if (titleBar != null) {
			removeView(titleBar);
		}
		titleBar = bar;
		if (bar != null) {
			addView(bar, 0);
		}
	}

	/**
	 * Height of the embedded title bar, 0 without one.
	 */
	public int getTitleHeight() {
		return titleBar == null ? 0 : titleBar.getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(0, getTitleHeight());
		super.onDraw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MotionEvent pageEvent = MotionEvent.obtain(event);
		pageEvent.offsetLocation(0, -getTitleHeight());
		boolean handled = super.onTouchEvent(pageEvent);
		pageEvent.recycle();
		return handled;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	public int computeVerticalScrollExtent() {
		return super.computeVerticalScrollExtent();
	}

	@Override
	public int computeVerticalScrollOffset() {
		return super.computeVerticalScrollOffset();
	}

	/**
	 * The page's range plus the title bar above it.
	 */
	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange() + getTitleHeight();
	}

}
