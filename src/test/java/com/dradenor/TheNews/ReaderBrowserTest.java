/*
 * Tests the reader page and the in-app browser by driving MainActivity and WebViewActivity under
 * Robolectric. Most tests start from mainOnReader, which leaves the main screen showing one
 * article in the reader. browser and type drive WebViewActivity directly: browser starts it with a
 * "url" extra, and type fills its address bar and fires the Go action. The tests check the
 * reader's text, image and redrawn views. They follow the browser button's startActivityForResult
 * hand-off and the result code sent back, walk the browser's history arrows, and check that VIEW
 * intents which MainActivity receives are passed on to the browser.
 */
package com.dradenor.TheNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenor.TheNews.activities.MainActivity;
import com.dradenor.TheNews.activities.WebViewActivity;
import com.dradenor.TheNews.npullToReferesh.PullToRefreshListView;
import com.dradenor.TheNews.objects.DiffBotObject;
import com.nostra13.universalimageloader.core.ImageLoader;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/** Reader page and browser: the article shown, the browser button, URL bar, history, back, VIEW intents. */
@RunWith(AppTestRunner.class)
public class ReaderBrowserTest {

    /**
     * Builds MainActivity and leaves it on the reader page for the article behind list position 3.
     * The executor override comes before the build, so AsyncTask work started during setup runs
     * inline and not on a background pool.
     */
    static MainActivity mainOnReader() {
        TestSupport.standIns();
        // Runnable::run makes each AsyncTask's background part run on the calling thread, so its
        // results exist by the time the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((PullToRefreshListView) main.findViewById(R.id.headlineView_ptrLv_headlinesListView))
                .getRefreshableView().performItemClick(null, 3, 3); // Museum reopens: image, two paragraphs
        TestSupport.idle(300);
        return main;
    }

    /**
     * Takes the browser through its full lifecycle with the address under the "url" key, the same
     * key the browser-button and VIEW-intent tests read.
     */
    static WebViewActivity browser(String url) {
        return Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", url)).setup().get();
    }

