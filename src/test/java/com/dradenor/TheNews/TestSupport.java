package com.dradenor.TheNews;

import java.io.File;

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
}
