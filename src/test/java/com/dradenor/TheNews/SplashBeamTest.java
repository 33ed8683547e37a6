/*
 * Tests SplashActivity's daily cache clearing and delayed start of MainActivity, and
 * MainActivity's NFC Beam support. The splash test plants a stale cache file and checks that the
 * first splash deletes it and stores lastUpdateTime. It runs the main looper to 1 ms short of
 * three seconds and then past it, so that MainActivity starts with CLEAR_TOP and the splash
 * finishes. Twenty hours later a second splash must leave a new stale file and the stored time
 * alone. The beam tests check the push callback with no article open and with one, and that an
 * NDEF_DISCOVERED intent of the app's MIME type reaches MainActivity, which opens the browser on
 * the carried url.
 */
package com.dradenor.TheNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;

import com.dradenor.TheNews.activities.MainActivity;
import com.dradenor.TheNews.activities.SplashActivity;
import com.dradenor.TheNews.activities.WebViewActivity;
import com.dradenor.TheNews.objects.DiffBotObject;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(AppTestRunner.class)
public class SplashBeamTest {

    /**
     * URL and MIME are shared by the push and discovery tests, so the record one writes has the
     * form the other reads.
     */
    private static final String URL = "http://www.techmeme.com/story.html";
    private static final String MIME = "application/com.dradenor.thenews";

    @Test
    public void splashClearsTheCacheOnceADayAndOpensMainAfterThreeSeconds() throws Exception {
        File stale = staleCacheFile();
        // Taken before the build, so the three-second wait is measured from no later than the
        // splash's own start.
        long created = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(stale.exists());
        long cleared = splash.getPreferences(Context.MODE_PRIVATE).getLong("lastUpdateTime", 0);
        assertTrue(cleared > 0);

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // idleFor advances the paused looper's clock to created + 2999 ms, one millisecond short
        // of the delay, and nothing may have started yet.
        looper.idleFor(Duration.ofMillis(created + 2999 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        looper.idleFor(Duration.ofMillis(1));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(splash.isFinishing());

        // 20 hours is less than a day, so the second splash must skip clearing and keep the first
        // lastUpdateTime.
        ShadowSystemClock.advanceBy(Duration.ofHours(20));
        // createNewFile succeeds here only because the first splash deleted the earlier file.
        stale = staleCacheFile();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(stale.exists());
        assertEquals(cleared, again.getPreferences(Context.MODE_PRIVATE).getLong("lastUpdateTime", 0));
    }

    @Test
    public void beamPushesTheOpenArticlesUrlAndNothingWithoutOne() {
        TestSupport.standIns();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NfcAdapter.CreateNdefMessageCallback beam =
                shadowOf(NfcAdapter.getDefaultAdapter(main)).getNdefPushMessageCallback();
        // With no article open, the callback offers nothing to push.
        assertNull(beam.createNdefMessage(null));

        DiffBotObject article = new DiffBotObject();
        article.setUrl(URL);
        article.setTitle("Story");
        article.setText("Text");
        article.setDate("");
        // Makes the hand-built article current without a tap in the headline list.
        main.onHeadlineClick(article);
        NdefRecord[] records = beam.createNdefMessage(null).getRecords();
        assertEquals(1, records.length);
        assertEquals(MIME, records[0].toMimeType());
        // The payload is the url's bytes, read back with the default charset.
        assertEquals(URL, new String(records[0].getPayload()));
    }

    @Test
    public void ndefDiscoveredOpensTheBrowserOnTheUrlItCarries() {
        TestSupport.standIns();
        NdefMessage message = new NdefMessage(NdefRecord.createMime(MIME, URL.getBytes()));
        Intent nfc = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(MIME)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] { message });
        // Resolving through the package manager checks that the manifest filter routes this MIME
        // type to MainActivity.
        ResolveInfo receiver = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(nfc, 0);
        assertEquals(MainActivity.class.getName(), receiver.activityInfo.name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nfc).setup().get();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(URL, browser.getStringExtra("url"));
    }

    /**
     * Creates a cache file with a modification time far in the past. createNewFile fails if the
     * file already exists.
     */
    private static File staleCacheFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.cache");
        assertTrue(file.createNewFile());
        assertTrue(file.setLastModified(1000000L));
        return file;
    }
}
