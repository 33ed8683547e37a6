/*
 * Checks how the first category's headlines are built: parsing its feed, merging new articles with
 * items cached under the category key, the saved list state under that key plus
 * Config.CURRENT_ARRAY_TAG, and what MainActivity then shows. Each test starts with
 * TestSupport.standIns() and takes the first category from GeneralTools.getCategoriesList. The
 * helpers cache, item and titles write and read cache entries directly, while list, header and
 * rows read back the activity's pull-to-refresh list.
 */
package com.dradenor.TheNews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenor.TheNews.activities.MainActivity;
import com.dradenor.TheNews.misc.Config;
import com.dradenor.TheNews.misc.GeneralTools;
import com.dradenor.TheNews.npullToReferesh.PullToRefreshListView;
import com.dradenor.TheNews.objects.Category;
import com.dradenor.TheNews.objects.DiffBotObject;
import com.dradenor.TheNews.objects.Headline;
import com.dradenor.TheNews.utils.Json.JSONManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Headlines: feed, Diffbot batch, header item and rows, and the cache, on src/test/resources/pages. */
@RunWith(AppTestRunner.class)
public class HeadlinesTest {

    /**
     * Base of the first category's article URLs; item builds cache entries on it so they match
     * URLs from the feed.
     */
    private static final String PAGE = "http://www.example-news.test/h/";
    /**
     * Cache key of the first category's items; with Config.CURRENT_ARRAY_TAG appended, it is the
     * key of its saved list state.
     */
    private static final String TOP = "TOP STORIES";

    private Resources res;
    private Category topStories;

    @Before
    public void setUp() {
        TestSupport.standIns();
        res = RuntimeEnvironment.getApplication().getResources();
        // Index 0 is the category cached under TOP, which every test below passes to GeneralTools.
        topStories = GeneralTools.getCategoriesList(RuntimeEnvironment.getApplication()).get(0);
    }

    @Test
    public void mainActivityShowsTopStoriesAndTheCachedListOnTheNextStart() throws Exception {
        List<Runnable> loads = new ArrayList<Runnable>();
        // AsyncTasks are queued instead of run, so the test decides when loads happen and can
        // count the ones still waiting.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs queued tasks in order until none remain, including any that a running task queues.
        while (!loads.isEmpty()) {
            loads.remove(0).run();
        }
        // Runs work posted to the main thread by the finished loads, so the list is filled before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 1.html has no image, so 2.html is the header item.
        assertEquals("Rail strike ends", header(first));
        assertEquals(Arrays.asList("Storm hits coast", "Museum reopens"), rows(first));

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One load is queued and never run, so anything the second activity shows must come from
        // the cache written by the first.
        assertEquals(1, loads.size());
        assertEquals("Rail strike ends", header(second));
        assertEquals(Arrays.asList("Storm hits coast", "Museum reopens"), rows(second));
    }

    @Test
    public void cachedItemsAreReusedAndTheSavedListStateWins() throws Exception {
        // Three items are cached under the category key, and a saved list state holds only item 2,
        // under a different title.
        cache(TOP, item("1", "cached 1"), item("2", "cached 2"), item("3", "cached 3"));
        cache(TOP + Config.CURRENT_ARRAY_TAG, item("2", "saved 2"));
        // Every URL is cached: no batch; only the items still in the saved list state come back.
        assertEquals(Arrays.asList("saved 2"), titles(GeneralTools.getCategoryFeedItems(topStories, null, res)));

        // Saving an empty list state brings back the full cached list, so an empty saved state
        // counts as none.
        cache(TOP + Config.CURRENT_ARRAY_TAG);
        assertEquals(Arrays.asList("cached 1", "cached 2", "cached 3"),
                titles(GeneralTools.getCategoryFeedItems(topStories, null, res)));
    }

    @Test
    public void theBatchIsMadeForOneOrMoreNewUrls() throws Exception {
        // With pages 1 and 2 cached, only 3.html is new; its batch result comes first, followed by
        // the cached items in cache order.
        cache(TOP, item("1", "cached 1"), item("2", "cached 2"));
        assertEquals(Arrays.asList("Museum reopens", "cached 1", "cached 2"),
                titles(GeneralTools.getCategoryFeedItems(topStories, null, res)));

        // With only item 1 cached, two URLs are new and come back in feed order, ahead of cached
        // 1.
        cache(TOP, item("1", "cached 1"));
        assertEquals(Arrays.asList("Rail strike ends", "Museum reopens", "cached 1"),
                titles(GeneralTools.getCategoryFeedItems(topStories, null, res)));
        // The merged list is also written back under the category key.
        assertEquals(Arrays.asList("Rail strike ends", "Museum reopens", "cached 1"),
                titles(JSONManager.loadCategoryInfo(TOP)));
    }

    @Test
    public void articleUrlComesFromTheLinkOrFromTheDescriptionHref() throws Exception {
        List<String> urls = new ArrayList<String>();
        for (Headline h : GeneralTools.parseRequest(topStories, res)) {
            urls.add(h.getUrl());
        }
        assertEquals(Arrays.asList(PAGE + "1.html", PAGE + "2.html", PAGE + "3.html"), urls);

        Category technology = GeneralTools.getCategoriesList(RuntimeEnvironment.getApplication()).get(5);
        assertEquals("http://www.example-news.test/www.techmeme.com/1.html",
                GeneralTools.parseRequest(technology, res).get(0).getUrl());
    }

    /**
     * Builds a cache entry whose URL matches the feed's URL for that page, so GeneralTools treats
     * the page as already fetched.
     */
    private static DiffBotObject item(String page, String title) {
        DiffBotObject o = new DiffBotObject();
        o.setUrl(PAGE + page + ".html");
        o.setTitle(title);
        return o;
    }

    /**
     * Replaces whatever is stored under key; with no items, it stores an empty list.
     */
    private static void cache(String key, DiffBotObject... items) throws Exception {
        JSONManager.saveUserCategoryArrayList(new ArrayList<DiffBotObject>(Arrays.asList(items)), key);
    }

    private static List<String> titles(List<DiffBotObject> items) {
        List<String> titles = new ArrayList<String>();
        for (DiffBotObject o : items) {
            titles.add(o.getTitle());
        }
        return titles;
    }

    /**
     * The list view sits inside the pull-to-refresh wrapper.
     */
    private static ListView list(MainActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.headlineView_ptrLv_headlinesListView))
                .getRefreshableView();
    }

    /** Title of the header item, the list header view that carries a DiffBotObject. */
    private static String header(MainActivity activity) {
        ListView list = list(activity);
        // Builds each header view through the adapter and returns the title of the first one
        // tagged with a DiffBotObject, or null if none is.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            Object tag = list.getAdapter().getView(i, null, list).getTag();
            if (tag instanceof DiffBotObject) {
                return ((DiffBotObject) tag).getTitle();
            }
        }
        return null;
    }

    private static List<String> rows(MainActivity activity) {
        ListView list = list(activity);
        // Unwraps the header adapter so that only item rows are counted and header views are
        // skipped.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(((TextView) rows.getView(i, null, list).findViewById(R.id.headlineFeed_tv_headlineText))
                    .getText().toString());
        }
        return titles;
    }
}
