/*
 * Holds the fields of one article as read from a Diffbot answer: addresses, text, title, date,
 * html and tags, each set and read by plain accessors.
 */
package com.dradenor.TheNews.objects;

import java.util.ArrayList;

/**
 * One article as the Diffbot article API describes it. Fields stay null until set; tags is never
 * null.
 */
public class DiffBotObject {

    private String url;
    private String iconUrl;
    private String imageUrl;
    private String text;
    private String title;
    private String date;
    private String html;
    /**
     * Has no setter; callers fill it by adding to the list getTags returns.
     */
    private ArrayList<String> tags = new ArrayList<String>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    /**
     * Returns the live list, not a copy, so additions change this article's tags.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        // text and html are left out, keeping the string short.
        return "DiffBotObject [url=" + url + ", title=" + title + ", date=" + date + ", imageUrl="
                + imageUrl + ", iconUrl=" + iconUrl + ", tags=" + tags + "]";
    }
}
