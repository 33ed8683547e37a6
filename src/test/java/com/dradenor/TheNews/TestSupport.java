package com.dradenor.TheNews;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;

import standin.StandIns;

/** Shared test set-up: the stand-in servers on the test pages and Instapaper accounts. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts (once per JVM) and returns the stand-in servers on src/test/resources/pages. */
    public static StandIns standIns() {
        try {
            return StandIns.start(new File("src/test/resources/pages"),
                    new File("src/test/resources/instapaper-accounts.txt"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper's tasks due within the next ms milliseconds of its clock. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
