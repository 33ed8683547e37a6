/*
 * Runs an in-app browser: a TitleBarWebView with a URL bar embedded as its title bar, back and
 * forward buttons, a progress bar, share and read-later buttons, and a SuggestionLayout of
 * suggested links. onCreate builds all views first and only then loads the "url" extra.
 * TheNewsWebViewClient keeps the URL bar, the navigation buttons and the progress bar in step with
 * each page, and replaces any page that fails to load with a bundled offline page. Scroll events
 * show the suggestion links only at the bottom of a page taller than its container. onDestroy
 * cancels any read-later or login task that is still running.
 */
package com.dradenor.TheNews.activities;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.asyncTasks.CheckInstapaperLogin;
import com.dradenor.TheNews.asyncTasks.TagToReadLater;
import com.dradenor.TheNews.misc.GeneralTools;
import com.dradenor.TheNews.objects.DiffBotObject;
import com.dradenor.TheNews.objects.OnLinkClickListener;
import com.dradenor.TheNews.objects.ReaderBase;
import com.dradenor.TheNews.views.TitleBarWebView;
import com.dradenor.TheNews.views.WebViewScrollListener;
import com.dradenor.nextap.InterceptClickCallback;
import com.dradenor.nextap.SuggestionLayout;

import java.lang.reflect.Method;

public class WebViewActivity extends BaseFragmentActivity implements InterceptClickCallback, WebViewScrollListener
{

	private String url;
	private ImageView backButton;
	private ImageView forwardButton;
	private EditText urlAddress;
	private ImageView share;
	private ImageView readLater;
	private Button bButton;
	private ProgressBar progressBar;
	private TitleBarWebView mWebView;
	private RelativeLayout mainView;
	private SuggestionLayout suggestionLayout;
	private String title;
	// whether the suggestion links should be shown
	private boolean suggestionBarItemsShowedManually;
	private int mColorRes = -1;
	private SharedPreferences prefs;
	private TagToReadLater tagToReaderTask;
	private ReaderBase readerListener;
	private String currentUrl;
	private CheckInstapaperLogin checkInstapaperLoginTask;
	private OnLinkClickListener linkClickListener;
	private DiffBotObject currentDiffBotObject;

	@Override
	public void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// initWebView has to run first because setContentView(webView) and initSuggestionLayout
		// both use views it assigns, such as webView and mainView.
		initWebView( getLayoutInflater() );

		setContentView( webView );
		initSuggestionLayout();

		prefs = getSharedPreferences( "TheNewsPrefs", MODE_PRIVATE );

		// By this point mWebView exists, so loadUrl sends the address straight to the WebView.
		if ( getIntent().getExtras().containsKey( "url" ) )
		{
			url = getIntent().getExtras().getString( "url" );
			loadUrl( url );
		}

