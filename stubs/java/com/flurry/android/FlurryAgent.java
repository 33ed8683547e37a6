// Stand-in for the Flurry analytics SDK: events are written to the log instead of being sent.
package com.flurry.android;

import android.util.Log;

public class FlurryAgent {

	public static void logEvent(String eventId) {
		Log.i("FlurryAgent", eventId);
	}
}
