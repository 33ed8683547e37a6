/*
 * Base activity that tracks a usage session across screens and keeps a ScreenReceiver listening
 * for screen on and off broadcasts for the activity's lifetime. Subclasses must keep calling super
 * in these lifecycle methods.
 */
package com.dradenor.TheNews.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dradenor.TheNews.receivers.ScreenReceiver;
import com.dradenor.TheNews.statistics.SessionChecker;

public class BaseFragmentActivity extends FragmentActivity
{
    private ScreenReceiver mReceiver;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // Registered here and unregistered in onDestroy, so each instance pairs the two calls.
        IntentFilter theFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);

        // Initialize a receiver
        mReceiver = new ScreenReceiver();

        // register receiver
        registerReceiver(mReceiver, theFilter);

        super.onCreate( savedInstanceState );
    }

    @Override
    public void onStart()
    {
        // Only starts a session when none is active, so moving between activities keeps the same
        // session.
        if( !SessionChecker.isSessionActive() )
        {
            SessionChecker.setSessionActive();
        }
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The isSessionActive check keeps sessionStopped from running again for a session that has
        // already ended.
        if( !SessionChecker.checkFirstActiveApp( getApplicationContext() ) && SessionChecker.isSessionActive() )
        {
            //If App is in background
            SessionChecker.sessionStopped( this );
        }
    }

    @Override
    public void onDestroy()
    {
        // Unregistering a receiver that is not registered throws, so this relies on onCreate
        // having registered it.
        unregisterReceiver( mReceiver );
        super.onDestroy();
    }
}
