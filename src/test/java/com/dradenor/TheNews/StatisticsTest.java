/*
 * Tests the statistics screen and the session tracking tied to the screen turning on and off.
 * Before each test, start clears the static session flag, builds MainActivity with inline
 * AsyncTasks and idles, which leaves a session running. read optionally picks a category in the
 * menu, opens its first headline in the reader and returns that article. The tests check counts,
 * categories, tags and share percentages after two reads and one mail share, and the pie chart
 * with no shares and after a share recorded while its view was gone. They also cover the
 * screen-off receiver that follows the statistics screen's lifecycle, and SessionChecker's
 * handling of screen off and on. Session times use the wall clock, so those tests sleep real time.
 */
package com.dradenor.TheNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenor.TheNews.activities.MainActivity;
import com.dradenor.TheNews.activities.StatisticActivity;
import com.dradenor.TheNews.npullToReferesh.PullToRefreshListView;
import com.dradenor.TheNews.objects.Category;
import com.dradenor.TheNews.objects.DiffBotObject;
import com.dradenor.TheNews.statistics.SessionChecker;
import com.dradenor.TheNews.statistics.SharingStatistics;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Statistics: the statistics screen after reading and sharing, and sessions ended and started by the screen. */
@RunWith(AppTestRunner.class)
public class StatisticsTest {

    /**
     * Kept so a test can pause and resume MainActivity after the statistics screen closes.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() {
        TestSupport.standIns();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The session state is static and would otherwise outlive earlier tests.
        SessionChecker.setSessionActive(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        TestSupport.idle(1000);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the category in the menu (null: the one shown), opens its header article in the reader, returns it. */
    private DiffBotObject read(String category) {
        ListView categories = (ListView) main.findViewById(R.id.categoryList);
        // The loop runs only for a non-null category and clicks every row whose title matches.
        for (int i = 0; category != null && i < categories.getCount(); i++) {
            if (((Category) categories.getItemAtPosition(i)).getTitle().equals(category)) {
                categories.performItemClick(null, i, i);
            }
        }
        // Lets the chosen category's headlines load before position 1 is opened.
        TestSupport.idle(1000);
        ((PullToRefreshListView) main.findViewById(R.id.headlineView_ptrLv_headlinesListView))
                .getRefreshableView().performItemClick(null, 1, 1);
        TestSupport.idle(300);
        return main.getCurrentDiffBotObject();
    }

