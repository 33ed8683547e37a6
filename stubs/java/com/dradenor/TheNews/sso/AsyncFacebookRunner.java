// Stand-in for the Facebook SDK's background request runner; the app only creates it.
package com.dradenor.TheNews.sso;

public class AsyncFacebookRunner {

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}
}
