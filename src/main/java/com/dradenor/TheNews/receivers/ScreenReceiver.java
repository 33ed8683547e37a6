package com.dradenor.TheNews.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradenor.TheNews.statistics.SessionChecker;

/**
 * Ends the reading session when the screen turns off, and starts a new one when the screen turns
 * on with the app's task in front. With the screen off the app's task stays in front, so the
 * activities' onStop leaves the session running; this receiver closes it.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // sessionStopped adds the time since the last start, so it runs only for an active
            // session.
            if (SessionChecker.isSessionActive()) {
                SessionChecker.sessionStopped(context);
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            // setSessionActive() also restarts the session clock.
            if (!SessionChecker.isSessionActive() && SessionChecker.checkFirstActiveApp(context)) {
                SessionChecker.setSessionActive();
            }
        }
    }
}
