/*
 * A navigation category holding a title, a URL, an icon resource id and two flags. The three
 * constructors differ only in which flags they set: with three arguments isHeader is false and
 * isChecked keeps its default of true, the four-argument form sets isHeader, and the five-argument
 * form sets both.
 */
package com.dradenor.TheNews.objects;

public class Category {

    public Boolean isHeader;
    public Boolean isChecked = true;
    String mTitle;
    String mUrl;
    int mIcon;

    public Category(String title, String url, int icon) {
        mTitle = title;
        mUrl = url;
        mIcon = icon;
        isHeader = false;
    }

    public Category(String title, String url, int icon, Boolean isHeader) {
        mTitle = title;
        mUrl = url;
        mIcon = icon;
        this.isHeader = isHeader;
    }

    public Category(String title, String url, int icon, Boolean isHeader, Boolean isChecked) {
        mTitle = title;
        mUrl = url;
        mIcon = icon;
        this.isHeader = isHeader;
        this.isChecked = isChecked;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int mIcon) {
        this.mIcon = mIcon;
    }

}
