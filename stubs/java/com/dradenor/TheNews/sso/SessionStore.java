// Stand-in for the Facebook SDK sample's saved session: no session is ever saved, so none is
// restored.
package com.dradenor.TheNews.sso;

import android.content.Context;

public class SessionStore {

	/** Returns whether a saved session was restored into the given one. */
	public static boolean restore(Facebook session, Context context) {
		return session.isSessionValid();
	}
}