    @Test
    public void statisticsScreenShowsReadingAndSharing() throws Exception {
        // With this single send handler registered, the share list's first row, clicked below, is
        // the mail app.
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(mailApp, filter);

        String topStories = main.getString(R.string.top_stories);
        String sports = main.getString(R.string.sports);
        DiffBotObject first = read(null);
        main.findViewById(R.id.readerView_share).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
        TestSupport.idle(300);
        // The mail share is counted, and the second read uses the sports category.
        assertEquals("com.example.mail", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        main.findViewById(R.id.readerView_backButton).performClick();
        DiffBotObject second = read(sports);
        main.findViewById(R.id.readerView_backButton).performClick();
        TestSupport.idle(300);

        View pager = main.findViewById(R.id.readerVeiwPager);
        // The statistics button must turn the pager to 90 degrees about Y before starting
        // StatisticActivity.
        main.findViewById(R.id.headlineFirstItem_iv_statisticBtn).performClick();
        TestSupport.idle(1000);
        assertEquals(90f, pager.getRotationY(), 0.01f);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(StatisticActivity.class.getName(), started.getComponent().getClassName());

        StatisticActivity stats = Robolectric.buildActivity(StatisticActivity.class, started).setup().get();
        // Two articles were opened, both today, so both counts are 2.
        assertEquals("2", text(stats, R.id.tv_total_read_count));
        assertEquals("2", text(stats, R.id.tv_today_read_count));
        // Each category was read once and is listed one per line, top stories first.
        assertEquals(topStories + "\n" + sports, text(stats, R.id.tv_top_5_categories_content));
        String tags = text(stats, R.id.tv_top_5_tags_content);
        for (String tag : first.getTags()) {
            assertTrue(tags, tags.contains(tag));
        }
        for (String tag : second.getTags()) {
            assertTrue(tags, tags.contains(tag));
        }
        // The only share went to mail, so mail is 100% and twitter 0%.
        assertEquals("100%", text(stats, R.id.tv_email_procents));
        assertEquals("0%", text(stats, R.id.tv_twitter_procents));

        // Back returns to MainActivity, which turns its pages back in.
        stats.onBackPressed();
        assertTrue(stats.isFinishing());
        // Pause then resume is what MainActivity goes through when the finished statistics screen
        // uncovers it, and its pages must turn back to 0 degrees.
        controller.pause().resume();
        TestSupport.idle(1000);
        assertEquals(0f, pager.getRotationY(), 0.01f);
    }

    @Test
    public void withNothingSharedThePieIsOneNoneSlice() {
        // With no shares recorded, the chart draws one full 360-degree arc in white.
        StatisticActivity stats = Robolectric.buildActivity(StatisticActivity.class).setup().get();
        View chart = ((ViewGroup) stats.findViewById(R.id.ll_charts_linearLayout)).getChildAt(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals(1, drawn.getArcPaintHistoryCount());
        assertEquals(360f, drawn.getDrawnArc(0).sweepAngle, 0.01f);
        assertEquals(Color.WHITE, drawn.getDrawnArc(0).paint.getColor());
    }

    @Test
    public void aPieMadeAgainAfterAShareShowsTheShare() {
        StatisticActivity stats = Robolectric.buildActivity(StatisticActivity.class).setup().get();
        FragmentManager fragments = stats.getSupportFragmentManager();
        // Detaching destroys the pie fragment's view. A mail share recorded meanwhile must appear
        // once the view is rebuilt on attach, as 100% and one arc that is not white.
        Fragment pie = fragments.findFragmentById(R.id.realtabcontent);
        fragments.beginTransaction().detach(pie).commit();
        fragments.executePendingTransactions();
        SharingStatistics.increaseShareStatistic(stats, "mail");
        fragments.beginTransaction().attach(pie).commit();
        fragments.executePendingTransactions();
        assertEquals("100%", text(stats, R.id.tv_email_procents));
        View chart = ((ViewGroup) stats.findViewById(R.id.ll_charts_linearLayout)).getChildAt(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        assertEquals(1, shadowOf(canvas).getArcPaintHistoryCount());
        assertFalse(Color.WHITE == shadowOf(canvas).getDrawnArc(0).paint.getColor());
    }

    @Test
    public void aClosedScreenStopsListeningForTheScreen() {
        Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);
        // Counts the screen-off receivers first. Opening the statistics screen must add one, and
        // destroying it must remove it again.
        int before = shadowOf(main.getApplication()).getReceiversForIntent(screenOff).size();
        ActivityController<StatisticActivity> stats = Robolectric.buildActivity(StatisticActivity.class).setup();
        assertEquals(before + 1, shadowOf(main.getApplication()).getReceiversForIntent(screenOff).size());
        stats.pause().stop().destroy();
        assertEquals(before, shadowOf(main.getApplication()).getReceiversForIntent(screenOff).size());
    }

    @Test
    public void screenOffEndsTheSessionOnceAndScreenOnStartsOneOnlyWithTheAppInFront() throws Exception {
        // Session times come from System.currentTimeMillis, which the looper's clock does not move.
        assertTrue(SessionChecker.isSessionActive());
        // Lets the running session last at least 200 ms of wall-clock time before the screen-off
        // ends it.
        Thread.sleep(200);
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idle(0);
        assertFalse(SessionChecker.isSessionActive());
        // The ended session is at least 200 ms long, so the longest recorded session is too.
        long longest = SessionChecker.getMaxSessionTime(main);
        assertTrue(longest >= 200);

        // A second screen-off with no session running records nothing more.
        Thread.sleep(100);
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idle(0);
        // The maximum is unchanged after the second screen-off, because no session was running to
        // add.
        assertEquals(longest, SessionChecker.getMaxSessionTime(main));

        // No task of the app in front: no session starts.
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestSupport.idle(0);
        assertFalse(SessionChecker.isSessionActive());

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(main, MainActivity.class);
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        // The fake task list puts MainActivity on top, which is the only case in which screen-on
        // must start a session.
        shadowOf(am).setTasks(Collections.singletonList(task));
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestSupport.idle(0);
        assertTrue(SessionChecker.isSessionActive());
        // The new session began just now, so it is well under 200 ms.
        assertTrue(SessionChecker.getCurrentSessionTime() < 200);
    }

    @Test
    public void weeklyTimeAfterTheSessionEndedIsTheStoredTotal() throws Exception {
        Thread.sleep(100);
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idle(0);
        // After screen-off ends a session of at least 100 ms, the weekly total includes it.
        long week = SessionChecker.getSpendThisWeekTime(main);
        assertTrue(week >= 100);
        Thread.sleep(200);
        // With no session running, 200 ms more of wall-clock time must not change the stored
        // weekly total.
        assertEquals(week, SessionChecker.getSpendThisWeekTime(main));
    }
}
