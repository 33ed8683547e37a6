/*
 * Drives MainActivity through clicks and through touch events sent to the window: opening the
 * category menu, pulling the list down to refresh, swiping rows away and restoring them, and
 * tapping two-item rows in landscape. Each test builds the activity with AsyncTasks run at once,
 * then lets main-thread work settle through TestSupport.idle. Shown items are read from the
 * fragment on page 0 of the reader pager. Rows are the list's visible children, and two header
 * views come before the first item row, so row 2 holds the first item.
 */
package com.dradenor.TheNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenor.TheNews.activities.MainActivity;
import com.dradenor.TheNews.fragments.MainViewFragment;
import com.dradenor.TheNews.misc.Config;
import com.dradenor.TheNews.misc.GeneralTools;
import com.dradenor.TheNews.npullToReferesh.PullToRefreshBase.State;
import com.dradenor.TheNews.npullToReferesh.PullToRefreshListView;
import com.dradenor.TheNews.objects.DiffBotObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Main screen: category menu, pull to refresh, swiping rows away, two columns in landscape. */
@RunWith(AppTestRunner.class)
public class MainScreenTest {

    private MainActivity main;

    @Before
    public void start() {
        TestSupport.standIns();
        // AsyncTasks run on the calling thread, so a load finishes inside setup or inside the
        // event that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the first load and its layout settle before any view is looked up.
        TestSupport.idle(1000);
    }

    private PullToRefreshListView ptr() {
        return (PullToRefreshListView) main.findViewById(R.id.headlineView_ptrLv_headlinesListView);
    }

    private ListView list() {
        return ptr().getRefreshableView();
    }

