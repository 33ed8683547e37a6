package com.dradenor.TheNews.objects;

import java.io.Serializable;

/**
 * A feed entry before Diffbot fills it in: its title, article URL and category. Entries read from
 * Facebook also carry the reader's name and id, the app that shared it and the date in epoch
 * seconds. Two headlines are equal when their URLs are.
 */
public class Headline implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String url;
	private String category;
	private String ownerName;
	private String ownerID;
	private String appName;
	private long date;

	public Headline() {
	}

	public Headline(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

}
