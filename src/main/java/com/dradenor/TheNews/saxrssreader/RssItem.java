/*
 * Holds the title, link and description of one RSS item as plain strings that stay null until set.
 */
package com.dradenor.TheNews.saxrssreader;

/**
 * One item of an RSS 2.0 channel.
 */
public class RssItem {

	private String title;
	private String link;
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
