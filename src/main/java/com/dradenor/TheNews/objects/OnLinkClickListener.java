/*
 * Callback asking for a URL to be opened in a web view, with an isShowWidget flag.
 */
package com.dradenor.TheNews.objects;

public interface OnLinkClickListener {

  void onOpenWebView(String url, boolean isShowWidget);

}
