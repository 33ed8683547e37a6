/*
 * Main screen of a news reader: a sliding side menu, plus a two-page pager with the headline list
 * on page 0 and the article reader on page 1. Articles for a category are fetched by a background
 * task or read from preferences caches. One item with an image becomes the header, and the rest go
 * into a list shared with the main fragment. Intents from NFC, view links or the home-screen
 * widget are held until the next resume, then open a web view or the reader. The visible list is
 * saved per category under the uppercased title plus a tag.
 */
package com.dradenor.TheNews.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dradenor.TheNews.R;
import com.dradenor.TheNews.adapters.ViewFragmentsAdapter;
import com.dradenor.TheNews.asyncTasks.CheckInstapaperLogin;
import com.dradenor.TheNews.asyncTasks.TagToReadLater;
import com.dradenor.TheNews.fragments.MainViewFragment;
import com.dradenor.TheNews.fragments.MenuFragment;
import com.dradenor.TheNews.fragments.ReaderViewFragment;
import com.dradenor.TheNews.misc.BeamCheck;
import com.dradenor.TheNews.misc.Config;
import com.dradenor.TheNews.misc.GeneralTools;
import com.dradenor.TheNews.npullToReferesh.PullToRefreshBase;
import com.dradenor.TheNews.objects.Category;
import com.dradenor.TheNews.objects.DiffBotObject;
import com.dradenor.TheNews.objects.HeaderViewListener;
import com.dradenor.TheNews.objects.OnHeadlinesClickListener;
import com.dradenor.TheNews.objects.OnLinkClickListener;
import com.dradenor.TheNews.objects.ReaderBase;
import com.dradenor.TheNews.objects.StartNewBatchRequest;
import com.dradenor.TheNews.objects.onRestoreListener;
import com.dradenor.TheNews.receivers.ScreenReceiver;
import com.dradenor.TheNews.statistics.ArticlesStatistics;
import com.dradenor.TheNews.statistics.SessionChecker;
import com.dradenor.TheNews.utils.Json.JSONManager;
import com.dradenor.TheNews.utils.L;
import com.dradenor.TheNews.utils.animation.ActivitySwitcher;
import com.dradenor.TheNews.views.CustomSwipeableViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives callbacks from the menu, the main fragment and the reader fragment, and routes them
 * between the two pager pages.
 */
