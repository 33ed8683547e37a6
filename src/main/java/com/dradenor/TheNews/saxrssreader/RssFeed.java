package com.dradenor.TheNews.saxrssreader;

import java.util.ArrayList;

/**
 * The items of an RSS 2.0 channel, in document order.
 */
public class RssFeed {

	private ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

	void addRssItem(RssItem item) {
		rssItems.add(item);
	}

	public ArrayList<RssItem> getRssItems() {
		return rssItems;
	}
}