    /**
     * No keyboard exists in the test, so the load is triggered by calling onEditorAction with
     * IME_ACTION_GO, which dispatches to the bar's editor-action listener.
     */
    static void type(WebViewActivity web, String address) {
        EditText bar = (EditText) web.findViewById(R.id.urlAdress);
        bar.setText(address);
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    @Test
    public void readerShowsArticleAndBackReturnsToList() throws Exception {
        MainActivity main = mainOnReader();
        DiffBotObject article = main.getCurrentDiffBotObject();
        ViewPager pager = (ViewPager) main.findViewById(R.id.readerVeiwPager);
        // Page 1 of the pager is the reader and page 0 the headline list, as the back-button check
        // below relies on.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Museum reopens", text(main, R.id.readerView_title));
        // The expected content is the article's paragraphs joined by one blank line.
        assertEquals("Museum reopens.\n\nDoors open at nine.", text(main, R.id.readerView_content));
        assertEquals(article.getDate().toUpperCase(), text(main, R.id.readerView_date));
        ImageView image = (ImageView) main.findViewById(R.id.readerView_image);
        // The image loads on ImageLoader's own threads, so the loop sleeps and pumps the main
        // looper up to 100 times, about five seconds, until a drawable appears.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            TestSupport.idle(0);
        }
        assertNotNull(image.getDrawable());

        main.findViewById(R.id.readerView_backButton).performClick();
        TestSupport.idle(1000);
        // Back must turn the pager from the reader (1) to the list (0) once the posted page change
        // has run.
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Opens the museum article, whose image must still load, and at once the storm article, which
     * has none. It then waits up to two seconds (40 × 50 ms) for the drawable to change. The
     * earlier article's late image must not land in the reader's ImageView.
     */
    @Test
    public void theFormerArticlesLateImageLeavesTheShownArticleAlone() throws Exception {
        TestSupport.standIns();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle(1000);
        // An empty memory cache forces the picture through the asynchronous load path, not a
        // synchronous cache hit.
        ImageLoader.getInstance().clearMemoryCache(); // the museum's picture must come late
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.headlineView_ptrLv_headlinesListView)).getRefreshableView();
        list.performItemClick(null, 3, 3); // Museum reopens: image
        list.performItemClick(null, 2, 2); // Storm hits coast: no image
        ImageView image = (ImageView) main.findViewById(R.id.readerView_image);
        // The drawable shown just after the storm article opened is the baseline that the late
        // load must leave in place.
        Drawable shown = image.getDrawable();
        for (int i = 0; i < 40 && image.getDrawable() == shown; i++) {
            Thread.sleep(50);
            TestSupport.idle(0);
        }
        assertEquals("Storm hits coast", ((TextView) main.findViewById(R.id.readerView_title)).getText().toString());
        assertSame(shown, image.getDrawable());
    }

    /**
     * Detaching and reattaching the reader fragment destroys and rebuilds its view. The title must
     * be filled in again, in a new View object.
     */
    @Test
    public void theReaderPageBuildsItsViewsAgainWhenItsViewIsMadeAgain() {
        MainActivity main = mainOnReader();
        FragmentManager fragments = main.getSupportFragmentManager();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each
        // page's fragment, so this finds the fragment at page 1.
        Fragment reader = fragments.findFragmentByTag("android:switcher:" + R.id.readerVeiwPager + ":1");
        View before = main.findViewById(R.id.readerView_title);
        fragments.beginTransaction().detach(reader).commit();
        // executePendingTransactions applies the commit now, so the old view is gone before the
        // reattach.
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(reader).commit();
        fragments.executePendingTransactions();
        assertEquals("Museum reopens", text(main, R.id.readerView_title));
        assertNotSame(before, main.findViewById(R.id.readerView_title));
    }

    /**
     * Covers the round trip in which the browser button starts WebViewActivity for a result, the
     * browser loads the article's url, and its back button finishes with ACTION_BAR_BACK. That
     * result, handed to main, returns the pager to the list.
     */
    @Test
    public void browserButtonOpensArticleAndBackButtonReturnsToList() {
        MainActivity main = mainOnReader();
        DiffBotObject article = main.getCurrentDiffBotObject();
        main.findViewById(R.id.readerView_browserButton).performClick();
        // Only starts made with startActivityForResult appear here, so this also checks that the
        // browser is started for a result.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(article.getTitle(), started.intent.getStringExtra("title"));

        // Building the browser from the very intent main sent checks that its extras are enough to
        // load the article.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        assertEquals(article.getUrl(), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        web.findViewById(R.id.backButton).performClick();
        assertTrue(web.isFinishing());
        assertEquals(MainActivity.ACTION_BAR_BACK, shadowOf(web).getResultCode());

        // Robolectric does not carry results between activities, so the browser's result code is
        // delivered to main by hand.
        shadowOf(main).receiveResult(started.intent, MainActivity.ACTION_BAR_BACK, null);
        TestSupport.idle(1000);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.readerVeiwPager)).getCurrentItem());
    }

    /**
     * ShadowWebView does not record history from loadUrl, so the test pushes each page itself.
     * Back and forward then move over the entries [a, b].
     */
    @Test
    public void urlBarLoadsAddressesAndArrowsFollowHistory() {
        WebViewActivity web = browser("http://news.example.com/a");
        WebView view = (WebView) web.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(view);
        shadow.pushEntryToHistory("http://news.example.com/a"); // the engine records each page shown
        type(web, "https://news.example.com/b");
        assertEquals("https://news.example.com/b", shadow.getLastLoadedUrl());
        type(web, "news.example.com/b");
        assertEquals("http://news.example.com/b", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory("http://news.example.com/b");

        // With b last in history, back goes to a and forward returns to b.
        web.findViewById(R.id.back).performClick();
        assertEquals("http://news.example.com/a", view.getUrl());
        web.findViewById(R.id.forward).performClick();
        assertEquals("http://news.example.com/b", view.getUrl());
    }

    /**
     * A plain web address and the app's own scheme carrying the page in a url parameter must both
     * start the browser with the plain page address under "url".
     */
    @Test
    public void viewIntentsOpenBrowserOnTheirUrl() {
        TestSupport.standIns();
        String page = "http://news.example.com/story";
        // Uri.encode keeps the inner address's ':' and '/' inside one query value, so the activity
        // must decode it back to the plain address.
        for (String data : new String[] {page, "thenews://open?url=" + Uri.encode(page)}) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(data))).setup().get();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(page, started.getStringExtra("url"));
        }
    }

    /**
     * Asserts visibility before reading, so a hidden view that still holds old text fails the
     * test.
     */
    private static String text(MainActivity main, int id) {
        View v = main.findViewById(id);
        assertEquals(View.VISIBLE, v.getVisibility());
        return ((TextView) v).getText().toString();
    }
}