public class MainActivity extends SlidingFragmentActivity implements StartNewBatchRequest, HeaderViewListener,
        OnHeadlinesClickListener, ReaderBase, OnLinkClickListener, onRestoreListener, MainViewFragment.ChangeArrayStateListener {

    private MainViewFragment mainFragment;
    private ReaderViewFragment readerFragment;
    private CustomSwipeableViewPager mainViewReaderViewPager;
    private BatchLoadingRequest batchLoadingRequest;
    private TagToReadLater tagToReaderTask;
    private CheckInstapaperLogin checkInstapaperLoginTask;
    /**
     * Single list instance given to the main fragment in onCreate and aliased by the task in link.
     * Code here only clears and refills it and never reassigns it, so those references stay
     * current.
     */
    private ArrayList<DiffBotObject> diffBotInfoArrayList = new ArrayList<DiffBotObject>();
    /**
     * Header article kept outside the list: it is removed from the fetched items, and
     * saveCurrentListState puts it back at the front when storing.
     */
    private DiffBotObject topDiffBotObject;
    private Category currentCategory;
    private ArrayList<Fragment> fragmentArray;
    private SharedPreferences prefs;
    private ViewFragmentsAdapter fa;
    private ProgressDialog waitDialog;
    /**
     * Article last opened from a headline; used for read statistics on page 1, for sharing and for
     * the web view title.
     */
    private DiffBotObject currentDiffBotObject;
    /**
     * Intent waiting to be handled by onResume; it is set to null once handled, and onNewIntent
     * replaces it.
     */
    private Intent currentIntent;
    private ScreenReceiver mReceiver;
    /**
     * Set just before the statistics screen starts, so the next onResume plays the return
     * animation instead of handling intents.
     */
    private boolean fromStatisticsActivity;
    /**
     * Keeps a second statistics click from starting another animation while one runs.
     */
    private boolean isAnimating;
    /**
     * Result code that onActivityResult checks for web view results; on it the pager goes back to
     * the list page.
     */
    public static final int ACTION_BAR_BACK = 1010;
    /**
     * Worked out once when the class loads; onCreate creates the beam helper only when it is true.
     */
    private static boolean mBeamClassAvailable;


    BeamCheck beamCheck;

    static {
        // Any Throwable from the check, errors included, marks beam as unavailable instead of
        // crashing class loading.
        try {
            BeamCheck.checkAvailable();
            mBeamClassAvailable = true;
        } catch (Throwable t) {
            mBeamClassAvailable = false;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null means no saved fragment state is restored, so the menu, main and reader
        // fragments are always built fresh below.
        super.onCreate(null);
        if (mBeamClassAvailable) {
            beamCheck = new BeamCheck(getApplicationContext(), this);
        }
        currentIntent = getIntent();
        // Listens for screen on and off; the receiver is unregistered in onDestroy, so these calls
        // must stay paired.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, filter);

        // The menu fragment fills the view behind the content that the sliding menu reveals.
        setBehindContentView(R.layout.menu_frame);
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        MenuFragment mFrag = new MenuFragment();
        t.replace(R.id.menu_frame, mFrag);
        t.commit();
        // Private preferences file; onReadLaterClick reads the stored Instapaper user name from
        // it.
        prefs = getSharedPreferences("TheNewsPrefs", Context.MODE_PRIVATE);
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.menu_shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        setContentView(R.layout.main_veiw_pager);
        getWindow().setBackgroundDrawable(null);
        mainViewReaderViewPager = (CustomSwipeableViewPager) findViewById(R.id.readerVeiwPager);

        mainViewReaderViewPager.setId(R.id.readerVeiwPager);
        mainFragment = new MainViewFragment();
        readerFragment = new ReaderViewFragment();
        readerFragment.setReaderCallBack(this);
        readerFragment.setLinkClickListener(this);
        // Order matters: index 0 is the list and index 1 is the reader, and onPageSelected,
        // onKeyDown, onHeadlineClick and onBackClick all rely on these indices.
        fragmentArray = new ArrayList<Fragment>();
        fragmentArray.add(mainFragment);
        fragmentArray.add(readerFragment);

        fa = new ViewFragmentsAdapter(getSupportFragmentManager(), fragmentArray, mainViewReaderViewPager);

        mainViewReaderViewPager.setAdapter(fa);
        mainViewReaderViewPager.setScrollDurationFactor(5);
        mainViewReaderViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Image loading pauses while the user drags between pages and resumes on idle or
                // settling, so decoding does not compete with the swipe.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
            }

            @Override
            public void onPageScrolled(int positon, float offset, int offsetPix) {
            }

            @Override
            public void onPageSelected(int position) {
                // A read is recorded only when the reader page is selected and both an article and
                // a category are known.
                if (position == 1 && currentDiffBotObject != null && currentCategory != null) {
                    ArticlesStatistics.onStartArticleRead(MainActivity.this, currentDiffBotObject,
                            currentCategory.getTitle());
                }
                // The menu can be dragged from the edge on the list page, while on the reader page
                // touches never open it.
                switch (position) {
                    case 0:
                        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                        break;
                    default:
                        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                }
            }
        });
        // Replaces the full-screen touch mode set above, matching the list page shown at start.
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // An unexecuted task, so getStatus and unLink always have an object. Its status is
        // PENDING, not RUNNING, so the first real request simply replaces it.
        batchLoadingRequest = new BatchLoadingRequest();
        batchLoadingRequest.link(this);
        // The starting category is the one at the index returned by getCustomHeaderCount().
        currentCategory = GeneralTools.getCategoriesList(this).get(GeneralTools.getCustomHeaderCount());
        mainFragment.setDiffBotInfoArrayList(diffBotInfoArrayList);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("onNewIntent", "onNewIntent");
        // setIntent is not called, so getIntent keeps the launch intent. The new one is handled in
        // the onResume that Android runs next.
        currentIntent = intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        String url;
        // Coming back from statistics only plays the in-animation; any pending intent waits for a
        // later resume.
        if (fromStatisticsActivity) {
            ActivitySwitcher.animationIn(findViewById(R.id.readerVeiwPager), getWindowManager());
            fromStatisticsActivity = false;
        } else {
            if (currentIntent != null) {
                if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(currentIntent.getAction())) {
                    if (beamCheck != null) {
                        // The URL is the payload of the first record in the first beamed NDEF
                        // message, decoded as a String with the platform default charset.
                        Parcelable[] rawMsgs = currentIntent.getParcelableArrayExtra(
                                NfcAdapter.EXTRA_NDEF_MESSAGES);
                        NdefMessage msg = (NdefMessage) rawMsgs[0];
                        url = new String((msg.getRecords()[0].getPayload()));
                        onOpenWebView(url, false);
                    }
                } else if (Intent.ACTION_VIEW.equals(currentIntent.getAction())) {
                    Uri uri = currentIntent.getData();
                    if (uri == null) {
                        // Returning here skips the clearing below, so this same intent is examined
                        // again on the next resume.
                        return;
                    }
                    // An http or https link is opened as it is; any other URI, such as a custom
                    // scheme, must carry the target in its url query parameter.
                    if (uri.toString().startsWith("http")) {
                        url = uri.toString();
                    } else {
                        url = uri.getQueryParameter("url");
                    }
                    onOpenWebView(url, false);
                } else {
                    checkIntent(currentIntent);
                }
                // Cleared so that later resumes, such as after the web view closes, do not open
                // the same link again.
                currentIntent = null;
                Log.v (MainActivity.class.toString(), "onResume() " + System.identityHashCode(getIntent()));
            }
        }
    }

    private void checkIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // Only the widget's item action is handled; any other action is ignored.
        if ("com.dradenor.TheNews.GridViewWidget.ITEM_ACTION".equals(intent.getAction())) {
            DiffBotObject currentObject = null;
            // The widget can send a whole article as JSON. If parsing fails, the object stays null
            // and the plain URL extra is used instead.
            String currentStr = intent.getExtras().getString("com.dradenor.TheNews.GridViewWidget.EXTRA_OBJECT");
            if (currentStr != null) {
                try {
                    currentObject = JSONManager.getDiffbotFromJsonObject(new JSONObject(currentStr));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            for (String key: intent.getExtras().keySet()) {
                Log.v(getClass().toString(), key);
            }
            String url = intent.getExtras().getString("com.dradenor.TheNews.GridViewWidget.EXTRA_ITEM");

            String categoryName = intent.getExtras().getString("com.dradenor.TheNews.GridViewWidget.EXTRA_CATEGORY");

            Category tempCategory = null;
            ArrayList<Category> categoriesList = GeneralTools.getCategoriesList(this);
            for (Category cat : categoriesList) {
                // The extra is compared with the uppercased title as given: a title "World"
                // matches "WORLD" but not "World".
                if (cat.getTitle().toUpperCase().equals(categoryName)) {
                    tempCategory = cat;
                    break;
                }
            }

            // A parsed article opens in the reader and takes priority over the URL, which opens
            // the web view.
            if (currentObject != null) {
                onHeadlineClick(currentObject);
            } else if (url != null) {
                onOpenWebView(url, false);
            }
            // The category changes only if it differs ignoring case. If the main fragment has no
            // view yet, it is only stored and nothing is loaded.
            if (currentCategory != null && tempCategory != null) {
                if (!currentCategory.getTitle().toUpperCase().equals(tempCategory.getTitle().toUpperCase())) {
                    if (mainFragment.getView() != null) {
                        onStartNewBatchRequest(tempCategory);
                    } else {
                        currentCategory = tempCategory;
                    }
                }
            }
        }
    }

    /**
     * On rotation the grid is rebuilt for the new orientation and the pager gets the new screen
     * width.
     */
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (mainFragment == null || mainViewReaderViewPager == null) {
            return;
        }
        mainFragment.initGridViewDependsOnOrientation();
        mainViewReaderViewPager.setScreenWidth(GeneralTools.getWidth(this));
    }

    public void startNewBatchRequest(Category item) {
        // A running fetch is cancelled without interrupting its thread, and the pull-to-refresh
        // spinner is stopped first so it does not stay shown.
        if (batchLoadingRequest.getStatus() == AsyncTask.Status.RUNNING) {
            mainFragment.getNewHeadlinePullToRefresh().onRefreshComplete();
            batchLoadingRequest.cancel(false);
        }
        // Identity comparison; either way currentCategory ends up equal to item.
        if (item != currentCategory) {
            currentCategory = item;
        }

        // Cached or saved items are shown at once, before the network fetch below replaces them.
        restoreCurrentList(currentCategory);

        batchLoadingRequest = new BatchLoadingRequest();
        batchLoadingRequest.link(this);
        batchLoadingRequest.execute(currentCategory);
        // Closes the menu so the newly loading list is visible.
        getSlidingMenu().showContent();
    }

    @Override
    public void onStart() {
        if (!SessionChecker.isSessionActive()) {
            SessionChecker.setSessionActive();
        }
        L.v("Main activity onStart %d",  SessionChecker.getCurrentSessionTime());
        super.onStart();
    }

    @Override
    public void onStop() {
        // A stop caused by sharing keeps the session going and uses up the share flag. Any other
        // stop ends an active session unless checkFirstActiveApp returns true.
        if (!SessionChecker.isShareIntent()) {
            if (!SessionChecker.checkFirstActiveApp(this)) {
                if (SessionChecker.isSessionActive()) {
                    SessionChecker.sessionStopped(this);
                }
            }
        } else {
            SessionChecker.setShareIntent(false);
        }
        super.onStop();
    }

    /**
     * Prefers the saved visible list for the category and falls back to the plain category cache;
     * the header is refreshed either way.
     */
    private void restoreCurrentList(Category item) {
        restoreListState(item);
        mainFragment.setHeaderText(item.getTitle().toUpperCase());
        mainFragment.resetHeaderView(topDiffBotObject);
    }

    /**
     * Unlike restoreCurrentList, this always reads the plain category cache and ignores any saved
     * list state.
     */
    private void getFromCacheCurrentList(Category item) {
        loadCategoryItemsFromCache(item);
        mainFragment.setHeaderText(item.getTitle().toUpperCase());
        mainFragment.resetHeaderView(topDiffBotObject);
    }

    /**
     * Changes the feeds argument: with feeds [A, B, C] and B chosen as the image item, the header
     * becomes B and the list becomes [A, C]. With empty feeds the list and header are cleared.
     */
    private void setDiffBotArrayList(ArrayList<DiffBotObject> feeds) {
        if (diffBotInfoArrayList != null) {
            diffBotInfoArrayList.clear();
            mainFragment.notifyAdapter();
        }
        // A list with no items has no header either, so none is saved into its state.
        topDiffBotObject = null;
        if (feeds.size() > 0) {
            DiffBotObject obj = GeneralTools.getDiffBotObjectWithImage(feeds);
            topDiffBotObject = obj;
            feeds.remove(obj);
            diffBotInfoArrayList.addAll(feeds);
            mainFragment.setHaveChachedItems(true);
            mainFragment.notifyAdapter();
        // The reader gets the header only when nothing is open in it yet, so an article being read
        // is not replaced.
        if (readerFragment.getCurrentObject() == null && topDiffBotObject != null) {
                readerFragment.setupReaderViewFrom(topDiffBotObject);
        }
        }
    }

    private void restoreListState(Category item) {
        // Saved list state lives under the uppercased title plus CURRENT_ARRAY_TAG; when that is
        // empty, the plain category cache is used instead.
        ArrayList<DiffBotObject> savedStateFeeds = GeneralTools.getCachedCategoryFeedItems(item.getTitle().toUpperCase() +
        Config.CURRENT_ARRAY_TAG);
        if (savedStateFeeds.size() > 0) {
            setDiffBotArrayList(savedStateFeeds);
        } else {
            loadCategoryItemsFromCache(item);
        }
    }

    private void loadCategoryItemsFromCache(Category item) {
        ArrayList<DiffBotObject> cachedFeeds = GeneralTools.getCachedCategoryFeedItems(item.getTitle().toUpperCase());
        setDiffBotArrayList(cachedFeeds);
    }

    @Override
    public void onStartNewBatchRequest(Category item) {
        if (item != null) {
            // Choosing the category already shown, ignoring case, only toggles the menu and starts
            // no fetch.
            if (currentCategory.getTitle().toUpperCase().equals(item.getTitle().toUpperCase())) {
                getSlidingMenu().toggle();
                return;
            }
            if (mainFragment.getNewHeadlinePullToRefresh().getState() == PullToRefreshBase.State.REFRESHING) {
                mainFragment.getNewHeadlinePullToRefresh().onRefreshComplete();
            }
            mainFragment.getDiffbotAdapter().setLastAnimatedPosition(-1);
            currentCategory = item;
        }
            // With a null item the current category is simply loaded again.
            L.v("ADGETTER " + System.identityHashCode(mainFragment.getDiffbotAdapter()));
        L.v("F " + System.identityHashCode(mainFragment));
            startNewBatchRequest(currentCategory);
    }

    private void saveCurrentListState() {
        if (currentCategory == null) {
            return;
        }
        // Stored with the header first, so restoreListState can choose a header from it again. The
        // header is left out if an item with the same URL is already in the list, which avoids a
        // duplicate.
        ArrayList<DiffBotObject> arrayListToSave = new ArrayList<DiffBotObject>();
        if (topDiffBotObject != null) {
            if (GeneralTools.checkIsArrayContainObjectWithUrl(diffBotInfoArrayList, topDiffBotObject.getUrl()) == -1) {
                arrayListToSave.add(0, topDiffBotObject);
            }
        }
        arrayListToSave.addAll(diffBotInfoArrayList);
        GeneralTools.saveArrayToPreferences(arrayListToSave, currentCategory.getTitle().toUpperCase() +
        Config.CURRENT_ARRAY_TAG);
    }

    @Override
    public boolean onStartNewBatchRequestIfAlreadyNotStarted() {
        // Poll requests start only when no fetch is running. The return value tells the caller
        // whether one started, and neither the list nor the spinner is touched beforehand.
        if (batchLoadingRequest.getStatus() != AsyncTask.Status.RUNNING) {
            batchLoadingRequest= new BatchLoadingRequest(true);
            batchLoadingRequest.link(this);
            batchLoadingRequest.execute(currentCategory);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onMenuButtonClick() {
        getSlidingMenu().toggle();
    }

    @Override
    public void onHeadlineClick(DiffBotObject obj) {
        readerFragment.setupReaderViewFrom(obj);
        currentDiffBotObject = obj;
        // Runs on the main thread 200 ms after the reader is set up, then scrolls smoothly to the
        // reader page.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mainViewReaderViewPager.setCurrentItem(1, true);
            }
        }, 200L);
    }

    private void showToastDialog(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReadLaterClick(String url) {
        // With no stored user name, the login flow runs instead and this URL is not tagged.
        if (prefs.getString("instapaperUsername", "").equals("")) {
            checkInstapaperLoginTask = GeneralTools.loginToInstapaper(this);
        } else {
            tagToReaderTask = new TagToReadLater(this, url);
            tagToReaderTask.execute();
        }

    }

    @Override
    public void onBackClick() {
        mainViewReaderViewPager.setCurrentItem(0, true);
    }

    @Override
    public void onShareClick() {
        if (currentDiffBotObject != null) {
            GeneralTools.showShareListView(this, currentDiffBotObject.getTitle(),
                    currentDiffBotObject.getUrl());
        }
    }

    @Override
    public void onOpenWebView(String url, boolean isNeedLoadLinkData) {
        startWebViewActivity(url);
    }

    private void startWebViewActivity(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        // The title extra comes from the current article, so it is added only when one is set.
        if (currentDiffBotObject != null) {
            intent.putExtra("title", currentDiffBotObject.getTitle());
        }
        // The web view's result comes back to onActivityResult under INTENT_WEB_VIEW.
        startActivityForResult(intent, Config.INTENT_WEB_VIEW);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on the reader page returns to the list; on the list page it finishes the
            // activity. Both cases report the key as not consumed.
            if (mainViewReaderViewPager.getCurrentItem() == 1) {
                mainViewReaderViewPager.setCurrentItem(0, true);
            } else {
                this.finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(MainActivity.class.toString(), "onDestroy()");
        // Unlinking first makes a task still in flight return early in onPostExecute, since it
        // finds no activity. The cancels below do not interrupt threads.
        batchLoadingRequest.unLink();
        if (batchLoadingRequest.getStatus() == AsyncTask.Status.RUNNING) {
            batchLoadingRequest.cancel(false);
        }
        if (tagToReaderTask != null && tagToReaderTask.getStatus() == AsyncTask.Status.RUNNING) {
            tagToReaderTask.cancel(false);
        }
        if (checkInstapaperLoginTask != null && checkInstapaperLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
            checkInstapaperLoginTask.cancel(false);
        }
        unregisterReceiver(mReceiver);
        // Ends a session that is still active, in case onStop did not already end it.
        if (SessionChecker.isSessionActive()) {
            SessionChecker.sessionStopped(this);
        }
    }

    @Override
    public void onRestoreClick() {
        // Reloads the plain category cache and then overwrites the saved list state with it, so
        // the saved state follows the restored list.
        getFromCacheCurrentList(currentCategory);
        saveCurrentListState();
    }

    @Override
    public void onArrayStateChanged() {
        saveCurrentListState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Config.INTENT_WEB_VIEW:
             // On ACTION_BAR_BACK from the web view, the pager jumps to the list page without
             // animation.
             if (resultCode == ACTION_BAR_BACK) {
                 mainViewReaderViewPager.setCurrentItem(0);
             }
        	case Config.INTENT_SHARE:
        		 L.v("RESULT CODE IS %d", resultCode);
                
        	break;
        }

    }

    /**
     * A static nested class holds no hidden outer reference; it reaches the activity only between
     * link and unLink. onPreExecute and onPostExecute run on the main thread and doInBackground
     * runs on a worker.
     */
    static class BatchLoadingRequest extends AsyncTask<Category, Integer, Boolean> implements MainActivity.TimeOutExceptionListener {
        public DiffBotObject topObject;
        MainActivity activity;
        public ArrayList<DiffBotObject> diffBotObjects;
        public ArrayList<DiffBotObject> diffBotList;
        boolean isPollRequest;
        private boolean isSocketTimeOut;

        void link(MainActivity act) {
            activity = act;
            // Aliases the activity's shared list at link time.
            diffBotObjects = activity.diffBotInfoArrayList;
        }

        void unLink() {
            activity = null;
        }

        public BatchLoadingRequest(boolean isPoolRequest) {
            this.isPollRequest = isPoolRequest;
        }

        public BatchLoadingRequest() {
        }

        @Override
        protected void onPreExecute() {
            // Tells the fragment whether the current category already has cached items before
            // loading starts.
            if (GeneralTools.getCachedCategoryFeedItems(activity.currentCategory.getTitle().toUpperCase()).size() > 0) {
                activity.mainFragment.setHaveChachedItems(true);
            } else {
                activity.mainFragment.setHaveChachedItems(false);
            }
            // Poll requests load quietly, without the fragment's loading state.
            if (!isPollRequest) {
                activity.mainFragment.onStartInfoLoading();
            }
        }

        @Override
        protected Boolean doInBackground(Category... params) {
            try {
                // Makes the requested category the activity's current category before fetching.
                activity.currentCategory = params[0];
                // The task passes itself as the timeout listener, so a socket timeout during the
                // fetch sets the flag read in onPostExecute.
                diffBotList = GeneralTools.getCategoryFeedItems(activity.currentCategory, this, activity.getResources());
                if (isCancelled() || activity == null) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns false on every path; onPostExecute checks diffBotList instead of this value.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A cancelled or unlinked task changes nothing on screen.
            if (isCancelled() || activity == null) {
                return;
            }
            // An empty or failed fetch leaves the list and header as they were. topObject then
            // stays null and is passed to the fragment as null.
            if (diffBotList != null && diffBotList.size() > 0 && activity.diffBotInfoArrayList != null) {
                activity.diffBotInfoArrayList.clear();
                DiffBotObject obj = GeneralTools.getDiffBotObjectWithImage(diffBotList);
                topObject = obj;
                activity.topDiffBotObject = obj;
                diffBotList.remove(obj);
                activity.diffBotInfoArrayList.addAll(diffBotList);
            }
            if (isSocketTimeOut) {
                Toast.makeText(activity, "Conntection timeout error!", Toast.LENGTH_LONG).show();
            }
            // Called for every finished, non-cancelled request, so the fragment can end its
            // loading state whatever the outcome.
            activity.mainFragment.postInfoLoading(topObject, isPollRequest);
            if (activity.readerFragment.getCurrentObject() == null && activity.topDiffBotObject != null) {
                        activity.readerFragment.setupReaderViewFrom(activity.topDiffBotObject);
            }
        }

        @Override
        public void onSocketTimeOutException() {
            isSocketTimeOut = true;
        }
    }

    public DiffBotObject getCurrentDiffBotObject() {
        return currentDiffBotObject;
    }

    public void setCurrentDiffBotObject(DiffBotObject currentDiffBotObject) {
        this.currentDiffBotObject = currentDiffBotObject;
    }

    @Override
    public void onStatisticButtonClick() {
        animatedStartActivity();
    }

    /**
     * NO_ANIMATION suppresses the system transition, because the custom out-animation runs first
     * and the activity starts only when it finishes.
     */
    private void animatedStartActivity() {
        final Intent intent = new Intent(getApplicationContext(), StatisticActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (!isAnimating) {
            isAnimating = true;
            ActivitySwitcher.animationOut(findViewById(R.id.readerVeiwPager), getWindowManager(),
                    new ActivitySwitcher.AnimationFinishedListener() {
                        @Override
                        public void onAnimationFinished() {
                            fromStatisticsActivity = true;
                            isAnimating = false;
                            startActivity(intent);
                        }
                    });
        }
    }

    /**
     * Lets the feed fetch report a socket timeout back to BatchLoadingRequest.
     */
    public interface TimeOutExceptionListener {
        public void onSocketTimeOutException();
    }
}
