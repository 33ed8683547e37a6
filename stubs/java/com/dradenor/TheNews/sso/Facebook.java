// Stand-in for the Facebook sign-in SDK session: there is no sign-in service here, so no access
// token is ever granted and the session is never valid.
package com.dradenor.TheNews.sso;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

	private final String appId;
	private String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/** The result of a sign-in activity; with no sign-in service it grants no token. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** Returns whether an extension was started: never, as no token is held. */
	public boolean extendAccessTokenIfNeeded(Context context, SessionEvents.AuthListener listener) {
		return false;
	}

	public String request(String graphPath, Bundle params) throws MalformedURLException, IOException {
		return request(graphPath, params, "GET");
	}

	public String request(String graphPath, Bundle params, String httpMethod) throws MalformedURLException,
			IOException {
		throw new IOException("Not signed in (app " + appId + "): " + httpMethod + " " + graphPath);
	}
}
