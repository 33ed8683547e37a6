/*
 * Shows the splash layout for 3000 ms, then opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP and
 * finishes itself. Before the delay starts, removeCache clears the WebView databases and the cache
 * folder. It does so only when the timestamp saved in this activity's private preferences is more
 * than a day old.
 */
package com.dradenor.TheNews.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.misc.GeneralTools;

public class SplashActivity extends Activity
{

	private static final int SPLASH_TIME = 3000;
	private long lastUpdateTime;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		// requestWindowFeature must run before any content is set, otherwise Android throws, so it
		// comes before setContentView.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate( savedInstanceState );
		setContentView( R.layout.splash );

		final Intent i = new Intent( this, MainActivity.class );
		i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		removeCache();
		Handler mHandler = new Handler();
		mHandler.postDelayed( new Runnable()
		{
			@Override
			public void run()
			{
				startActivity( i );
				finish();
			}
		}, SPLASH_TIME );

	}

	/**
	 * clear WebView cache if it was last cleared more than a day ago
	 */
	private void removeCache()
	{
		lastUpdateTime = getPreferences( MODE_PRIVATE ).getLong( "lastUpdateTime", 0L );
		// 24 * 60 * 60 * 1000 = 86,400,000 ms fits in an int. With no stored value the default 0
		// makes the check true, so the first launch always clears.
		if ( lastUpdateTime + ( 24 * 60 * 60 * 1000 ) < System.currentTimeMillis() )
		{
			removeWebViewCache();
		}
	}

	private void removeWebViewCache()
	{
		this.deleteDatabase( "webview.db" );
		this.deleteDatabase( "webviewCache.db" );
		GeneralTools.clearCacheFolder( this.getCacheDir(), 0 );
		// The time is saved only after a clearing run, so the next clearing happens a full day
		// after this one.
		saveCurrentTimeStampAsLastUpdateTime();
	}

	private void saveCurrentTimeStampAsLastUpdateTime()
	{
		lastUpdateTime = System.currentTimeMillis();
		// getPreferences(MODE_PRIVATE) uses a file private to this activity, so the key cannot
		// collide with other activities' preferences.
		SharedPreferences.Editor editor = getPreferences( MODE_PRIVATE ).edit();
		editor.putLong( "lastUpdateTime", lastUpdateTime );
		editor.commit();
	}

}
