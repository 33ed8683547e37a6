package com.dradenor.TheNews.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal scroller that lays out whole views side by side (the former main screen's menu and
 * content). Each view's size comes from a SizeCallback once this view knows its own size.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds the children in a row, sizes them on the first layout, and then scrolls so that the
	 * child at scrollToViewIdx starts at the left edge.
	 */
	public void initViews(View[] children, int scrollToViewIdx, SizeCallback sizeCallback) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (View child : children) {
			child.setVisibility(View.INVISIBLE);
			row.addView(child);
		}
		addView(row);
		getViewTreeObserver().addOnGlobalLayoutListener(
				new SizingLayoutListener(row, children, scrollToViewIdx, sizeCallback));
	}

	/**
	 * Gives the size of each child. getViewSize gets the child's index and this view's measured
	 * width and height, and writes the child's width and height into dims[0] and dims[1].
	 */
	public interface SizeCallback {
		public void onGlobalLayout();

		public void getViewSize(int idx, int w, int h, int[] dims);
	}

	class SizingLayoutListener implements OnGlobalLayoutListener {
		LinearLayout row;
		View[] children;
		int scrollToViewIdx;
		SizeCallback sizeCallback;

		SizingLayoutListener(LinearLayout row, View[] children, int scrollToViewIdx, SizeCallback sizeCallback) {
			this.row = row;
			this.children = children;
			this.scrollToViewIdx = scrollToViewIdx;
			this.sizeCallback = sizeCallback;
		}

		@Override
		public void onGlobalLayout() {
			getViewTreeObserver().removeOnGlobalLayoutListener(this);
			sizeCallback.onGlobalLayout();

			int w = getMeasuredWidth();
			int h = getMeasuredHeight();
			int[] dims = new int[2];
			int scrollToX = 0;
			for (int i = 0; i < children.length; i++) {
				sizeCallback.getViewSize(i, w, h, dims);
				children[i].setLayoutParams(new LinearLayout.LayoutParams(dims[0], dims[1]));
				children[i].setVisibility(View.VISIBLE);
				if (i < scrollToViewIdx) {
					scrollToX += dims[0];
				}
			}

			final int x = scrollToX;
			post(new Runnable() {
				@Override
				public void run() {
					scrollTo(x, 0);
				}
			});
		}
	}
}
