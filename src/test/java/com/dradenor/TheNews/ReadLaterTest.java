/*
 * Tests the read-later action from the reader and from the browser, reaching each screen through
 * ReaderBrowserTest helpers. A click with no stored credentials opens a login dialog, which logIn
 * fills in and confirms. Each outcome is checked through the latest toast, the app's shared
 * preferences, and the URLs that TestSupport.standIns().instapaper records as added for each user.
 */
package com.dradenor.TheNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.dradenor.TheNews.activities.MainActivity;
import com.dradenor.TheNews.activities.WebViewActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Read later: Instapaper login (CheckInstapaperLogin) and adding the URL (TagToReadLater). */
@RunWith(AppTestRunner.class)
public class ReadLaterTest {

    /**
     * Runs work posted to the main thread, such as task results and toasts, before anything is
     * asserted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog loginDialog() {
        // The latest dialog must be showing and must hold the username field, which marks it as
        // the login dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.username) instanceof EditText);
        return dialog;
    }

    private static void logIn(AlertDialog dialog, String user, String password) {
        ((EditText) dialog.findViewById(R.id.username)).setText(user);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static SharedPreferences prefs(Activity a) {
        // The app's preference file; mode 0 is Context.MODE_PRIVATE.
        return a.getSharedPreferences("TheNewsPrefs", 0);
    }

    @Test
    public void readerLogsInThenAddsArticle() {
        MainActivity main = ReaderBrowserTest.mainOnReader();
        // No credentials are stored yet, so this click asks for a login.
        main.findViewById(R.id.readerView_read_later).performClick();
        logIn(loginDialog(), "reader", "secret");
        assertEquals(main.getString(R.string.successfully_logged_in_), ShadowToast.getTextOfLatestToast());
        assertEquals("reader", prefs(main).getString("instapaperUsername", ""));
        assertEquals("secret", prefs(main).getString("instapaperPassword", ""));

        // With credentials saved, the second click adds the current article without showing a
        // dialog.
        main.findViewById(R.id.readerView_read_later).performClick();
        idle();
        assertEquals(main.getString(R.string.this_url_has_been_successfully_added_to_this_instapaper_account_),
                ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.standIns().instapaper.added("reader").contains(main.getCurrentDiffBotObject().getUrl()));
    }

    @Test
    public void wrongPasswordShowsInvalidAndAsksAgain() {
        MainActivity main = ReaderBrowserTest.mainOnReader();
        main.findViewById(R.id.readerView_read_later).performClick();
        AlertDialog first = loginDialog();
        logIn(first, "reader", "wrong");
        assertEquals(main.getString(R.string.invalid_username_or_password_), ShadowToast.getTextOfLatestToast());
        // A failed login opens a new dialog that keeps the username, and no password is saved.
        AlertDialog again = loginDialog();
        assertNotSame(first, again);
        assertEquals("reader", ((EditText) again.findViewById(R.id.username)).getText().toString());
        assertEquals("", prefs(main).getString("instapaperPassword", ""));
    }

    @Test
    public void browserAddsPageShownAfterNavigation() {
        TestSupport.standIns();
        // This test builds its own activity, so it calls TestSupport.standIns() and makes tasks
        // run at once itself.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WebViewActivity web = ReaderBrowserTest.browser("http://news.example.com/first");
        // Stored credentials skip the login dialog.
        prefs(web).edit().putString("instapaperUsername", "reader").putString("instapaperPassword", "secret").commit();
        // The page reached by typing is the one that must be added, not the page first opened; the
        // typed address has no scheme, and http is expected to be added.
        ReaderBrowserTest.type(web, "news.example.com/second");
        web.findViewById(R.id.read_later).performClick();
        idle();
        List<String> added = TestSupport.standIns().instapaper.added("reader");
        // The newest addition comes last in the recorded list.
        assertEquals("http://news.example.com/second", added.get(added.size() - 1));
    }
}
