/*
 * Runs the app headless from launch to a loaded Top Stories list and reports what it shows. Under
 * Robolectric the main looper is paused, so the test moves its clock by hand. It advances 3 s for
 * the splash's delayed start, then loops with real sleeps while background work, which runs in
 * real time, posts its results back. A private task field is read by reflection only to learn when
 * loading has finished. Rows are then printed from the laid-out list, and the window's decor view
 * is drawn into a bitmap and saved as a PNG.
 */
package com.dradenor.TheNews.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenor.TheNews.AppTestRunner;
import com.dradenor.TheNews.R;
import com.dradenor.TheNews.activities.MainActivity;
import com.dradenor.TheNews.activities.SplashActivity;
import com.dradenor.TheNews.npullToReferesh.PullToRefreshListView;
import com.dradenor.TheNews.objects.DiffBotObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIns;

/**
 * Starts the app as its host would (`mvn -q test -Pstart`): the stand-in servers on the sample pages
 * in stubs/pages, SplashActivity, after its 3 s the activity it starts, the Top Stories load; then
 * prints what the list shows and writes target/start.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandIns.start(new File("stubs/pages"), new File("stubs/instapaper-accounts.txt"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the next activity from work due after 3 s, and idling the looper that
        // far runs it. If it did not, getNextStartedActivity returns null and the next line
        // throws.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash started " + next.getComponent().getShortClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // batchLoadingRequest is private in MainActivity, so reflection is the way to read the
        // task's status.
        Field task = MainActivity.class.getDeclaredField("batchLoadingRequest");
        task.setAccessible(true);
        long deadline = System.currentTimeMillis() + 120_000;
        // Each pass idles 100 ms of looper time so posted results run, and sleeps 100 ms of real
        // time for the background thread. After 120 s of real time the loop stops without failing,
        // and the test goes on with whatever has loaded.
        while (((AsyncTask<?, ?, ?>) task.get(main)).getStatus() != AsyncTask.Status.FINISHED
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        // Lets the image loader's threads deliver the pictures, the header's last.
        ImageView header = (ImageView) main.findViewById(R.id.headlineFirstItem_iv_backgroundImage);
        deadline = System.currentTimeMillis() + 20_000;
        // The header picture is taken to arrive last, so a drawable on it means the pictures are
        // in; after 20 s the test goes on regardless.
        while (header.getDrawable() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }

        ListView list = ((PullToRefreshListView) main.findViewById(R.id.headlineView_ptrLv_headlinesListView))
                .getRefreshableView();
        View root = main.getWindow().getDecorView();
        // Only rows the ListView has laid out are its children, so rows beyond the screen are not
        // printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only the header row has the category text view; its tag may be unset, in which case
            // only the category is printed.
            if (row.findViewById(R.id.headlineFirstItem_tv_textCategory) != null) {
                DiffBotObject top = (DiffBotObject) row.getTag();
                System.out.println("Header: " + text(row, R.id.headlineFirstItem_tv_textCategory)
                        + (top == null ? "" : " - " + top.getTitle()));
            } else {
                printRow(row);
            }
        }

        // The decor view was laid out by setup, so its size is the window's; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getPath());
    }

    /**
     * Prints every headline text that is a direct child of this group, and descends into the
     * children only when there is none. A group holding its text at the top level is therefore not
     * searched deeper, and a view that is not a group prints nothing.
     */
    private static void printRow(View row) {
        if (row instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) row;
            boolean found = false;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getId() == R.id.headlineFeed_tv_headlineText) {
                    System.out.println("Row: " + ((TextView) child).getText());
                    found = true;
                }
            }
            if (!found) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    printRow(group.getChildAt(i));
                }
            }
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