		if ( getIntent().getExtras().containsKey( "title" ) )
		{
			// This title is what the share button sends. Without the extra, "The News" is used.
			title = getIntent().getExtras().getString( "title" );
		}
		else
		{
			title = "The News";
		}
	}

	private void initSuggestionLayout()
	{
		suggestionLayout = new SuggestionLayout( this );
		suggestionLayout.setiClickCallback( this );
		// Adding the layout as the last child of mainView draws it above the views inflated
		// earlier.
		mainView.addView( suggestionLayout );
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		outState.putInt( "mColorRes", mColorRes );
	}

	private View webView;

	private void initWebView( final LayoutInflater inflater )
	{
		// The layout is inflated without a parent. It becomes the activity's content view in
		// onCreate.
		webView = inflater.inflate( R.layout.main, null, false );
		mWebView = ( TitleBarWebView ) webView.findViewById( R.id.webview );
		mWebView.setOnScrollListener( this );
		share = ( ImageView ) webView.findViewById( R.id.share );
		readLater = ( ImageView ) webView.findViewById( R.id.read_later );
		mainView = ( RelativeLayout ) webView.findViewById( R.id.mainView );
		bButton = ( Button ) webView.findViewById( R.id.backButton );
		progressBar = ( ProgressBar ) webView.findViewById( R.id.progress );
		bButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				setResult( MainActivity.ACTION_BAR_BACK );
				finish();
			}
		} );
		readLater.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// An empty stored Instapaper username means no login has been saved yet, so a
				// login task starts instead of tagging. Both task references are kept so that
				// onDestroy can cancel them.
				if ( prefs.getString( "instapaperUsername", "" ).equals( "" ) )
				{
					checkInstapaperLoginTask = GeneralTools.loginToInstapaper( WebViewActivity.this );
				}
				else
				{
					tagToReaderTask = new TagToReadLater( WebViewActivity.this, mWebView.getUrl() );
					tagToReaderTask.execute();
				}
			}
		} );
		share.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// url is assigned only from the launch intent, so sharing always sends the first
				// URL, even after browsing to other pages.
				GeneralTools.showShareListView( WebViewActivity.this, title, url );
			}
		} );

		share.setOnTouchListener( buttonsTouchListener );

		readLater.setOnTouchListener( buttonsTouchListener );

		mWebView.setWebViewClient( new TheNewsWebViewClient() );
		mWebView.setOnScrollListener( this );
		mWebView.getSettings().setJavaScriptEnabled( true );
		mWebView.getSettings().setUseWideViewPort( true );
		mWebView.getSettings().setSavePassword( false );
		mWebView.getSettings().setBuiltInZoomControls( true );
		mWebView.getSettings().setSupportZoom( true );
		mWebView.getSettings().setAppCacheEnabled( false );
		mWebView.getSettings().setSaveFormData( false );
		// JavaScript is on, passwords and form data are not saved, and with app cache off and
		// LOAD_NO_CACHE every page is fetched from the network.
		mWebView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE );
		mWebView.setScrollBarStyle( WebView.SCROLLBARS_OUTSIDE_INSET );
		setWebViewUrlBar( inflater );
	}

	public void loadUrl( String loadUrl )
	{
		// If the WebView does not exist yet, the address is only stored in currentUrl and nothing
		// is loaded.
		if ( mWebView != null )
			mWebView.loadUrl( loadUrl );
		else currentUrl = loadUrl;
	}

	private void setWebViewUrlBar( final LayoutInflater inflater )
	{
		// The bar is inflated with mWebView as the parent only for its layout params; it is
		// attached below, as the embedded title bar.
		final RelativeLayout url_bar = ( RelativeLayout ) inflater.inflate( R.layout.webview_url_bar, mWebView, false );
		backButton = ( ImageView ) url_bar.findViewById( R.id.back );
		forwardButton = ( ImageView ) url_bar.findViewById( R.id.forward );
		urlAddress = ( EditText ) url_bar.findViewById( R.id.urlAdress );
		try
		{
			// If the runtime WebView exposes a public setEmbeddedTitleBar(View), reflection calls
			// it. Any exception, such as a missing method, falls back to the TitleBarWebView
			// compat version.
			Method m = WebView.class.getMethod( "setEmbeddedTitleBar", new Class[] { View.class } );
			m.invoke( mWebView, url_bar );
		}
		catch ( Exception ex )
		{
			mWebView.setEmbeddedTitleBarCompat( url_bar );
		}
		mWebView.setWebChromeClient( new WebChromeClient()
		{
			@Override
			public void onProgressChanged( WebView view, int progress )
			{
				progressBar.setProgress( progress );
			}
		} );
		urlAddress.setOnEditorActionListener( new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
			{
				if ( actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE
						|| event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER )
				{
					String url = urlAddress.getText().toString();
					if ( !url.startsWith( "http://" ) && !url.startsWith( "https://" ) )
					{
						url = "http://" + url;
					}
					mWebView.loadUrl( url );
				}
				return false;
			}
		} );
		backButton.setOnTouchListener( buttonsTouchListener );
		backButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( final View v )
			{
				if ( mWebView.canGoBack() )
				{
					mWebView.goBack();
				}
			}
		} );
		forwardButton.setOnTouchListener( buttonsTouchListener );
		forwardButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( final View v )
			{
				if ( mWebView.canGoForward() )
				{
					mWebView.goForward();
				}
			}
		} );
	}

	private class TheNewsWebViewClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url )
		{
			// Returning true tells WebView not to load the URL itself, so the page changes only
			// through the loadUrl call in this branch, after the URL bar is set.
			if ( !urlAddress.getText().equals( url ) )
			{
				urlAddress.setText( url );
				view.loadUrl( url );
			}
			return true;
		}

		@Override
		public void onPageStarted( WebView view, String url, Bitmap favicon )
		{
			super.onPageStarted( view, url, favicon );
			if ( !urlAddress.getText().equals( url ) )
			{
				// file: URLs, such as the offline page, neither request suggestion links nor
				// change the URL bar. The back and forward buttons are still refreshed below.
				if ( !url.startsWith( "file:" ) )
				{
					suggestionLayout.getLinks( "53860272", url );
					progressBar.setVisibility( View.VISIBLE );
					urlAddress.setText( url );
				}
				// The history state is read at page start. Each button gets both its enabled flag
				// and a matching icon, so disabled buttons look greyed out.
				if ( mWebView.canGoBack() )
				{
					backButton.setEnabled( true );
					backButton.setImageResource( R.drawable.back );
				}
				else
				{
					backButton.setEnabled( false );
					backButton.setImageResource( R.drawable.back_disabled );
				}
				if ( mWebView.canGoForward() )
				{
					forwardButton.setEnabled( true );
					forwardButton.setImageResource( R.drawable.forward );
				}
				else
				{
					forwardButton.setEnabled( false );
					forwardButton.setImageResource( R.drawable.forward_disabled );
				}
			}
		}

		@Override
		public void onPageFinished( WebView view, String url )
		{
			super.onPageFinished( view, url );
			// The bar is hidden at every finish but shown again only when a non-file page starts.
			progressBar.setVisibility( View.GONE );
			if ( !url.startsWith( "file:" ) )
			{
				urlAddress.setText( url );
			}
		}

		@Override
		public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
		{
			// On any load error the offline asset is loaded. Because it is a file: URL, the URL
			// bar keeps the last web address it showed.
			view.loadUrl( "file:///android_asset/offline.html" );
			super.onReceivedError( view, errorCode, description, failingUrl );
		}

	}

	public void setReadCallback( final ReaderBase readLaterListener )
	{
		readerListener = readLaterListener;
	}

	@Override
	public boolean onClickLink( String title, String url, String id )
	{
		// The links are hidden on every click. With no linkClickListener set, that is all a click
		// does. Returning true marks the click as handled.
		suggestionLayout.hideLinks();
		if ( linkClickListener != null )
		{
			linkClickListener.onOpenWebView( url, true );
		}
		return true;
	}

	@Override
	public void onScrollChanged( int l, int t, int oldl, int oldt )
	{
		/**
		 * check if user has scroll to the bottom of the page. compute the vertical scroll extent plus the vertical scroll offset. the offset start to increase. and compare it with computed
		 * vertical page range. if it's bigger, then react
		 */
		// scrolled to the end and the page is taller than its container
		if ( mWebView.computeVerticalScrollExtent() + mWebView.computeVerticalScrollOffset() + mWebView.getTitleHeight() >= mWebView.computeVerticalScrollRange()
				&& ( ( View ) ( ( View ) mWebView.getParent() ).getParent() ).getMeasuredHeight() < mWebView.computeVerticalScrollRange() )
		{
			// Example: extent 800 + offset 1150 + title bar 50 = 2000 reaches a range of 2000, and
			// a grandparent height of 900 is below 2000, so the links are shown. A page shorter
			// than its container never shows them.
			suggestionBarItemsShowedManually = true;
		}
		else
		{
			suggestionBarItemsShowedManually = false;
		}
		// The links are shown or hidden again on every scroll event, so scrolling away from the
		// bottom hides them.
		onScrollerWork();
	}

	private void onScrollerWork()
	{
		if ( suggestionBarItemsShowedManually )
		{
			suggestionLayout.showLinks();
		}
		else
		{
			suggestionLayout.hideLinks();
		}

	}

	public void setLinkClickListener( OnLinkClickListener linkClickListener )
	{
		this.linkClickListener = linkClickListener;
	}

	public String getCurrentUrl()
	{
		// This value changes only through setCurrentUrl or when loadUrl ran before the WebView
		// existed, never through navigation.
		return currentUrl;
	}

	public void setCurrentUrl( String currentUrl )
	{
		this.currentUrl = currentUrl;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if ( tagToReaderTask != null && tagToReaderTask.getStatus() == AsyncTask.Status.RUNNING )
		{
			// cancel(false) does not interrupt a running doInBackground. AsyncTask then calls
			// onCancelled instead of onPostExecute.
			tagToReaderTask.cancel( false );
		}

		if ( checkInstapaperLoginTask != null && checkInstapaperLoginTask.getStatus() == AsyncTask.Status.RUNNING )
		{
			checkInstapaperLoginTask.cancel( false );
		}
	}

	/**
	 * One listener serves the share, read-later, back and forward buttons. It sets a pressed
	 * background on ACTION_DOWN and removes it on ACTION_UP or ACTION_CANCEL. Returning false lets
	 * the click listeners still fire.
	 */
	View.OnTouchListener buttonsTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch( View v, MotionEvent event )
		{
			if ( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				v.setBackgroundResource( R.drawable.list_pressed_holo_dark );
			}
			else if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL )
			{
				v.setBackgroundDrawable( null );
			}
			return false;
		}
	};
}
