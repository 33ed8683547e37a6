/*
 * Tests sharing from the reader. Before each test, openArticle builds MainActivity with inline
 * AsyncTasks, registers three activities that accept ACTION_SEND text/plain, and opens list
 * position 1 in the reader. pressShare opens the share dialog and returns its list. choose expands
 * that list, clicks the named package and returns the intent started with request code 1002. The
 * tests check which apps show before and after the footer is pressed, the mail and twitter bodies
 * with a bit.ly link, the fallback to the full url when the shortener cannot be reached, and the
 * per-app counts stored in the "sharing" preferences.
 */
package com.dradenor.TheNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListView;

import com.dradenor.TheNews.activities.MainActivity;
import com.dradenor.TheNews.npullToReferesh.PullToRefreshListView;
import com.dradenor.TheNews.objects.Category;
import com.dradenor.TheNews.objects.DiffBotObject;
import com.dradenor.TheNews.views.CustomListSpinnerDialog;
import com.dradenor.TheNews.views.ShareDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Share: the reader's share button, the share dialog, the bit.ly link and the share statistics. */
@RunWith(AppTestRunner.class)
public class ShareTest {

    /**
     * Both fields are set by openArticle before every test; article is the one the reader shows.
     */
    private MainActivity main;
    private DiffBotObject article;

    @Before
    public void openArticle() throws Exception {
        TestSupport.standIns();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        // Each entry is package/activity. Every app gets an activity record and a SEND text/plain
        // filter with the default category, so the package manager resolves all three for a text
        // share.
        for (String app : new String[] {"com.example.mail/.Compose", "com.twitter.android/.Post", "com.example.notes/.Note"}) {
            ComponentName c = ComponentName.unflattenFromString(app);
            pm.addActivityIfNotPresent(c);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(c, filter);
        }
        ListView headlines = ((PullToRefreshListView) main.findViewById(R.id.headlineView_ptrLv_headlinesListView))
                .getRefreshableView();
        headlines.performItemClick(null, 1, 1);
        // Lets the posted switch to the reader page run before the current article is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        article = main.getCurrentDiffBotObject();
    }

    /**
     * The dialog first lists two apps and one footer. After the footer is pressed it lists all
     * three. Mail gets an HTML body with the title as subject and a bit.ly link. Twitter gets the
     * title, a space and that same short link. Each choice adds one to its own key.
     */
    @Test
    public void sharesShortLinkByMailAndTwitterAndCountsThem() {
        ListView list = pressShare();
        // getCount includes footer views, so subtracting them leaves 2 app rows before "more" is
        // pressed.
        assertEquals(2, list.getCount() - list.getFooterViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        ((CustomListSpinnerDialog) ShadowDialog.getLatestDialog()).footerView.performClick();
        // A count of 3 after the press means all three apps and no footer left, since a remaining
        // footer would make it 4.
        assertEquals(3, list.getCount());

        Intent mail = choose(list, "com.example.mail");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/html", mail.getType());
        assertEquals(article.getTitle(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Spanned html = (Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
        // The short link is read from the first URLSpan in the HTML body, and it is reused below
        // to check the twitter text.
        String shortLink = html.getSpans(0, html.length(), URLSpan.class)[0].getURL();
        assertTrue(shortLink, shortLink.matches("http://bit\\.ly/\\w+"));

        Intent twitter = choose(pressShare(), "com.twitter.android");
        assertEquals(article.getTitle() + " " + shortLink, twitter.getStringExtra(Intent.EXTRA_TEXT));

        Map<String, Integer> counts = new HashMap<String, Integer>();
        counts.put("mail", 1);
        counts.put("twitter", 1);
        // Exactly two keys with one each: preferences holding any other key or count fail the
        // check.
        assertEquals(counts, main.getSharedPreferences("sharing", 0).getAll());
    }

    /**
     * Points the static shortener address of both dialog classes at a host that cannot resolve,
     * then shares once through a directly built ShareDialog and once through the reader. Each
     * share must carry "title url". The finally block restores both statics so later tests keep
     * the real address.
     */
    @Test
    public void unreachableShortenerSharesOriginalLink() throws Exception {
        String shortener = CustomListSpinnerDialog.urlShortenURL;
        // The .invalid top-level domain is reserved and never resolves, so the shortening request
        // fails.
        CustomListSpinnerDialog.urlShortenURL = shortener.replace("api.bit.ly", "unreachable.invalid");
        ShareDialog.urlShortenURL = CustomListSpinnerDialog.urlShortenURL;
        try {
            // The dialog gets every text/plain SEND handler and a Category built from the
            // article's title and url, with 0 as its third argument.
            ListView list = (ListView) new ShareDialog(main, main.getPackageManager().queryIntentActivities(
                    new Intent(Intent.ACTION_SEND).setType("text/plain"), 0),
                    new Category(article.getTitle(), article.getUrl(), 0)).findViewById(R.id.list);
            for (int i = 0; i < list.getCount(); i++) {
                if (((ResolveInfo) list.getItemAtPosition(i)).activityInfo.packageName.equals("com.example.notes")) {
                    list.performItemClick(null, i, i);
                }
            }
            // Runs the work the click posted to the main looper before the started intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(article.getTitle() + " " + article.getUrl(),
                    shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

            Intent notes = choose(pressShare(), "com.example.notes");
            assertEquals(article.getTitle() + " " + article.getUrl(), notes.getStringExtra(Intent.EXTRA_TEXT));
            // Sharing to the notes app leaves the statistics preferences empty.
            assertTrue(main.getSharedPreferences("sharing", 0).getAll().isEmpty());
        } finally {
            CustomListSpinnerDialog.urlShortenURL = shortener;
            ShareDialog.urlShortenURL = shortener;
        }
    }

    /**
     * The list is taken from whichever dialog ShadowDialog saw shown last, which here is the one
     * the share button just opened.
     */
    private ListView pressShare() {
        main.findViewById(R.id.readerView_share).performClick();
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
    }

    /** Picks the app in the share list (showing all first) and returns the intent it started. */
    private Intent choose(ListView list, String packageName) {
        // A footer means some apps are hidden; pressing it first puts every app in the list before
        // the search.
        if (list.getFooterViewsCount() > 0) {
            ((CustomListSpinnerDialog) ShadowDialog.getLatestDialog()).footerView.performClick();
        }
        for (int i = 0; i < list.getCount(); i++) {
            if (((ResolveInfo) list.getItemAtPosition(i)).activityInfo.packageName.equals(packageName)) {
                list.performItemClick(null, i, i);
            }
        }
        // Lets the started intent be posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The share must be started for a result with request code 1002 and go to the chosen
        // package.
        assertEquals(1002, started.requestCode);
        assertEquals(packageName, started.intent.getComponent().getPackageName());
        return started.intent;
    }
}
