/*
 * Runs a news reader screen with a sliding category menu, a pull-to-refresh headline grid with a
 * header image, a reader pane for one article, and an embedded browser with its own address bar.
 * Picking a category first fills diffBotInfoArrayList from the cache, then a BatchLoadingRequest
 * replaces that list on the UI thread. Tapping a headline fills the reader pane, and the reader's
 * browser button hands the URL to the WebView. Static fields such as currentObject,
 * currentCategory and the two pager positions outlive recreation, and running tasks are handed to
 * the next instance through onRetainCustomNonConfigurationInstance, which init relinks. onCreate
 * builds the views and must finish before onResume routes the launching intent and reapplies the
 * saved pager positions.
 */
package com.dradenor.TheNews.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.TheNewsApplication;
import com.dradenor.TheNews.adapters.CategoriesListAdapter;
import com.dradenor.TheNews.adapters.StickyDiffBotHeadlinesAdapter;
import com.dradenor.TheNews.adapters.ViewPagerAdapter;
import com.dradenor.TheNews.managers.ApiManager;
import com.dradenor.TheNews.misc.BeamCheck;
import com.dradenor.TheNews.misc.GeneralTools;
import com.dradenor.TheNews.npullToReferesh.PullToRefreshBase;
import com.dradenor.TheNews.npullToReferesh.PullToRefreshBase.Mode;
import com.dradenor.TheNews.npullToReferesh.PullToRefreshBase.OnPullEventListener;
import com.dradenor.TheNews.npullToReferesh.PullToRefreshBase.OnRefreshListener;
import com.dradenor.TheNews.npullToReferesh.PullToRefreshBase.State;
import com.dradenor.TheNews.npullToReferesh.PullToRefreshGridView;
import com.dradenor.TheNews.objects.Category;
import com.dradenor.TheNews.objects.DiffBotObject;
import com.dradenor.TheNews.objects.Headline;
import com.dradenor.TheNews.providers.GridViewWidgetProvider;
import com.dradenor.TheNews.sso.AsyncFacebookRunner;
import com.dradenor.TheNews.sso.Facebook;
import com.dradenor.TheNews.sso.LoginButton;
import com.dradenor.TheNews.sso.SessionEvents;
import com.dradenor.TheNews.sso.SessionEvents.AuthListener;
import com.dradenor.TheNews.sso.SessionStore;
import com.dradenor.TheNews.sso.Utility;
import com.dradenor.TheNews.utils.Json.JSONManager;
import com.dradenor.TheNews.views.CustomListSpinnerDialog;
import com.dradenor.TheNews.views.CustomSwipeableViewPager;
import com.dradenor.TheNews.views.MyHorizontalScrollView;
import com.dradenor.TheNews.views.MyHorizontalScrollView.SizeCallback;
import com.dradenor.TheNews.views.MyViewFlipper;
import com.dradenor.TheNews.views.ObservableScrollView;
import com.dradenor.TheNews.views.ScrollViewListener;
import com.dradenor.TheNews.views.Switch;
import com.dradenor.TheNews.views.TitleBarWebView;
import com.dradenor.nextap.InterceptClickCallback;
import com.dradenor.nextap.SuggestionLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is generic in V only so it can implement OnPullEventListener<V>; setNewMainListView
 * registers it for the GridView through an unchecked double cast.
 */
@SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
@SuppressLint("HandlerLeak")
public class TheNewsActivity<V extends View> extends FragmentActivity implements InterceptClickCallback,
		OnPullEventListener<V>, ScrollViewListener {

	// Static and public so the nested tasks, the web view client and FragmentView can reach it;
	// FragmentView reassigns it to the WebView it inflates.
	public static TitleBarWebView mWebView;
	View app;
	ImageView readLater;
	// Static so the WebChromeClient can update it as TheNewsActivity.progress, because that
	// callback's int parameter has the same name and hides the field.
	static ProgressBar progress;

	// Header heights in dp; setNewMainListView and loadHeaderImage both convert them with
	// GeneralTools.dipToPx, so the header view and its bitmap get the same pixel height.
	private static final int HEADER_HEIGHT_PORTRAIT = 150;
	private static final int HEADER_HEIGHT_LANDSCAPE = 110;

	public static boolean barrierFlag = true;
	private View pagerViewMainReader;

	// Page index of the headlines/reader pager (0 headlines, 1 reader); onPause and
	// onSaveInstanceState record it, checkIntent may override it, and onResume applies it.
	private static int mainViewReaderPosition;

	// Page index of the outer pager (1 shows the browser); static like the reader index, so the
	// value survives recreation of the activity.
	private static int mainViewPosition;

	// Article shown in the reader pane; set by headline taps and widget intents, and by
	// RequestLinkInfo from its background thread when a lookup succeeds.
	private static DiffBotObject currentObject;
	// Assigned in onCreate only while null, so an instance created later by recreation does not
	// replace it; the fragments and some dialogs use it as their context.
	public static TheNewsActivity instance;

	private View pagerViewMain;

	private View newHeadlineView;

	private PullToRefreshGridView newHeadlinePullToRefresh;

	private GridView newHeadlineGridView;

	private StickyDiffBotHeadlinesAdapter diffbotAdapter;

	// The feed task now in charge of diffBotInfoArrayList; a new one is created for each category
	// switch and pull refresh, and the live one is handed over on configuration change.
	private BatchLoadingRequest batchLoadingRequest;

	// Backing list of diffbotAdapter, changed in place with clear and addAll so the adapter sees
	// the change; BatchLoadingRequest.link points the task's diffBotObjects at this same list.
	private ArrayList<DiffBotObject> diffBotInfoArrayList = new ArrayList<DiffBotObject>();

	// Item shown in the header view; it is removed from the grid list so the same article does not
	// appear twice.
	private DiffBotObject topDiffBotObject;

	private View headerView;

	private TextView headerText;

	private ImageView backgroundImage;

	private ProgressBar hewHeadlineFeedProgressBar;

	// Static and also written by BatchLoadingRequest.doInBackground on a worker thread, so it
	// holds whichever category was fetched last.
	private static Category currentCategory;

	public static EditText urlAddress;

	private CustomSwipeableViewPager mainViewPager;

	private View readerView;

	private ImageView readerViewImage;

	private TextView readerViewTitle;

	private TextView readerViewText;

	private RequestLinkInfo requestLink;

	private TextView readerViewDate;

	private ScrollView readerViewScroll;

	private ImageView readerViewShare;

	private ImageView readerViewReadLater;

	private ImageView readerViewMore;

	private CustomSwipeableViewPager viewPagerMainViewAndReader;

	private RelativeLayout readerViewMainView;

	private View.OnTouchListener emptyListener;

	private RelativeLayout pullHolder;

	private TextView pullState;

	private ImageView logoImage;

	private ImageView imageLogo;

	private TextView textIsLoading;

	private Button bButton;

	private TextView isLoading;

	// startRefresh and endRefresh are millisecond timestamps; onPullEvent uses their difference to
	// keep the refresh pulse on screen for at least three seconds.
	long startRefresh;

	long endRefresh;

	private Button readerViewBackButton;

	// Screen size in pixels from the default Display, used to scale the reader image and the
	// header bitmap to the screen width.
	static int screenHeight;
	static int screenWidth;

	static RelativeLayout mainView;
	boolean isSaved;

	public static LinearLayout more_options;

	static ImageView handle;

	static ImageView backButton;

	static ImageView logo;

	static ImageView forwardButton;

	static ImageView share;

	static SuggestionLayout suggestionLayout;
	static SuggestionLayout readerSuggestionLayout;
	static ListView categoriesListView;

	ViewFlipper mainViewFlipper;

	static View menu;
	static View window;
	static View categoriesView;
	// Milliseconds the splash child of the flipper stays visible in onStart; onResume also repeats
	// the menu-closing scroll after this delay.
	static final int SPLASH_DELAY = 3000;

	public static final boolean DEBUG = true;
	HashMap<String, ArrayList<Headline>> categoriesMap;
	static ArrayList<Category> categoriesList;

	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	ImageView fbShare;
	static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
	LoginButton fbLogin;

	ProgressDialog wait_dialog;

	Boolean shareOnFacebook;

	Boolean exit = true;
	MyHorizontalScrollView scrollView;
	MyHorizontalScrollView menuScrollView;

	ImageView trasparent_view;
	LinearLayout mainScreen;
	Display display;

	float scale;

	ProgressDialog pd;
	public Boolean autoNextap = true;
	String webViewTitle;
	// swipeSensivity is the left-edge width in pixels where a touch on the headline bezel is
	// consumed right away.
	int swipeLength = 2;
	int swipeSensivity = 20;
	float down_x;
	float last_x;
	// dir_count counts consecutive move events in the direction held by sec_scroll; the ACTION_UP
	// branch uses both to choose where the menu settles.
	int dir_count;
	String lastOpenGraphUrl = "";

	boolean userPressed = false;
	boolean sec_scroll = true;

	String FILENAME = "AndroidSSO_data";
	// Facebook permissions passed to fbLogin.init in init.
	String[] permissions = new String[] { "publish_stream", "publish_actions", "friends_actions.news",
			"user_actions.news", "read_friendlists" };

	SharedPreferences prefs;
	ArrayList<Headline> bookmarks;

	WindowManager windowManager;

	// facebookBatchCounter counts finished friend batch requests and facebookBatchLimit holds how
	// many getFriendsList started.
	int facebookBatchCounter;
	int facebookBatchLimit;

	// Set by onScrollChanged when the reader is scrolled to the bottom; onScrollerWork shows the
	// suggestion links only while it is true.
	public boolean suggestionBarItemsShowedManually = false;

	// Whether the side menu is open; every menu handler flips it after scrolling the horizontal
	// container to 0 (menu shown) or to the menu width (menu hidden).
	Boolean isOpen = false;
	int mMenuWidth;

	private LinearLayout readerViewMoreOptions;

	static boolean mBeamClassAvailable;

	static {
		// Any Throwable from BeamCheck.checkAvailable, errors included, marks beam support
		// unavailable, and then onCreate does not create a BeamCheck.
		try {
			BeamCheck.checkAvailable();
			mBeamClassAvailable = true;
		} catch (Throwable t) {
			mBeamClassAvailable = false;
		}
	}

	BeamCheck beamCheck;

	final int ANIMATION_DURATION = 400;

	// 1 in portrait and 2 in landscape, set by setNewMainListView; the headline click listener
	// uses it to pick the item offset.
	int columnNum = 1;

	public TheNewsActivity() {
	}

	// Called by FragmentActivity before a configuration change; both tasks are unlinked so they
	// drop the old activity, and init of the next instance relinks them to itself.
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		batchLoadingRequest.unLink();
		requestLink.unLink();

		RetainInstanses ret = new RetainInstanses();
		ret.batchLoadingRequest = batchLoadingRequest;
		ret.requestLink = requestLink;
		return ret;
	}

	// Carrier for the two retained tasks between the old and new activity instance.
	private class RetainInstanses {
		private BatchLoadingRequest batchLoadingRequest;
		private RequestLinkInfo requestLink;
	}

	// Handles the home-screen widget intent: a JSON article opens the reader, a bare URL opens the
	// browser and starts a lookup, and otherwise the reader position is reset to the headlines.
	private void checkIntent() {
		if ("com.dradenor.TheNews.GridViewWidget.ITEM_ACTION".equals(getIntent().getAction())) {

			String currentStr = getIntent().getExtras().getString("com.dradenor.TheNews.GridViewWidget.EXTRA_OBJECT");
			DiffBotObject obj = null;
			if (currentStr != null) {
				try {
					obj = JSONManager.getDiffbotFromJsonObject(new JSONObject(currentStr));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String url = getIntent().getExtras().getString("com.dradenor.TheNews.GridViewWidget.EXTRA_ITEM");
			String categoryName = getIntent().getExtras().getString("com.dradenor.TheNews.GridViewWidget.EXTRA_CATEGORY");

			// Compares the upper-cased title with EXTRA_CATEGORY, so only an upper-case extra
			// matches; with no match currentCategory keeps its previous value.
			for (Category cat : categoriesList) {
				if (cat.getTitle().toUpperCase().equals(categoryName)) {
					currentCategory = cat;
					break;
				}
			}
			if (obj != null) {
				currentObject = obj;
				setupReaderViewFrom(currentObject);
				// onResume calls checkIntent before applying the positions, so this value takes
				// effect on the same resume.
				mainViewReaderPosition = 1;
			} else if (url != null) {

				mWebView.loadUrl(url);
				mainViewPosition = 1;
				// A new RequestLinkInfo is needed because an AsyncTask can be executed only once.
				requestLink = new RequestLinkInfo();
				requestLink.link(this);
				requestLink.execute(url);
			} else {
				mainViewReaderPosition = 0;
			}

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes ahead of
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		barrierFlag = true;

		Long t = new Date().getTime();
		if (this.instance == null) {
			this.instance = this;
		}

		// On API 11 and later the widget provider component is enabled at runtime; DONT_KILL_APP
		// keeps the running process alive through the change.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			PackageManager pm = this.getPackageManager();
			ComponentName compName = new ComponentName(this, GridViewWidgetProvider.class);
			pm.setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		}
		setContentView(R.layout.main_app_screen);

		LayoutInflater inflater = LayoutInflater.from(this);

		menu = inflater.inflate(R.layout.menu, null);

		// The same pager layout is inflated twice to get two separate pagers: one switches
		// headlines and reader, the other switches that pager and the browser screen.
		this.pagerViewMainReader = inflater.inflate(R.layout.veiw_pager, null);
		this.viewPagerMainViewAndReader = (CustomSwipeableViewPager) this.pagerViewMainReader
				.findViewById(R.id.myfivepanelpager);
		this.pagerViewMain = inflater.inflate(R.layout.veiw_pager, null);
		this.mainViewPager = (CustomSwipeableViewPager) this.pagerViewMain.findViewById(R.id.myfivepanelpager);

		initReaderView(inflater);

		app = inflater.inflate(R.layout.main, null);

		this.newHeadlineView = inflater.inflate(R.layout.headline_view, null);

		newHeadlinePullToRefresh = (PullToRefreshGridView) newHeadlineView
				.findViewById(R.id.headlineView_ptrLv_headlinesListView);

		this.imageLogo = (ImageView) this.newHeadlineView.findViewById(R.id.headlinePtr_iv_logo);
		this.textIsLoading = (TextView) this.newHeadlineView.findViewById(R.id.headlinePtr_tv_isLoading);

		this.hewHeadlineFeedProgressBar = (ProgressBar) this.newHeadlineView.findViewById(R.id.headlineView_pB);

		window = inflater.inflate(R.layout.preview_web, null);

		categoriesView = menu.findViewById(R.id.categories);
		this.windowManager = getWindowManager();
		display = this.windowManager.getDefaultDisplay();

		// display.getHeight and getWidth return pixel sizes of the current orientation, so they
		// are read again on each recreation.
		screenHeight = display.getHeight();

		screenWidth = display.getWidth();

		this.scale = getResources().getDisplayMetrics().density;
		mWebView = (TitleBarWebView) app.findViewById(R.id.webview);

		share = (ImageView) app.findViewById(R.id.share);
		readLater = (ImageView) app.findViewById(R.id.read_later);
		mainView = (RelativeLayout) app.findViewById(R.id.mainView);
		handle = (ImageView) app.findViewById(R.id.handle);
		bButton = (Button) app.findViewById(R.id.backButton);

		progress = (ProgressBar) app.findViewById(R.id.progress);
		logo = (ImageView) app.findViewById(R.id.logo);

		categoriesListView = (ListView) categoriesView.findViewById(R.id.categoryList);

		this.mainViewFlipper = (MyViewFlipper) this.findViewById(R.id.main_views_flipper);
		this.scrollView = (MyHorizontalScrollView) this.findViewById(R.id.myHorizontalScrollView);

		// On a fresh launch isSaved is set so onStart shows the splash; the getChildAt result is
		// not used.
		if (savedInstanceState == null) {
			this.mainViewFlipper.getChildAt(3);
			this.isSaved = true;
		}

		if (mBeamClassAvailable) {
			beamCheck = new BeamCheck(this.getApplicationContext(), this);
		}

		// init reads nearly every view field found above, so it must run last.
		init(savedInstanceState);

		Log.v("oncreate time", "" + (new Date().getTime() - t));

	}

	// Must run before init, which adds readerSuggestionLayout into readerViewMainView; the share
	// and read-later listener fields are instance initializers, so they are already set when this
	// runs.
	private void initReaderView(LayoutInflater inflater) {
		this.readerView = inflater.inflate(R.layout.reader_view, null);
		this.readerViewImage = (ImageView) this.readerView.findViewById(R.id.readerView_image);

		this.readerViewBackButton = (Button) this.readerView.findViewById(R.id.readerView_backButton);
		this.readerViewTitle = (TextView) this.readerView.findViewById(R.id.readerView_title);
		this.readerViewText = (TextView) this.readerView.findViewById(R.id.readerView_content);
		this.readerViewDate = (TextView) this.readerView.findViewById(R.id.readerView_date);
		this.readerViewShare = (ImageView) this.readerView.findViewById(R.id.readerView_share);
		this.readerViewReadLater = (ImageView) this.readerView.findViewById(R.id.readerView_read_later);

		this.readerViewMainView = (RelativeLayout) this.readerView.findViewById(R.id.readerView_mainView1);

		this.readerViewScroll = (ScrollView) this.readerView.findViewById(R.id.readerView_scroll_view);
		View scrollHolder = this.readerView.findViewById(R.id.readerView_scroll_holder);
		// A tap on the reader body only hides the suggestion links if they are showing.
		scrollHolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("TAG", "rederView click");
				if (readerSuggestionLayout.isLinksVisible()) {
					readerSuggestionLayout.hideLinks();
				}
			}
		});
		((ObservableScrollView) this.readerViewScroll).setScrollViewListener(this);

		readerViewShare.setOnClickListener(this.buttonShareOnClickListener);
		readerViewReadLater.setOnClickListener(this.readLaterClickListener);
		readerViewShare.setOnTouchListener(this.buttonsTouchListener);
		readerViewReadLater.setOnTouchListener(this.buttonsTouchListener);

		// The browser button does nothing until an article is loaded; otherwise it shows the
		// browser page and loads the article URL there.
		this.readerView.findViewById(R.id.readerView_browserButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentObject != null) {
					mainViewPager.setCurrentItem(1, true);
					mWebView.loadUrl(currentObject.getUrl());
				}
			}
		});
		// Returns to the headlines, refreshes the grid and scrolls the container to the menu
		// width, which hides the menu, so isOpen is cleared to match.
		this.readerViewBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPagerMainViewAndReader.setCurrentItem(0, true);
				diffbotAdapter.notifyDataSetChanged();
				scrollView.scrollTo(menu.getMeasuredWidth(), 0);
				isOpen = false;
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(Bundle savedInstanceState) {

		// One suggestion layout sits over the browser and one over the reader; both report clicks
		// to onClickLink through this activity.
		suggestionLayout = new SuggestionLayout(this);
		suggestionLayout.setiClickCallback(this);
		mainView.addView(suggestionLayout);

		readerSuggestionLayout = new SuggestionLayout(this);
		readerSuggestionLayout.setiClickCallback(this);
		readerViewMainView.addView(readerSuggestionLayout);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setSavePassword(false);

		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);

		LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with the WebView as parent only for layout parameters; the false flag keeps it
		// detached so it can be set as the title bar.
		RelativeLayout url_bar = (RelativeLayout) li.inflate(R.layout.webview_url_bar, mWebView, false);
		backButton = (ImageView) url_bar.findViewById(R.id.back);
		forwardButton = (ImageView) url_bar.findViewById(R.id.forward);
		fbShare = (ImageView) url_bar.findViewById(R.id.fb_sharing);
		urlAddress = (EditText) url_bar.findViewById(R.id.urlAdress);
		// Older WebView versions expose setEmbeddedTitleBar only as a hidden method
		try {
			// Calls setEmbeddedTitleBar by reflection; if the method is missing or the call fails,
			// TitleBarWebView's own compat method installs the bar instead.
			Method m = WebView.class.getMethod("setEmbeddedTitleBar", View.class);
			m.invoke(mWebView, url_bar);
		} catch (Exception e) {
			mWebView.setEmbeddedTitleBarCompat(url_bar);
		}
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				TheNewsActivity.progress.setProgress(progress);
			}
		});

		// The facebook_share preference drives both shareOnFacebook and the radio icon on the
		// address bar.
		this.prefs = this.getSharedPreferences("TheNewsPrefs", MODE_PRIVATE);
		shareOnFacebook = this.prefs.getBoolean("facebook_share", false);
		if (shareOnFacebook) {
			fbShare.setImageResource(R.drawable.btn_radio_on_holo_light);
		} else {
			fbShare.setImageResource(R.drawable.btn_radio_off_holo_light);
		}
		// Saved state restores the WebView history; otherwise the last URL that onPageStarted
		// stored under "url" is loaded, or a fixed start page when none exists.
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		} else {
			String prefUrl = this.prefs.getString("url", null);
			if (prefUrl != null) {
				mWebView.loadUrl(prefUrl);
			} else {
				mWebView.loadUrl("http://www.cnn.com");
			}
		}

		urlAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE
						|| event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					String url = urlAddress.getText().toString();
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "http://" + url;
					}
					mWebView.loadUrl(url);
				}
				// Returning false leaves the default editor handling in place, such as closing the
				// keyboard.
				return false;
			}
		});

		backButton.setOnTouchListener(this.buttonsTouchListener);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});

		forwardButton.setOnTouchListener(this.buttonsTouchListener);
		forwardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
			}
		});

		fbShare.setOnTouchListener(this.buttonsTouchListener);
		fbShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a valid session a dialog with a switch edits the facebook_share preference
				// and icon at once; without one the user is asked to sign in first.
				if (Utility.mFacebook.isSessionValid()) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(TheNewsActivity.this);
					dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					dialog.setTitle("Facebook sharing");
					View view = LayoutInflater.from(instance).inflate(R.layout.fb_share_switch, null);
					dialog.setView(view);
					final Switch s = (Switch) view.findViewById(R.id.share_switch);

					s.setChecked(TheNewsActivity.this.prefs.getBoolean("facebook_share", false));
					s.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							s.invalidate();
						}
					});
					s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							shareOnFacebook = isChecked;
							TheNewsActivity.this.prefs.edit().putBoolean("facebook_share", isChecked).commit();
							if (isChecked) {
								fbShare.setImageResource(R.drawable.btn_radio_on_holo_light);
							} else {
								fbShare.setImageResource(R.drawable.btn_radio_off_holo_light);
							}
						}
					});
					dialog.show();
				} else {
					loginToFacebook();
				}

			}
		});
		readLater.setOnClickListener(this.readLaterClickListener);
		share.setOnClickListener(this.buttonShareOnClickListenerWv);

		share.setOnTouchListener(this.buttonsTouchListener);

		readLater.setOnTouchListener(this.buttonsTouchListener);

		mWebView.setWebViewClient(new TheNewsWebViewClient());

		newHeadlineView.findViewById(R.id.bezel_transparent).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeShowCategoriesMenu();
			}
		});
		// Edge swipe on the headlines view drags the side menu open or closed
		newHeadlineView.findViewById(R.id.bezel_transparent).setOnTouchListener(new View.OnTouchListener() {

			// ACTION_DOWN disables paging of the outer pager so horizontal drags move the menu,
			// and consumes the touch only within swipeSensivity pixels of the left edge, so taps
			// further right still reach the click listener.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.v("log", "DOWN");
					viewPagerMainViewAndReader.setDisablePaging(true);
					down_x = event.getRawX();
					last_x = event.getRawX();
					dir_count = 0;
					mMenuWidth = menu.getMeasuredWidth();
					if (down_x < swipeSensivity)
						return true;

				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					viewPagerMainViewAndReader.setDisablePaging(false);
					Log.v("log", "UP or CANCEL");
					Log.v("log", String.format("%f %f %s", event.getRawX(), down_x, isOpen ? "true" : "false"));
					// With the menu closed, it opens (scroll to 0) when the last moves went in the
					// sec_scroll direction or fewer than three went the other way; otherwise it
					// settles at the menu width, and isOpen is flipped in both cases.
					if (scrollView != null && !isOpen && (sec_scroll || (!sec_scroll && dir_count < 3))) {
						scrollView.smoothScrollTo(0, 0);
					} else {
						scrollView.smoothScrollTo(mMenuWidth, 0);
					}
					isOpen = !isOpen;
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					Log.v("log", " MOVE");
					// The scroll follows the finger by the change in raw X: a move from 100 to 130
					// scrolls by -30, pulling the menu further into view.
					scrollView.scrollBy((int) (last_x - event.getRawX()), 0);
					last_x = event.getX();
					if (last_x > event.getRawX()) {
						if (sec_scroll)
							dir_count = 0;
						sec_scroll = false;

					} else {
						if (!sec_scroll)
							dir_count = 0;
						sec_scroll = true;

					}
					dir_count++;
					last_x = event.getRawX();
				}
				return false;
			}
		});
		// Returns both pagers to their first page without animation and closes the menu.
		bButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mainViewPager.setCurrentItem(0, false);
				viewPagerMainViewAndReader.setCurrentItem(0, false);
				diffbotAdapter.notifyDataSetChanged();
				scrollView.scrollTo(menu.getMeasuredWidth(), 0);
				isOpen = false;
			}
		});

		// Page order in these arrays is headlines then reader, and the headlines/reader pager then
		// the browser screen; the setCurrentItem calls with 0 and 1 elsewhere use that order.
		View[] children1 = { newHeadlineView, readerView };

		ViewPagerAdapter adapterForViewSwitching = new ViewPagerAdapter(children1);

		View[] children2 = { pagerViewMainReader, app };
		ViewPagerAdapter adapterForMain = new ViewPagerAdapter(children2);

		// The outer pager never pages by swipe; only setCurrentItem calls move between the feed
		// and the browser.
		mainViewPager.setDisablePaging(true);

		View[] children = { menu, pagerViewMain };
		// Views are only added to the horizontal container while they have no parent;
		// SizeCallbackForMenu makes the menu narrower than the screen.
		if ((menu.getParent() == null) && (app.getParent() == null)) {

			scrollView.initViews(children, 1, new SizeCallbackForMenu());
		}

		// The shared Facebook client and its async runner are created again on each init, the
		// saved session is restored, and the login button uses request code 0, which
		// onActivityResult matches.
		Utility.mFacebook = new Facebook(APP_ID);
		Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);

		fbLogin = (LoginButton) app.findViewById(R.id.fb_login);
		SessionStore.restore(Utility.mFacebook, this);
		SessionEvents.addAuthListener(new FbAPIsAuthListener());

		fbLogin.init(this, AUTHORIZE_ACTIVITY_RESULT_CODE, Utility.mFacebook, this.permissions);
		// Restores the category map saved under "catmap" in onSaveInstanceState; fillCategories
		// then adds empty lists for any missing titles, so the map must exist first.
		if (savedInstanceState != null) {
			categoriesMap = (HashMap<String, ArrayList<Headline>>) savedInstanceState.getSerializable("catmap");
		}
		if (categoriesMap == null) {
			categoriesMap = new HashMap<String, ArrayList<Headline>>();
		}

		fillCategories();

		int customHeaderCount = GeneralTools.getCustomHeaderCount();

		topDiffBotObject = new DiffBotObject();
		RetainInstanses retainInstanse = (RetainInstanses) getLastCustomNonConfigurationInstance();

		if (retainInstanse != null) {
			batchLoadingRequest = retainInstanse.batchLoadingRequest;
			this.requestLink = retainInstanse.requestLink;
		}

		// A fresh process picks the category at the index GeneralTools.getCustomHeaderCount
		// returns; a static value left from an earlier instance is kept.
		if (currentCategory == null) {

			currentCategory = categoriesList.get(customHeaderCount);

		}
		// With no retained task, a new one is linked and cached items fill the list at once; the
		// network fetch starts further down.
		if (batchLoadingRequest == null) {

			batchLoadingRequest = new BatchLoadingRequest();
			batchLoadingRequest.link(this);

			loadCategoryItemsFromCache(currentCategory);

		} else {
			// A retained task that already holds items gives the new instance its list and header
			// object, so nothing has to be fetched again.
			if (batchLoadingRequest.diffBotObjects != null && batchLoadingRequest.diffBotObjects.size() > 0) {
				diffBotInfoArrayList = batchLoadingRequest.diffBotObjects;
				topDiffBotObject = batchLoadingRequest.topObject;
			}

			// A finished AsyncTask cannot run again, so it is replaced before being linked; link
			// then points its diffBotObjects at the list chosen above.
			if (batchLoadingRequest.getStatus() == AsyncTask.Status.FINISHED) {

				batchLoadingRequest = new BatchLoadingRequest();

			}

			batchLoadingRequest.link(this);

		}
		// Creates the adapter over diffBotInfoArrayList, so it must come after the list is chosen
		// and before headerText is used.
		setNewMainListView();

		this.headerText.setText(currentCategory.getTitle().toUpperCase());

		// A retained lookup task is relinked so its onPostExecute fills this instance's reader
		// pane.
		if (this.requestLink == null) {

			requestLink = new RequestLinkInfo();
			requestLink.link(this);

		} else {
			requestLink.link(this);

			requestLink.getStatus().equals(AsyncTask.Status.RUNNING);
		}

		// With an empty list the fetch starts only if the task has not started; a running retained
		// task delivers to this instance through link.
		if (diffBotInfoArrayList.size() == 0) {
			if (batchLoadingRequest.getStatus() == AsyncTask.Status.PENDING) {
				batchLoadingRequest.execute(currentCategory);
			}
		} else {
			// With items already present, the task fields are synced, the grid and header image
			// are shown, and the reader is restored before a pending fetch starts.
			this.batchLoadingRequest.diffBotObjects = diffBotInfoArrayList;
			this.batchLoadingRequest.topObject = topDiffBotObject;
			this.diffbotAdapter.notifyDataSetChanged();

			this.hewHeadlineFeedProgressBar.setVisibility(View.GONE);

			headerView.setTag(topDiffBotObject);

			if (headerView.getTag() != null) {
				loadHeaderImage();
			}
			if (currentObject != null) {
				setupReaderViewFrom(currentObject);
			}
			if (batchLoadingRequest.getStatus() == AsyncTask.Status.PENDING) {
				batchLoadingRequest.execute(currentCategory);
			}

		}

		// Blocking dialog shown while CheckInstapaperLogin runs; its onPostExecute dismisses it.
		wait_dialog = new ProgressDialog(this);
		wait_dialog.setMessage("Please wait");
		wait_dialog.setIndeterminate(true);
		wait_dialog.setCancelable(false);
		Log.v("TAG", "onCreate");

	}

	// The header view becomes the adapter's first item, and its slider button toggles the menu
	// with ClickListenerForScrolling.
	private void setNewMainListView() {
		this.headerView = getLayoutInflater().inflate(R.layout.headline_list_first_item, null);

		headerView.findViewById(R.id.headlineFirstItem_iv_sliderBtn).setOnClickListener(
				new ClickListenerForScrolling(this.scrollView, menu));
		this.headerText = (TextView) headerView.findViewById(R.id.headlineFirstItem_tv_textCategory);

		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
		this.headerText.setTypeface(face);
		View root = headerView.findViewById(R.id.headlineFirstItem_ll_root);
		this.backgroundImage = (ImageView) headerView.findViewById(R.id.headlineFirstItem_iv_backgroundImage);
		this.newHeadlineGridView = this.newHeadlinePullToRefresh.getRefreshableView();

		this.newHeadlineGridView.setBackgroundColor(0xffececec);

		this.diffbotAdapter = new StickyDiffBotHeadlinesAdapter(this, R.layout.headline_feed,
				this.diffBotInfoArrayList, headerView);
		int padding = GeneralTools.dipToPx(10, this);
		// Portrait uses a 150 dp header and one column, landscape 110 dp and two columns; at
		// density 2.0 the portrait header is 300 pixels tall. columnNum must match the adapter's
		// column count for click offsets.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			ViewGroup.LayoutParams params = root.getLayoutParams();
			params.height = GeneralTools.dipToPx(HEADER_HEIGHT_PORTRAIT, this);
			root.setLayoutParams(params);

			params = this.backgroundImage.getLayoutParams();
			params.height = GeneralTools.dipToPx(HEADER_HEIGHT_PORTRAIT, this);
			this.backgroundImage.setLayoutParams(params);

			this.newHeadlineGridView.setNumColumns(1);
			this.columnNum = 1;
			this.diffbotAdapter.setColumnCount(1);
			this.headerText.setPadding(padding, padding, padding, padding);

		} else {
			ViewGroup.LayoutParams params = root.getLayoutParams();
			params.height = GeneralTools.dipToPx(HEADER_HEIGHT_LANDSCAPE, this);
			root.setLayoutParams(params);

			params = this.backgroundImage.getLayoutParams();
			params.height = GeneralTools.dipToPx(HEADER_HEIGHT_LANDSCAPE, this);
			this.backgroundImage.setLayoutParams(params);

			this.newHeadlineGridView.setNumColumns(2);
			this.columnNum = 2;
			this.diffbotAdapter.setColumnCount(2);
			this.headerText.setPadding(padding, 0, padding, padding);
		}

		this.newHeadlinePullToRefresh.setScrollingWhileRefreshingEnabled(true);
		// The double cast registers this activity as the GridView's pull listener despite its own
		// type parameter V.
		this.newHeadlinePullToRefresh.setOnPullEventListener((OnPullEventListener<GridView>) (OnPullEventListener) this);
		this.isLoading = (TextView) newHeadlineView.findViewById(R.id.headlinePtr_tv_isLoading);
		this.logoImage = (ImageView) newHeadlineView.findViewById(R.id.headlinePtr_iv_logo);
		this.pullState = (TextView) newHeadlineView.findViewById(R.id.headlinePtr_tv_pull_state);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			newHeadlineGridView.setOverScrollMode(GridView.OVER_SCROLL_ALWAYS);
		}

		// A pull starts the pulse animation and records the start time; a new poll task runs
		// unless one is already running, in which case the refresh ends at once.
		this.newHeadlinePullToRefresh.setOnRefreshListener(new OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				newHeadlineGridView.setBackgroundColor(0x00ffffff);
				// headerCount 2 during a refresh and back to 1 in pullReset; the adapter redraws
				// with that many header rows.
				diffbotAdapter.headerCount = 2;
				diffbotAdapter.notifyDataSetChanged();

				h2.postDelayed(run, 0);
				startRefresh = System.currentTimeMillis();
				if (batchLoadingRequest.getStatus() != AsyncTask.Status.RUNNING) {
					batchLoadingRequest = new BatchLoadingRequest(true);
					batchLoadingRequest.link(TheNewsActivity.this);
					batchLoadingRequest.execute(currentCategory);
				} else {
					newHeadlinePullToRefresh.onRefreshComplete();
				}
			}
		});

		this.newHeadlineGridView.setAdapter(diffbotAdapter);
		this.newHeadlineGridView.setOnItemClickListener(this.newHealineItemClickListener);
	}

	// Fills the reader pane from one article; the image loads in the background and is scaled to
	// the screen width when it arrives.
	private void setupReaderViewFrom(DiffBotObject object) {
		this.readerViewTitle.setText(object.getTitle());

		if (object.getImageUrl() != null && !object.getImageUrl().equals("")) {
			this.readerViewImage.setVisibility(View.VISIBLE);

			ImageLoader.getInstance().loadImage(object.getImageUrl(), new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason arg0) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					if (bitmap != null) {
						readerViewImage.setImageBitmap(GeneralTools.getScaledImageRecource(bitmap,
								TheNewsActivity.screenWidth));
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		} else {
			this.readerViewImage.setVisibility(View.GONE);
		}

		// Single line breaks are doubled so paragraphs get a blank line between them: "a\nb"
		// becomes "a\n\nb".
		String text = object.getText().replace("\n", "\n\n");
		this.readerViewText.setText(text);
		// The date is shown upper-cased, and the date row is hidden when the date is an empty
		// string.
		if (!object.getDate().equals("")) {
			this.readerViewDate.setVisibility(View.VISIBLE);
			this.readerViewDate.setText(object.getDate().toUpperCase());
		} else {
			this.readerViewDate.setVisibility(View.GONE);
		}
		// Posted so the jump to the top runs after the new text has been laid out.
		this.readerViewScroll.post(new Runnable() {
			public void run() {
				readerViewScroll.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

	// The dialog is prefilled with the stored username, and the stored value is then cleared, so
	// the read-later button keeps asking to log in until CheckInstapaperLogin stores the name
	// again.
	private void loginToInstapaper() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(TheNewsActivity.this);
		final View view = LayoutInflater.from(instance).inflate(R.layout.instapaper_login, null);
		dialog.setView(view);
		EditText user = (EditText) view.findViewById(R.id.username);
		user.setText(this.prefs.getString("instapaperUsername", ""));
		this.prefs.edit().putString("instapaperUsername", "").commit();
		dialog.setPositiveButton("Log in", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText user = (EditText) view.findViewById(R.id.username);
				EditText pass = (EditText) view.findViewById(R.id.password);

				ArrayList<String> info = new ArrayList<String>();
				// The task reads index 0 as the username and index 1 as the password, so the order
				// of these adds matters.
				info.add(user.getEditableText().toString());
				info.add(pass.getEditableText().toString());
				wait_dialog.show();
				new CheckInstapaperLogin().execute(info);

			}
		});
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.setTitle("Log in to Instapaper");
		dialog.show();
	}

	// "Go to sign in" triggers the login button's flow; "Cancel" turns sharing off, saves that
	// choice and resets the icon.
	private void loginToFacebook() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setPositiveButton("Go to sign in", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				fbLogin.click();
			}
		});

		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				shareOnFacebook = false;
				TheNewsActivity.this.prefs.edit().putBoolean("facebook_share", shareOnFacebook).commit();
				fbShare.setImageResource(R.drawable.btn_radio_off_holo_light);
			}
		});
		dialog.setTitle("Sign in to Facebook");
		dialog.setMessage("Sign in to Facebook to seamlessly share articles you've read with your friends. You can always switch it off and on later.");
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Positions are recorded here so onResume can restore the same pages, and bookmarks are
		// written out on every pause.
		mainViewReaderPosition = viewPagerMainViewAndReader.getCurrentItem();
		mainViewPosition = mainViewPager.getCurrentItem();
		saveBookmarks();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.v("CREATE", "onConfigurationChanged");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the WebView history for restoreState in init and the category map under "catmap".
		mWebView.saveState(outState);
		mainViewReaderPosition = viewPagerMainViewAndReader.getCurrentItem();
		mainViewPosition = mainViewPager.getCurrentItem();
		outState.putSerializable("catmap", categoriesMap);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back closes the browser page first, then the reader page, and finishes the activity only
		// from the headlines; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mainViewPager.getCurrentItem() == 1) {
				mainViewPager.setCurrentItem(0, true);
				scrollView.scrollTo(menu.getMeasuredWidth(), 0);
				isOpen = false;

			} else if (viewPagerMainViewAndReader.getCurrentItem() == 1) {
				viewPagerMainViewAndReader.setCurrentItem(0, true);
				diffbotAdapter.notifyDataSetChanged();
				scrollView.scrollTo(menu.getMeasuredWidth(), 0);
				isOpen = false;

			} else {
				finish();
			}
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	// Acts only while the menu is open: it scrolls to the menu width to hide it and flips isOpen
	// back to false.
	public void closeShowCategoriesMenu() {
		if (scrollView != null && isOpen) {
			if (isOpen) {
				int menuWidth = menu.getMeasuredWidth();
				scrollView.smoothScrollTo(menuWidth, 0);
			} else {
				scrollView.smoothScrollTo(0, 0);

			}
			isOpen = !isOpen;
		}
	}

	// Rebuilds the category list and adapter, and adds an empty headline list for each non-header
	// title that has none, keeping existing lists; onActivityResult calls it again after Facebook
	// sign-in.
	private void fillCategories() {
		categoriesList = GeneralTools.getCategoriesList(getApplicationContext());
		for (int i = 0; i < categoriesList.size(); i++) {
			if (!categoriesList.get(i).isHeader) {
				if (!categoriesMap.containsKey(categoriesList.get(i).getTitle())) {
					categoriesMap.put(categoriesList.get(i).getTitle(), new ArrayList<Headline>());
				}
			}
		}
		final CategoriesListAdapter adapter = new CategoriesListAdapter(this, R.layout.category_item, categoriesList);
		categoriesListView.setAdapter(adapter);
		categoriesListView.setOnItemClickListener(categoryClickListener);

	}

	// An empty stored username opens the Instapaper login; otherwise the browser's current URL is
	// sent, even when tapped from the reader pane.
	View.OnClickListener readLaterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (prefs.getString("instapaperUsername", "").equals("")) {
				loginToInstapaper();
			} else {
				new TagToReadLater().execute();
			}
		}
	};

	private ArrayList<Headline> parseRequest(Category item) {
		// Returns null for every category.
		return null;
	}

	// headerView's tag must hold a DiffBotObject; the image is loaded with the application's
	// display options.
	public void loadHeaderImage() {
		Log.v("TAG", "c" + ((DiffBotObject) headerView.getTag()).getImageUrl());
		ImageLoader.getInstance().loadImage(((DiffBotObject) headerView.getTag()).getImageUrl(),
				((TheNewsApplication) getApplicationContext()).getOptions(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason arg0) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						if (bitmap != null) {
							int height;
							// The bitmap is cut to the same header height that setNewMainListView
							// gave the header, in pixels, and to the screen width, and the grid is
							// invalidated so the header row redraws.
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
								height = GeneralTools.dipToPx(HEADER_HEIGHT_PORTRAIT, TheNewsActivity.this);
							} else {
								height = GeneralTools.dipToPx(HEADER_HEIGHT_LANDSCAPE, TheNewsActivity.this);
							}
							Bitmap bmp = GeneralTools.getHeaderBitmap(bitmap, height,
									TheNewsActivity.screenWidth);
							Log.v("TAG", "cset bitmap");
							backgroundImage.setImageBitmap(bmp);
							newHeadlineGridView.invalidate();
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

	}

	// Static nested so it holds no hidden reference to an activity; link and unLink attach it to
	// the instance that should receive results.
	static class BatchLoadingRequest extends AsyncTask<Category, Integer, Boolean> {

		TheNewsActivity activity;
		boolean isPollRequest;
		public ArrayList<DiffBotObject> diffBotObjects;
		public DiffBotObject topObject;
		/**
		 * Items fetched in doInBackground, kept apart from the shared list until onPostExecute
		 * runs on the UI thread.
		 */
		private ArrayList<DiffBotObject> diffBotList;

		void link(TheNewsActivity act) {
			activity = act;
			this.diffBotObjects = activity.diffBotInfoArrayList;
		}

		void unLink() {
			activity = null;
		}

		/**
		 * Any call to this constructor marks the task as a pull-to-refresh poll; the argument is
		 * not read.
		 */
		public BatchLoadingRequest(boolean isPoolRequest) {
			this.isPollRequest = true;
		}

		public BatchLoadingRequest() {

		}

		@Override
		protected void onPreExecute() {
			// Only a normal load into an empty grid shows the spinner and clears the header image,
			// so a pull refresh keeps the old content visible.
			if (!this.isPollRequest && activity.diffBotInfoArrayList.size() == 0) {
				this.activity.hewHeadlineFeedProgressBar.setVisibility(View.VISIBLE);
				this.activity.backgroundImage.setImageDrawable(null);

			}
		}

		@Override
		protected Boolean doInBackground(Category... params) {
			try {
				// Writes the static currentCategory from this worker thread before fetching that
				// category's items.
				currentCategory = params[0];
				diffBotList = GeneralTools.getCategoryFeedItems(currentCategory, null,
						this.activity.getResources());
				if (isCancelled()) {
					return false;
				}
				// Items without a URL are dropped; the task reports success only if at least one
				// item remains, and any exception gives false.
				removeElementsWithEmptyUrl(diffBotList);

				if (diffBotList != null && diffBotList.size() > 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			return false;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			this.activity.hewHeadlineFeedProgressBar.setVisibility(View.GONE);

			super.onPostExecute(result);

			// A cancelled task only hides the spinner, so a task replaced by a category switch
			// cannot overwrite the new category's list.
			if (!isCancelled()) {
				// The adapter's list and the header tag are changed here, on the UI thread.
				if (result && this.activity.diffBotInfoArrayList != null) {
					this.activity.diffBotInfoArrayList.clear();

					// The first item with an image becomes the header and leaves the grid list:
					// for ten items where the third has the first image, the header gets item
					// three and the grid gets nine.
					DiffBotObject obj = this.activity.getDiffBotObjectWithImage(diffBotList);
					this.activity.headerView.setTag(obj);
					this.topObject = obj;
					diffBotList.remove(obj);
					this.activity.diffBotInfoArrayList.addAll(diffBotList);
				}
				if (this.activity.headerView.getTag() != null) {
					this.activity.loadHeaderImage();
				}
				this.activity.diffbotAdapter.notifyDataSetChanged();
				// Ending the refresh fires the RESET pull event, which leads to pullReset.
				if (this.isPollRequest) {

					this.activity.newHeadlinePullToRefresh.onRefreshComplete();
				}
			}

		}

	}

	private void showProgressDialog() {
		// A new dialog is created only when none is showing, so repeated calls do not stack
		// dialogs.
		if ((this.pd == null) || ((this.pd != null) && (!this.pd.isShowing()))) {
			this.pd = new ProgressDialog(this);
			this.pd.setMessage("Loading...");
			this.pd.setCancelable(false);
			this.pd.setIndeterminate(true);
			this.pd.show();
		}
	}

	private void dismissProgressDialog() {
		if ((this.pd != null) && (this.pd.isShowing())) {
			this.pd.dismiss();
		}
	}

	private class TheNewsWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!urlAddress.getText().equals(url)) {
				urlAddress.setText(url);
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (!urlAddress.getText().equals(url)) {
				// A new page cancels any open graph post still pending for the previous page, so
				// only a page that stays for the full delay is shared.
				autoNextap = true;
				mFacebookOpenGraphHandler.removeCallbacks(mFacebookOpenGraphRunnable);

				// Pages from file URLs, such as the offline page, skip suggestion lookups, the
				// saved URL and the cache clearing.
				if (!url.startsWith("file:")) {
					suggestionLayout.getLinks("YOUR_SITE_ID", url);
					readerSuggestionLayout.getLinks("YOUR_SITE_ID", url);
					progress.setVisibility(ProgressBar.VISIBLE);
					Editor editor = prefs.edit();
					// The stored URL is what init reloads on the next launch without saved state.
					editor.putString("url", url);
					editor.commit();
					try {
						clearCache(TheNewsActivity.this, 0);
						mWebView.clearCache(true);
					} catch (Exception e) {

					}
					urlAddress.setText(url);
				}

				// The arrow buttons are enabled and their icons swapped to match the WebView
				// history.
				if (mWebView.canGoBack()) {
					backButton.setEnabled(true);
					backButton.setImageResource(R.drawable.back);
				} else {
					backButton.setEnabled(false);
					backButton.setImageResource(R.drawable.back_disabled);
				}

				if (mWebView.canGoForward()) {
					forwardButton.setEnabled(true);
					forwardButton.setImageResource(R.drawable.forward);
				} else {
					forwardButton.setEnabled(false);
					forwardButton.setImageResource(R.drawable.forward_disabled);
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			progress.setVisibility(ProgressBar.GONE);
			if (!url.startsWith("file:")) {
				urlAddress.setText(url);
				// With sharing on, the title is kept for FacebookOpengraphCall and the post runs
				// after two seconds unless onPageStarted cancels it.
				if (shareOnFacebook) {
					webViewTitle = mWebView.getTitle();
					mFacebookOpenGraphHandler.postDelayed(mFacebookOpenGraphRunnable, 2000);
				}

			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Any load error replaces the page with the bundled offline page; its file URL keeps
			// the file checks above from treating it as a real page.
			view.loadUrl("file:///android_asset/offline.html");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	// Delegates pruning of the app cache directory to GeneralTools and logs the count it reports.
	public static void clearCache(Context context, int numDays) {
		Log.i("", String.format("Starting cache prune, deleting files older than %d days", numDays));
		int numDeletedFiles = GeneralTools.clearCacheFolder(context.getCacheDir(), numDays);
		Log.i("", String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
	}

	private static void removeElementsWithEmptyUrl(ArrayList<DiffBotObject> diffBotList) {
		for (int i = 0; i < diffBotList.size(); i++) {
			DiffBotObject diff = diffBotList.get(i);
			if (diff.getUrl() == null || diff.getUrl().equals("")) {
				// After a removal the index steps back so the element that moved into slot i is
				// checked too: for [a, "", "", b] both blanks go and [a, b] remains.
				diffBotList.remove(i);
				i--;
			}
		}
	}

	// Posts the username and password to the Instapaper authenticate endpoint and returns the HTTP
	// status, or null when the request fails with an I/O error.
	private class CheckInstapaperLogin extends AsyncTask<ArrayList<String>, Void, Integer> {

		@Override
		protected Integer doInBackground(ArrayList<String>... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://www.instapaper.com/api/authenticate");
			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("username", params[0].get(0)));
				nameValuePairs.add(new BasicNameValuePair("password", params[0].get(1)));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Both values are stored before the request, so the read-later button works once a
				// login has been tried; the result handler clears them again on 403 or 500.
				prefs.edit().putString("instapaperUsername", params[0].get(0)).commit();
				prefs.edit().putString("instapaperPassword", params[0].get(1)).commit();
				HttpResponse response = httpclient.execute(httppost);
				return response.getStatusLine().getStatusCode();
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (wait_dialog != null && wait_dialog.isShowing()) {
				wait_dialog.dismiss();
			}
			// 200 confirms the login, 403 clears the password and reopens the dialog, 500 clears
			// both values, and other codes show no message.
			if (result == null) {
				Toast.makeText(getApplicationContext(), "Something went wrong. Please try again later.",
						Toast.LENGTH_SHORT).show();
				return;
			}
			switch (result) {
			case 200:
				Toast.makeText(getApplicationContext(), "Successfully logged in.", Toast.LENGTH_SHORT).show();
				break;
			case 403:
				Toast.makeText(getApplicationContext(), "Invalid username or password.", Toast.LENGTH_SHORT).show();
				prefs.edit().putString("instapaperPassword", "").commit();
				loginToInstapaper();
				break;
			case 500:
				Toast.makeText(getApplicationContext(), "The service encountered an error. Please try again later.",
						Toast.LENGTH_SHORT).show();
				prefs.edit().putString("instapaperUsername", "").commit();
				prefs.edit().putString("instapaperPassword", "").commit();
				break;
			}
		}
	}

	// Sends the stored credentials and the browser's current URL to the Instapaper add endpoint;
	// 201 means saved, and codes not listed show no message.
	class TagToReadLater extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://www.instapaper.com/api/add");
			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("username", prefs.getString("instapaperUsername", "")));
				nameValuePairs.add(new BasicNameValuePair("password", prefs.getString("instapaperPassword", "")));
				nameValuePairs.add(new BasicNameValuePair("url", mWebView.getUrl()));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				return response.getStatusLine().getStatusCode();
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == null) {
				Toast.makeText(getApplicationContext(), "Something went wrong. Please try again later.",
						Toast.LENGTH_SHORT).show();
				return;
			}
			switch (result) {
			case 201:
				Toast.makeText(getApplicationContext(), "This URL has been successfully added to this Instapaper account.",
						Toast.LENGTH_SHORT).show();
				break;
			case 400:
				Toast.makeText(getApplicationContext(), "Something went wrong. Please try again later.",
						Toast.LENGTH_SHORT).show();
				break;
			case 403:
				Toast.makeText(getApplicationContext(), "Invalid username or password.", Toast.LENGTH_SHORT).show();
				break;
			case 500:
				Toast.makeText(getApplicationContext(), "The service encountered an error. Please try again later.",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}

	private class FbAPIsAuthListener implements AuthListener {

		@Override
		public void onAuthSucceed() {

		}

		@Override
		public void onAuthFail(String error) {

		}
	}

	// Lists every activity that accepts a plain-text ACTION_SEND and hands them, with the current
	// article's title and URL wrapped as a Category, to the custom dialog.
	private void setShareListView() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, " - http://www.reader.example");
		sendIntent.setType("text/plain");
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

		// Nothing is shown until an article exists; the browser's share button also uses
		// currentObject rather than the page now in the WebView.
		if (currentObject != null) {
			Category item = new Category(currentObject.getTitle(), currentObject.getUrl(), 0);

			CustomListSpinnerDialog dialog = new CustomListSpinnerDialog(TheNewsActivity.this, list, item);
			dialog.show();
		}
	}

	OnClickListener buttonShareOnClickListenerWv = new OnClickListener() {

		@Override
		public void onClick(View buttonView) {
			setShareListView();
		}
	};
	OnClickListener buttonShareOnClickListener = new View.OnClickListener() {
		public void onClick(View buttonView) {
			setShareListView();

		}

	};

	View.OnTouchListener buttonsTouchListener = new Button.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The pressed background shows only while the finger is down; returning false lets the
			// click listeners still run.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.list_pressed_holo_dark);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(null);
			}

			return false;
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		getBookmarks();

		// The launching intent decides the start page: an NFC NDEF intent goes to BeamCheck, a
		// VIEW intent loads its data URL, and anything else goes to checkIntent; the first two
		// also select the browser page.
		if (android.nfc.NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
			if (beamCheck != null) {
				beamCheck.handleIntent(getIntent());
				mainViewPosition = 1;
			}
		} else if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {

			mWebView.loadUrl(getIntent().getDataString());
			mainViewPosition = 1;
		} else {
			checkIntent();
		}
		// A valid Facebook session may have its access token extended on each resume.
		if (Utility.mFacebook != null) {
			if (Utility.mFacebook.isSessionValid()) {
				Utility.mFacebook.extendAccessTokenIfNeeded(this, null);
			}
		}

		Log.v("TAG", String.format("%d %d", mainViewPosition, mainViewReaderPosition));
		mainViewPager.setCurrentItem(mainViewPosition, false);
		viewPagerMainViewAndReader.setCurrentItem(mainViewReaderPosition, false);

		Log.v("TAG", "onResume1");
		// The menu's measured width is only known after layout, so the closing scroll is posted,
		// and repeated after the splash delay once the flipper shows the main views.
		this.scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(menu.getMeasuredWidth(), 0);

			}
		});
		this.scrollView.postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(menu.getMeasuredWidth(), 0);
				Log.v("TAG", "onResume2");

			}
		}, TheNewsActivity.SPLASH_DELAY);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Replaces the stored intent so the onResume that follows routes the new one.
		setIntent(intent);
	}

	Handler mFacebookOpenGraphHandler = new Handler();
	Runnable mFacebookOpenGraphRunnable = new Runnable() {

		@Override
		public void run() {
			// A URL already posted is skipped, so reloading the same page does not post it twice.
			if (!mWebView.getUrl().equals(lastOpenGraphUrl)) {
				lastOpenGraphUrl = mWebView.getUrl();
				new FacebookOpengraphCall().execute(mWebView.getUrl());
			}

		}
	};

	// Makes two requests: first the URL and title go to an article service whose JSON reply
	// carries a slug, then a news.reads action built from that slug is posted to the Facebook
	// Graph API with the access token.
	private class FacebookOpengraphCall extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String id = "";
			HttpResponse resp = null;

			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost("http://articles.example/articles.json");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("article[url]", arg0[0]));
			nameValuePairs.add(new BasicNameValuePair("article[title]", webViewTitle));
			try {
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			try {
				resp = client.execute(post);
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				id = EntityUtils.toString(resp.getEntity());
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// The service's error page text means the article could not be registered, so nothing
			// is posted to Facebook.
			if (id.contains("We're sorry, but something went wrong")) {
				return null;
			} else {
				try {
					id = new JSONObject(id).getString("slug");
				} catch (JSONException e1) {
					e1.printStackTrace();
					id = "";
				}
				if (!id.equals("")) {
					String req = "https://graph.facebook.com/me/news.reads?article=http://articles.example/" + id
							+ "&access_token=" + Utility.mFacebook.getAccessToken();
					String response = null;
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpPost request = new HttpPost(req);
					try {
						response = EntityUtils.toString(httpclient.execute(request).getEntity());
						Log.v("open graph response", response);
						return response;
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// An error object in the Graph reply is checked for code 190; any other reply
					// without one fails parsing and is ignored.
					JSONObject obj = new JSONObject(result);
					JSONObject errorObj = obj.getJSONObject("error");
					// 190: the access token has expired or was revoked
					if (errorObj.getInt("code") == 190) {
						Utility.mFacebook.setAccessToken(null);
						loginToFacebook();
					}
				} catch (JSONException e) {
				}
			}
		}

	}

	// Both suggestion layouts show their links only while the reader is scrolled to the bottom.
	public void onScrollerWork() {
		if (this.suggestionBarItemsShowedManually) {
			suggestionLayout.showLinks();
			readerSuggestionLayout.showLinks();
		} else {
			suggestionLayout.hideLinks();
			readerSuggestionLayout.hideLinks();
		}
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Every trackball event is consumed, so none reach the views.
		return true;
	}

	// Fetches the user's own news.reads with date_format U, so start_time arrives as Unix seconds.
	private class GetFacebookMeNewsRead extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String response = null;
			if (Utility.mFacebook.isSessionValid()) {
				Bundle b = new Bundle();
				b.putString("access_token", Utility.mFacebook.getAccessToken());
				b.putString("date_format", "U");
				try {
					response = Utility.mFacebook.request("me/news.reads", b);
					return response;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject dataObj;
			try {
				if (result != null) {
					dataObj = new JSONObject(result);
					// A reply carrying an error has no data array, so after the optional code 190
					// check the parse below throws and the map is left unchanged.
					if (userPressed) {

						try {
							JSONObject errorObj = dataObj.getJSONObject("error");
							if (errorObj.getInt("code") == 190) {
								Utility.mFacebook.setAccessToken(null);
								loginToFacebook();
							}
						} catch (Exception e) {

						}
					}
					ArrayList<Headline> headlines = new ArrayList<Headline>();
					JSONArray arr = dataObj.getJSONArray("data");
					if (arr.length() > 0) {

						// Owner id and name are read once from the first entry and applied to
						// every headline in the list.
						String ownerid = arr.getJSONObject(0).getJSONObject("from").getString("id");
						String ownername = arr.getJSONObject(0).getJSONObject("from").getString("name");

						for (int j = 0; j < arr.length(); j++) {
							Headline item = new Headline();
							JSONObject obj = arr.getJSONObject(j);
							item.setOwnerID(ownerid);
							item.setOwnerName(ownername);
							item.setTitle(obj.getJSONObject("data").getJSONObject("article").getString("title"));
							item.setUrl(obj.getJSONObject("data").getJSONObject("article").getString("url"));
							item.setDate(obj.getLong("start_time"));
							item.setAppName(obj.getJSONObject("application").getString("name"));
							headlines.add(item);

						}
					}
					// The list is stored under the same "Shared on FB" key even when the data
					// array is empty.
					categoriesMap.put("Shared on FB", headlines);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	// Sends one Graph batch request whose entries are GET calls for each friend's news.reads; the
	// raw body is returned, or an empty string when the request fails.
	private class GetFacebookFriendsNewsRead extends AsyncTask<ArrayList<String>, Void, String> {

		@Override
		protected String doInBackground(ArrayList<String>... params) {
			JSONArray arr = new JSONArray();
			for (int i = 0; i < params[0].size(); i++) {
				JSONObject item = new JSONObject();
				try {
					item.put("method", "GET");
					item.put("relative_url", params[0].get(i) + "/news.reads?date_format=U");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				arr.put(item);
			}

			String res = "";
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://graph.facebook.com/");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("access_token", Utility.mFacebook.getAccessToken()));
			nameValuePairs.add(new BasicNameValuePair("batch", arr.toString()));
			nameValuePairs.add(new BasicNameValuePair("date_format", "U"));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			HttpResponse httpResponse = null;
			try {
				httpResponse = client.execute(httppost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				res = EntityUtils.toString(httpResponse.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);

			} catch (JSONException e) {

				e.printStackTrace();
			}
			// A batch reply is a JSON array, so the error object check only succeeds when the
			// whole reply is an error object.
			if (userPressed) {

				JSONObject obj;
				try {
					obj = new JSONObject(result);
					JSONObject errorObj = obj.getJSONObject("error");
					if (errorObj.getInt("code") == 190) {
						Utility.mFacebook.setAccessToken(null);
						loginToFacebook();
						return;
					}
				} catch (Exception e) {

				}
			}

			if (jsonArray != null) {

				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject dataObj = new JSONObject(jsonArray.getJSONObject(i).getString("body"));
						if (dataObj.getJSONArray("data").length() > 0) {
							JSONArray arr = dataObj.getJSONArray("data");
							String ownerid = arr.getJSONObject(0).getJSONObject("from").getString("id");
							String ownername = arr.getJSONObject(0).getJSONObject("from").getString("name");

							for (int j = 0; j < arr.length(); j++) {
								Headline item = new Headline();
								JSONObject obj = arr.getJSONObject(j);
								try {
									item.setOwnerID(ownerid);
									item.setOwnerName(ownername);
									item.setTitle(obj.getJSONObject("data").getJSONObject("article").getString("title"));
									item.setUrl(obj.getJSONObject("data").getJSONObject("article").getString("url"));
									item.setDate(obj.getLong("start_time"));
									item.setAppName(obj.getJSONObject("application").getString("name"));
								} catch (Exception e) {

								}

							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			// Counts finished batches, whatever their outcome, against facebookBatchLimit.
			facebookBatchCounter++;
		}
	}

	// Runs on a worker thread from the headline tasks; the friends JSON is fetched once and kept
	// in Utility.mFriendsList.
	public ArrayList<Headline> getFriendsList(String title) {
		if (Utility.mFriendsList == null) {
			if (Utility.mFacebook.isSessionValid()) {
				String res = null;
				try {
					res = Utility.mFacebook.request("me/friends", new Bundle(), "GET");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					JSONObject json = new JSONObject(res);
					Utility.mFriendsList = json;

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		JSONArray friends = null;
		try {
			if (Utility.mFriendsList != null) {
				friends = Utility.mFriendsList.getJSONArray("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();

			// A reply without a data array may be an error object, which is checked on the UI
			// thread so loginToFacebook can show its dialog.
			if (userPressed) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONObject obj = Utility.mFriendsList;
							JSONObject errorObj;
							errorObj = obj.getJSONObject("error");
							if (errorObj.getInt("code") == 190) {
								Log.v("err", errorObj.toString());
								loginToFacebook();
							}
						} catch (Exception e) {

						}
					}
				});
			}
			friends = null;
		}

		// Friends are queried in batches of 50 ids per request
		facebookBatchCounter = 0;
		// The batch count is rounded up: 120 friends give 120/50 = 2 plus one for the remaining
		// 20, so batches hold ids 0 to 49, 50 to 99 and 100 to 119.
		if (friends != null) {
			facebookBatchLimit = friends.length() / 50;

			if (friends.length() % 50 != 0) {
				facebookBatchLimit++;
			}

			for (int i = 0; i < facebookBatchLimit; i++) {
				ArrayList<String> arr = new ArrayList<String>();
				for (int j = 0; j < 50 && i * 50 + j < friends.length(); j++) {
					String id = "";
					try {
						id = friends.getJSONObject(i * 50 + j).getString("id");
						arr.add(id);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				new GetFacebookFriendsNewsRead().execute(arr);
			}
		}
		// The method returns null; the batch tasks it starts report through their own callbacks.
		return null;
	}

	// Gives the horizontal container the child sizes: child 0, the menu, is narrower than the
	// screen so an edge of the main view stays visible.
	class SizeCallbackForMenu implements SizeCallback {
		int btnWidth;
		static final int WIDTH_IN_DP = 48;

		public SizeCallbackForMenu() {
			btnWidth = GeneralTools.dipToPx(WIDTH_IN_DP, TheNewsActivity.this);
		}

		int size = -1;

		public SizeCallbackForMenu(int size) {
			this.size = size;
		}

		@Override
		public void onGlobalLayout() {
		}

		@Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
			dims[0] = w;
			dims[1] = h;
			if (idx == 0) {
				if (size != -1) {
					dims[0] = size;
				} else {
					// With a 480 pixel width at density 1.5, the 48 dp button is 72 pixels, so the
					// menu gets 408 pixels.
					dims[0] = w - btnWidth;
				}
			}
		}

	}

	class ClickListenerForScrolling implements View.OnClickListener {
		HorizontalScrollView scrollView;
		View menu;

		public ClickListenerForScrolling(HorizontalScrollView scrollView, View menu) {
			this.scrollView = scrollView;
			this.menu = menu;
		}

		@Override
		public void onClick(View v) {
			// The menu is made visible before scrolling, and isOpen is flipped after each toggle.
			int menuWidth = menu.getMeasuredWidth();
			menu.setVisibility(View.VISIBLE);
			if (!isOpen) {
				scrollView.smoothScrollTo(0, 0);
			} else {
				scrollView.smoothScrollTo(menuWidth, 0);
			}
			isOpen = !isOpen;
		}
	}

	// A suggestion tap loads the page in the browser, hides both link bars, and starts a new
	// lookup so the reader pane gets the same article; returning true marks the click as handled.
	@Override
	public boolean onClickLink(String title, String url, String id) {
		mWebView.loadUrl(url);
		suggestionLayout.hideLinks();
		readerSuggestionLayout.hideLinks();
		mainViewPager.setCurrentItem(1, true);
		this.requestLink = new RequestLinkInfo();
		requestLink.link(this);
		this.requestLink.execute(url);
		return true;
	}

	// Inflates its own copy of the main layout and reassigns the static mWebView, mainView, handle
	// and progress fields to its views, replacing the ones the activity set.
	public static class FragmentView extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View app = inflater.inflate(R.layout.main, null);

			mWebView = (TitleBarWebView) app.findViewById(R.id.webview);
			mainView = (RelativeLayout) app.findViewById(R.id.mainView);
			handle = (ImageView) app.findViewById(R.id.handle);
			progress = (ProgressBar) app.findViewById(R.id.progress);
			ImageView logo = (ImageView) app.findViewById(R.id.logo);
			logo.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			logo.setPadding(0, 12, 50, 12);
			handle.setVisibility(View.INVISIBLE);
			return app;
		}
	}

	// Returns the static menu view and builds its adapter from the static categoriesList with
	// instance as context, so the activity's onCreate must have run first.
	public static class FragmentListView extends ListFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			categoriesListView = (ListView) categoriesView.findViewById(R.id.categoryList);
			return menu;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			final CategoriesListAdapter adapter = new CategoriesListAdapter(instance, R.layout.category_item, categoriesList);
			setListAdapter(adapter);
			getListView();
			ListView listView = categoriesListView;
			listView.setId(listView.getId());
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			final Category item = (Category) l.getItemAtPosition(position);
			// Item clicks go to GetHeadlinesWithTagging on the shared instance.
			instance.new GetHeadlinesWithTagging().execute(item);
		}

	}

	AdapterView.OnItemClickListener categoryClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
			final Category item = (Category) adapterView.getItemAtPosition(position);
			// Headers and the bookmarks entry only close the menu; any other category starts a new
			// load.
			if (!item.isHeader) {

				if (!item.getTitle().equalsIgnoreCase("bookmarks")) {
					currentCategory = item;
					headerText.setText(currentCategory.getTitle().toUpperCase());
					// A running task is cancelled and any refresh animation ended, so its results
					// cannot replace the new category's items.
					if (batchLoadingRequest.getStatus() == AsyncTask.Status.RUNNING) {
						newHeadlinePullToRefresh.onRefreshComplete();
						batchLoadingRequest.cancel(false);
					}

					loadCategoryItemsFromCache(currentCategory);

					// loadCategoryItemsFromCache only changes topDiffBotObject when the cache has
					// items, so with an empty cache the previous header stays until the new task
					// finishes.
					if (topDiffBotObject != null) {
						headerView.setTag(topDiffBotObject);
						loadHeaderImage();
					}

					batchLoadingRequest = new BatchLoadingRequest();
					batchLoadingRequest.link(TheNewsActivity.this);
					batchLoadingRequest.execute(item);
				}
			}
			if (TheNewsActivity.this.scrollView != null) {
				int menuWidth = menu.getMeasuredWidth();
				TheNewsActivity.this.scrollView.smoothScrollTo(menuWidth, 0);
				// The menu is hidden here, and isOpen is flipped to match.
				TheNewsActivity.this.isOpen = !isOpen;
			}

		}
	};

	AdapterView.OnItemClickListener newHealineItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
			Log.v("POSTION", String.format("%d", position));
			DiffBotObject item = null;
			// Offset past the header rows of the adapter
			if (columnNum == 1) {
				// One column reads the adapter item one place after the tapped position; two
				// columns read two places after, so a tap at position 3 opens item 5.
				item = (DiffBotObject) adapterView.getItemAtPosition(position + 1);
			} else if (diffBotInfoArrayList != null && diffBotInfoArrayList.size() > position) {
				item = (DiffBotObject) adapterView.getItemAtPosition(position + 2);
			}
			// Items without a URL are ignored, so the reader only opens on an article that can
			// also be shown in the browser.
			if (item != null && item.getUrl() != null && !item.getUrl().equals("")) {
				currentObject = item;
				setupReaderViewFrom(item);
				viewPagerMainViewAndReader.setCurrentItem(1, true);
			}
		}
	};

	private void loadCategoryItemsFromCache(Category item) {
		// Cached items are keyed by the upper-cased title; the list is cleared and the adapter
		// told first, so the grid empties even when nothing is cached.
		ArrayList<DiffBotObject> cachedFeeds = GeneralTools.getCachedCategoryFeedItems(item.getTitle().toUpperCase());
		this.diffBotInfoArrayList.clear();
		if (this.diffbotAdapter != null) {
			diffbotAdapter.notifyDataSetChanged();
		}
		if (cachedFeeds.size() > 0) {
			removeElementsWithEmptyUrl(cachedFeeds);
			DiffBotObject obj = getDiffBotObjectWithImage(cachedFeeds);
			topDiffBotObject = obj;
			cachedFeeds.remove(obj);

			this.diffBotInfoArrayList.addAll(cachedFeeds);
		}
	}

	// Returns the first item with a non-empty image URL, otherwise the first item; callers must
	// pass a non-empty list.
	private DiffBotObject getDiffBotObjectWithImage(ArrayList<DiffBotObject> diffBotList) {
		DiffBotObject obj = null;
		for (DiffBotObject diffBotObject : diffBotList) {
			if (diffBotObject.getImageUrl() != null && !diffBotObject.getImageUrl().equals("")) {
				obj = diffBotObject;
				break;
			}
		}
		if (obj == null) {
			obj = diffBotList.get(0);
		}
		return obj;

	}

	// Chooses the source by title, ignoring case: bookmarks, "read by friends", "shared on fb", or
	// parseRequest for any other category.
	private class GetHeadlinesWithTagging extends AsyncTask<Category, Void, ArrayList<Headline>> {
		@Override
		protected ArrayList<Headline> doInBackground(Category... params) {
			ArrayList<Headline> list;
			if (params[0].getTitle().equalsIgnoreCase("bookmarks")) {
				ArrayList<Headline> arr = new ArrayList<Headline>();
				if (bookmarks != null) {
					for (int i = 0; i < bookmarks.size(); i++) {
						Headline item = new Headline(bookmarks.get(i).getTitle(), bookmarks.get(i).getUrl());
						arr.add(item);
					}
				}
				list = null;
			} else if (params[0].getTitle().equalsIgnoreCase("read by friends")) {
				// getFriendsList starts its batch tasks from this worker thread and returns null.
				list = getFriendsList(params[0].getTitle());
			} else if (params[0].getTitle().equalsIgnoreCase("shared on fb")) {
				new GetFacebookMeNewsRead().execute(params[0].getTitle());
				list = null;
			} else {
				list = parseRequest(params[0]);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Headline> result) {
			super.onPostExecute(result);
		}
	}

	private class GetHeadlinesWithoutTagging extends AsyncTask<Category, Void, ArrayList<Headline>> {
		@Override
		protected ArrayList<Headline> doInBackground(Category... params) {
			ArrayList<Headline> list = null;
			// Bookmarks are returned as new Headline copies with title and URL only, and only when
			// the list has been loaded.
			if (params[0].getTitle().equalsIgnoreCase("bookmarks") && bookmarks != null) {
				list = new ArrayList<Headline>();
				for (int i = 0; i < bookmarks.size(); i++) {
					Headline item = new Headline(bookmarks.get(i).getTitle(), bookmarks.get(i).getUrl());
					list.add(item);
				}
				return list;
			}
			if (params[0].getTitle().equalsIgnoreCase("read by friends")) {
				list = getFriendsList(params[0].getTitle());
			} else if (params[0].getTitle().equalsIgnoreCase("shared on fb")) {
				new GetFacebookMeNewsRead().execute(params[0].getTitle());
			} else {
				list = parseRequest(params[0]);
			}
			return list;
		}
	}

	private class GetFreshContentFromTheWeb extends AsyncTask<Void, Void, ArrayList<Headline>> {
		@Override
		protected ArrayList<Headline> doInBackground(Void... params) {
			// Categories from index 4 on that are checked, not headers, and still have no
			// headlines get a SendRequests task; the social refresh is scheduled one minute later.
			for (int i = 4; i < categoriesList.size(); i++) {
				if (!categoriesList.get(i).isHeader && categoriesList.get(i).isChecked
						&& categoriesMap.get(categoriesList.get(i).getTitle()).size() == 0) {
					new SendRequests().execute(categoriesList.get(i));
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Headline> result) {
			super.onPostExecute(result);
			getSocialHendler.postDelayed(getSocial, 60000l);
		}
	}

	private class SendRequests extends AsyncTask<Category, Void, Void> {
		@Override
		protected Void doInBackground(Category... params) {
			parseRequest(params[0]);
			return null;
		}
	}

	// Static nested like BatchLoadingRequest; it looks up article data for a URL and fills
	// whichever activity is linked.
	static class RequestLinkInfo extends AsyncTask<String, Void, String> {
		void link(TheNewsActivity act) {
			this.activity = act;
		}

		void unLink() {
			this.activity = null;
		}

		TheNewsActivity activity;

		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			String encodedURL = params[0];
			try {
				// The whole URL is encoded as one form value, so "a b/c?d" becomes "a+b%2Fc%3Fd".
				encodedURL = URLEncoder.encode(params[0], "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			ApiManager api = new ApiManager();

			DiffBotObject diffBotObject = api.doDiffbotRequest(encodedURL);

			// Only a successful lookup replaces the static currentObject, so after a failure
			// onPostExecute shows the previous article again.
			if (diffBotObject != null) {
				currentObject = diffBotObject;
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (currentObject != null) {
				activity.setupReaderViewFrom(currentObject);
			}
		}
	}

	// Bookmarks are stored as numOfBookmarks plus title0, url0, title1, url1 and so on; the
	// existing list object is cleared and refilled.
	public void getBookmarks() {
		SharedPreferences pref = getSharedPreferences("TheNewsBookmarks", MODE_PRIVATE);
		if (bookmarks == null) {
			bookmarks = new ArrayList<Headline>();
		}
		bookmarks.clear();
		for (int i = 0; i < pref.getInt("numOfBookmarks", 0); i++) {
			Headline item = new Headline();
			item.setTitle(pref.getString("title" + i, ""));
			item.setUrl(pref.getString("url" + i, ""));
			bookmarks.add(item);
		}
	}

	// Changes only the in-memory list; saveBookmarks writes it out on the next onPause.
	public void addBookmark(String title, String url) {
		Headline item = new Headline(title, url);
		bookmarks.add(item);
		Toast.makeText(this, "Bookmark added", Toast.LENGTH_SHORT).show();
	}

	public void deleteBookmark(String url) {
		Headline item = new Headline("", url);
		// remove returns false once nothing equal to the probe is left, so every element that
		// Headline.equals matches to it is removed.
		while (bookmarks.remove(item))
			;
		Toast.makeText(this, "Bookmark deleted", Toast.LENGTH_SHORT).show();
	}

	public void saveBookmarks() {
		if (bookmarks != null) {
			SharedPreferences pref = getSharedPreferences("TheNewsBookmarks", MODE_PRIVATE);
			Editor editor = pref.edit();
			// All keys are cleared first, so when three bookmarks shrink to two, title2 and url2
			// are not left behind.
			editor.clear();
			int n = bookmarks.size();
			for (int i = 0; i < n; i++) {
				editor.putString("title" + i, bookmarks.get(i).getTitle());
				editor.putString("url" + i, bookmarks.get(i).getUrl());
			}
			editor.putInt("numOfBookmarks", n);
			editor.commit();
		}
	}

	private class DiffbotClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}

	public class FacebookComparator implements Comparator<Headline> {

		@Override
		public int compare(Headline item1, Headline item2) {

			// Orders newest first: with dates 100 and 200, compare returns 100, placing the older
			// item after the newer one.
			return (int) (item2.getDate() - item1.getDate());
		}
	}

	Runnable getSocial = new Runnable() {
		@Override
		public void run() {
			// Refreshes the first four category entries, skipping headers.
			for (int i = 0; i < 4; i++) {
				if (!categoriesList.get(i).isHeader) {
					new GetHeadlinesWithoutTagging().execute(categoriesList.get(i));
				}
			}

		}
	};
	Handler getSocialHendler = new Handler();

	@Override
	public void onStart() {
		super.onStart();
		Log.v("TAG", "onPause");
		// isSaved is only assigned in onCreate, so every onStart of that instance shows splash
		// child 3 for SPLASH_DELAY, then the main child, then closes the menu once laid out.
		if (this.isSaved) {
			this.mainViewFlipper.setDisplayedChild(3);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mainViewFlipper.setDisplayedChild(0);
					scrollView.post(new Runnable() {

						@Override
						public void run() {
							scrollView.scrollTo(menu.getMeasuredWidth(), 0);

						}
					});
				}
			}, SPLASH_DELAY);
		}
	}

	Handler h2 = new Handler();

	// Pulses the logo and the loading text while a refresh is running
	Runnable run = new Runnable() {

		// flag chooses fading down or up, and step counts ticks within a phase of iterCount ticks.
		private boolean flag;
		private int step = 0;
		private int iterCount = 8;

		private void setIterationDown(float n, float i) {
			// Fading down, step 4 of 8 gives logo alpha 255 - 64 = 191 and text alpha 128 - 32 =
			// 96, shifted into the top byte of a black color.
			int alpha = (int) (255 - 128 * (i / n));
			float x = 128 - 64 * (i / n);
			int textColor = (int) x << 24;
			if (TheNewsActivity.this.textIsLoading != null && TheNewsActivity.this.imageLogo != null) {
				textIsLoading.setTextColor(textColor);
				imageLogo.setAlpha(alpha);
			}
		}

		private void setIterationUp(float n, int i) {
			// Fading up, step 4 of 8 gives logo alpha 64 + 128 = 192 and text alpha 64 + 32 = 96.
			int alpha = (int) (128 * (i / n)) + 128;
			float x = 128 / 2 + 64 * (i / n);
			int textColor = (int) x << 24;
			if (TheNewsActivity.this.textIsLoading != null && TheNewsActivity.this.imageLogo != null) {
				textIsLoading.setTextColor(textColor);
				imageLogo.setAlpha(alpha);
			}
		}

		@Override
		public void run() {

			// Steps run 0 to 7 in each phase, so a full down-and-up pulse takes 16 ticks, 1.6
			// seconds at 100 ms per tick.
			if (iterCount == step) {
				step = 0;

				flag = !flag;
			}
			if (!flag) {

				setIterationDown(iterCount, step);
			} else {
				setIterationUp(iterCount, step);
			}
			step++;

			// The runnable posts itself again each time; only clearAnim removing it from h2 stops
			// the pulse.
			h2.postDelayed(this, 100);
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Results for request code 0 go to the Facebook client, and a valid session rebuilds the
		// category list.
		case AUTHORIZE_ACTIVITY_RESULT_CODE: {
			Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
			if (Utility.mFacebook.isSessionValid()) {
				fillCategories();
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	private void clearAnim() {
		if (this.textIsLoading != null && this.imageLogo != null) {
			// Puts the text back to half-transparent black and the logo to full opacity, then
			// stops the pulse.
			this.textIsLoading.setTextColor(0x80000000);
			this.imageLogo.setAlpha(255);
		}
		this.h2.removeCallbacks(run);
	}

	@Override
	public void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction) {
		// Pulling shows the pull label and hides the logo and loading text; refreshing and reset
		// show them instead.
		if (State.PULL_TO_REFRESH == state) {
			this.pullState.setVisibility(View.VISIBLE);
			this.isLoading.setVisibility(View.INVISIBLE);
			this.imageLogo.setVisibility(View.INVISIBLE);
			this.pullState.setText(R.string.pull_to_refresh_pull_label);
		} else if (state == State.RELEASE_TO_REFRESH) {
			this.pullState.setText(R.string.pull_to_refresh_release_label);
		} else if (state == State.REFRESHING) {
			this.isLoading.setVisibility(View.VISIBLE);
			this.imageLogo.setVisibility(View.VISIBLE);

			this.pullState.setVisibility(View.GONE);
		} else if (state == State.RESET) {
			this.isLoading.setVisibility(View.VISIBLE);
			this.imageLogo.setVisibility(View.VISIBLE);

			this.pullState.setVisibility(View.GONE);
			endRefresh = System.currentTimeMillis();
			// Keep the refresh animation visible for at least three seconds
			if (endRefresh - startRefresh < 3000) {
				// If the refresh finished after 1200 ms, pullReset is delayed by the remaining
				// 1800 ms so the pulse runs three seconds in all.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						pullReset();
					}
				}, (3000 - (endRefresh - startRefresh)));
			} else {
				pullReset();
			}

		}
	}

	// Undoes onRefresh: opaque background, one header row, and the pulse stopped.
	private void pullReset() {
		this.newHeadlineGridView.setBackgroundColor(0xffececec);
		this.diffbotAdapter.headerCount = 1;
		this.diffbotAdapter.notifyDataSetChanged();
		clearAnim();
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

		// At the bottom when content height is at most scroll position plus view height: 2000
		// pixels of content, an 800 pixel view and scrollY 1200 give 2000 <= 2000, so the links
		// show.
		if ((scrollView.getChildAt(0).getMeasuredHeight()) <= scrollView.getScrollY() + scrollView.getHeight()) {

			this.suggestionBarItemsShowedManually = true;
		} else {
			this.suggestionBarItemsShowedManually = false;
		}
		onScrollerWork();
	}
}
