// Stand-in for the maker's suggested-links service (which cannot be had): an empty bar that finds
// no links; showLinks and hideLinks only keep the state that isLinksVisible reports.
package com.dradenor.nextap;

import android.content.Context;
import android.widget.FrameLayout;

public class SuggestionLayout extends FrameLayout {

	private InterceptClickCallback iClickCallback;
	private boolean linksVisible;

	public SuggestionLayout(Context context) {
		super(context);
	}

	public void setiClickCallback(InterceptClickCallback iClickCallback) {
		this.iClickCallback = iClickCallback;
	}

	/** Looks up suggested links for the page; the stand-in finds none. */
	public void getLinks(String appId, String url) {
	}

	public void showLinks() {
		linksVisible = true;
	}

	public void hideLinks() {
		linksVisible = false;
	}

	public boolean isLinksVisible() {
		return linksVisible;
	}
}
