// Stand-in for the Facebook SDK sample's session events: keeps the sign-in listeners and tells
// them how a sign-in attempt ended.
package com.dradenor.TheNews.sso;

import java.util.ArrayList;

public class SessionEvents {

	private static final ArrayList<AuthListener> authListeners = new ArrayList<AuthListener>();

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : new ArrayList<AuthListener>(authListeners)) {
			listener.onAuthFail(error);
		}
	}

	public interface AuthListener {
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}
}