    private ListAdapter adapter() {
        return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    private List<DiffBotObject> items() {
        // The list returned is the fragment's own list, so the last test can edit it and then
        // notify the adapter.
        ViewPager pager = (ViewPager) main.findViewById(R.id.readerVeiwPager);
        return ((MainViewFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0)).getDiffBotInfoArrayList();
    }

    private static List<String> urls(List<DiffBotObject> items) {
        List<String> urls = new ArrayList<String>();
        for (DiffBotObject o : items) {
            urls.add(o.getUrl());
        }
        return urls;
    }

    private List<String> shownUrls() {
        return urls(items());
    }

    /** A touch in window coordinates from (x0, y0) to (x1, y1) in ten moves; a tap if they are equal. */
    private void touch(float x0, float y0, float x1, float y1) {
        // All events share one down time; moves come 10 ms apart, and the up comes 10 ms after the
        // last move.
        long t = SystemClock.uptimeMillis();
        // Events go to the activity, so the whole view tree sees the touch, including parents that
        // intercept it.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            main.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The window point at the given share of the view's width, halfway down. */
    private static float[] point(View view, float share) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // getLocationInWindow gives the top-left corner; for example, a 400-pixel-wide view at x 0
        // with share 0.75 gives x 300.
        return new float[] {at[0] + view.getWidth() * share, at[1] + view.getHeight() / 2f};
    }

    private void tap(View view, float share) {
        float[] p = point(view, share);
        touch(p[0], p[1], p[0], p[1]);
        TestSupport.idle(500);
    }

    private View row(ListView list, int position) {
        // Positions include header views, and the list has children only for visible positions, so
        // subtracting the first visible position gives the child index.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void menuLoadsAnotherCategoryAndTogglesOnTheShownOneAndTheMenuButton() {
        View menu = main.findViewById(R.id.menu_frame);
        ListView categories = (ListView) main.findViewById(R.id.categoryList);
        View menuButton = main.findViewById(R.id.headlineFirstItem_iv_sliderBtn);
        assertFalse(menu.isShown());
        // The menu button toggles the menu: the first click opens it and the second closes it.
        menuButton.performClick();
        TestSupport.idle(500);
        assertTrue(menu.isShown());
        menuButton.performClick();
        TestSupport.idle(500);
        assertFalse(menu.isShown());

        menuButton.performClick();
        TestSupport.idle(500);
        tap(row(categories, 0), 0.5f); // Top Stories, shown already
        assertFalse(menu.isShown());
        // Top stories URLs are kept so the check below can show that Sports shares none of them.
        List<String> topStories = shownUrls();

        menuButton.performClick();
        TestSupport.idle(500);
        tap(row(categories, 1), 0.5f); // Sports
        TestSupport.idle(500);
        assertFalse(menu.isShown());
        assertEquals(main.getString(R.string.sports).toUpperCase(),
                ((TextView) main.findViewById(R.id.headlineFirstItem_tv_textCategory)).getText().toString());
        List<String> sports = shownUrls();
        assertFalse(sports.isEmpty());
        for (String url : sports) {
            // Sports article URLs are expected to contain /s/, unlike those of the first category.
            assertTrue(url, url.contains("/s/") && !topStories.contains(url));
        }
    }

    @Test
    public void pullAndReleaseAtTheTopReloads() {
        float[] p = point(ptr(), 0.5f);
        int[] at = new int[2];
        ptr().getLocationInWindow(at);
        touch(p[0], at[1] + 20, p[0], at[1] + 100); // short of the header's height
        assertEquals(State.RESET, ptr().getState());
        // A 300-pixel pull passes the header's height, so releasing starts a refresh and shows the
        // loading label.
        touch(p[0], at[1] + 20, p[0], at[1] + 320);
        assertEquals(State.REFRESHING, ptr().getState());
        assertEquals(View.VISIBLE, main.findViewById(R.id.headlinePtr_tv_isLoading).getVisibility());
        // Because tasks run at once, the reload ends within this idle and the list goes back to
        // RESET.
        TestSupport.idle(1000);
        assertEquals(State.RESET, ptr().getState());
    }

    @Test
    public void swipedRowGoesAndIsSavedAndTheEmptyListRestoresFromCache() {
        List<String> shown = shownUrls();
        assertTrue(shown.size() >= 2);
        // Starting at 30% of the row's width leaves room to drag in either direction.
        float[] p = point(row(list(), 2), 0.3f);
        touch(p[0], p[1], p[0] + list().getWidth() * 0.2f, p[1]); // too short: the row comes back
        TestSupport.idle(1000);
        assertEquals(shown, shownUrls());
        assertEquals(0f, row(list(), 2).getTranslationX(), 0f);
        // A drag of half the width is enough: the first shown item goes, and the others keep their
        // order.
        touch(p[0], p[1], p[0] + list().getWidth() * 0.5f, p[1]);
        TestSupport.idle(1000);
        assertEquals(shown.subList(1, shown.size()), shownUrls());
        // The saved list state is stored under the upper-cased category title plus
        // Config.CURRENT_ARRAY_TAG.
        List<String> saved = urls(GeneralTools.getCachedCategoryFeedItems(
                main.getString(R.string.top_stories).toUpperCase() + Config.CURRENT_ARRAY_TAG));
        // The swiped URL must be gone from the saved state, while every item still shown must
        // remain in it.
        assertFalse(saved.contains(shown.get(0)));
        assertEquals(((DiffBotObject) row(list(), 1).getTag()).getUrl(), saved.get(0)); // the header item
        assertTrue(saved.containsAll(shownUrls()));

        // Swipes leftwards until no items are shown, with five rounds as an upper bound.
        for (int i = 0; i < 5 && !shownUrls().isEmpty(); i++) {
            p = point(row(list(), 2), 0.3f);
            touch(p[0], p[1], p[0] - list().getWidth() * 0.5f, p[1]);
            TestSupport.idle(1000);
        }
        assertEquals(1, adapter().getCount()); // the tap-to-restore row
        // Tapping that row brings back every item from the cache, in its original order.
        tap(row(list(), 2), 0.5f);
        assertEquals(shown, shownUrls());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h900dp")
    public void aSecondSwipeBeforeTheFirstRowIsRemovedTakesItsOwnRow() {
        List<String> shown = shownUrls();
        assertTrue(shown.size() >= 2);
        float[] first = point(row(list(), 2), 0.3f);
        // Both points are taken before any swipe, while each row is still in place.
        float[] second = point(row(list(), 3), 0.3f);
        touch(first[0], first[1], first[0] + list().getWidth() * 0.5f, first[1]);
        touch(second[0], second[1], second[0] + list().getWidth() * 0.5f, second[1]);
        TestSupport.idle(1000);
        assertEquals(shown.subList(2, shown.size()), shownUrls());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void landscapeRowsHoldTwoItemsAndATapRightOfCentreOpensTheRightOne() {
        // In landscape each row holds two consecutive items, so row 2 shows items 0 and 1.
        DiffBotObject right = items().get(1);
        View row = row(list(), 2);
        assertEquals(items().get(0).getTitle(),
                ((TextView) row.findViewById(R.id.headlineFeed_tv_headlineText1)).getText().toString());
        assertEquals(right.getTitle(),
                ((TextView) row.findViewById(R.id.headlineFeed_tv_headlineText2)).getText().toString());
        // A tap at 75% of the width lands right of centre and opens item 1, which is also page 1
        // of the reader pager.
        tap(row, 0.75f);
        assertEquals(right.getUrl(), main.getCurrentDiffBotObject().getUrl());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.readerVeiwPager)).getCurrentItem());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void landscapeLastRowShowsBothItemsAgainWhenTheCountTurnsEven() {
        ViewPager pager = (ViewPager) main.findViewById(R.id.readerVeiwPager);
        MainViewFragment fragment = (MainViewFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        // The item count starts even, so the last row starts out full.
        assertEquals(0, items().size() % 2);
        // With the count now odd, the last row, at position 1 plus the row count, must hide its
        // second half.
        DiffBotObject last = items().remove(items().size() - 1);
        fragment.notifyAdapter();
        TestSupport.idle(100);
        assertEquals(View.GONE, row(list(), 1 + adapter().getCount()).findViewById(R.id.headlineFeed_rl_border2).getVisibility());
        // Adding the item back makes the count even again, so the same row must show its second
        // half with that item.
        items().add(last);
        fragment.notifyAdapter();
        TestSupport.idle(100);
        View row = row(list(), 1 + adapter().getCount());
        assertEquals(View.VISIBLE, row.findViewById(R.id.headlineFeed_rl_border2).getVisibility());
        assertEquals(last.getTitle(), ((TextView) row.findViewById(R.id.headlineFeed_tv_headlineText2)).getText().toString());
    }
}
