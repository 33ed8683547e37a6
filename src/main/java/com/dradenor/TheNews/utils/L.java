/*
 * Static logger that wraps android.util.Log. Every public method goes through shouldLog, which
 * only checks the debug flag, and then through one of two private log methods that print with the
 * given priority. In debug mode (the default while _debug is null) the tag is built from the
 * caller's stack frame, so each line reads Class.method():line; otherwise it is _tag or "TheNews".
 * Formatting and Throwable handling happen only after the flag check, so work is skipped when
 * logging is off.
 */
package com.dradenor.TheNews.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * <p>
 * Static debug log interface, used without constructing an instance.
 * </p>
 * <p>
 * Adds more methods such as wtf, and a way to set the TAG.
 * </p>
 * <p>
 * formatting eg.:
 * YourClassName.yourFunctionName():3: yourDebugMsg
 * - any logging from LogCat shows where the debug msg came from
 * </p>
 */

public class L {

    /**
     * These values equal android.util.Log's priority constants, so they can go straight to
     * Log.println.
     */
    private static final int VERBOSE = 2;
    private static final int DEBUG = 3;
    private static final int INFO = 4;
    private static final int WARN = 5;
    private static final int ERROR = 6;
    private static final int ASSERT = 7;

    private static final int DISABLE = 1024;
    private static int _logLevel;

    private static final String TAG = "TheNews";
    private static String _tag;
    private static Boolean _debug;

    public static void v(Object msg) {
        if (shouldLog(VERBOSE)) {
            log(VERBOSE, msg);
        }
    }

    public static void v(String msgFormat, Object... args) {
        if (shouldLog(VERBOSE)) {
            log(VERBOSE, msgFormat, args);
        }
    }

    public static void d(Object msg) {
        if (shouldLog(DEBUG)) {
            log(DEBUG, msg);
        }
    }

    public static void d(String msgFormat, Object... args) {
        if (shouldLog(DEBUG)) {
            log(DEBUG, msgFormat, args);
        }
    }

    public static void i(Object msg) {
        if (shouldLog(INFO)) {
            log(INFO, msg);
        }
    }

    public static void i(String msgFormat, Object... args) {
        if (shouldLog(INFO)) {
            log(INFO, msgFormat, args);
        }
    }

    public static void w(Object msg) {
        if (shouldLog(WARN)) {
            log(WARN, msg);
        }
    }

    public static void w(String msgFormat, Object... args) {
        if (shouldLog(WARN)) {
            log(WARN, msgFormat, args);
        }
    }

    public static void e(Object msg) {
        if (shouldLog(ERROR)) {
            log(ERROR, msg);
        }
    }

    public static void e(String msgFormat, Object... args) {
        if (shouldLog(ERROR)) {
            log(ERROR, msgFormat, args);
        }
    }

    public static void wtf(Object msg) {
        if (shouldLog(ASSERT)) {
            log(ASSERT, msg);
        }
    }

    public static void wtf(String msgFormat, Object... args) {
        if (shouldLog(ASSERT)) {
            log(ASSERT, msgFormat, args);
        }
    }

    public static void wtf() {
        if (shouldLog(ASSERT)) {
            log(ASSERT, "WTF");
        }
    }

    /**
     * The priority argument is ignored, so every level is logged exactly when isDebug is true.
     */
    private static boolean shouldLog(int priority) {
        return isDebug();
    }

    /**
     * A Throwable is logged with its full stack trace. Other objects go through String.valueOf, so
     * null prints as "null", and text that Strings.isEmpty treats as empty prints as two quote
     * marks, so the line still shows up.
     */
    private static void log(int priority, Object msg) {
        String stringMsg;
        if (msg instanceof Throwable) {
            StringWriter sw = new StringWriter();
            ((Throwable) msg).printStackTrace(new PrintWriter(sw));
            stringMsg = sw.toString();
        } else {
            stringMsg = String.valueOf(msg);
            if (Strings.isEmpty(stringMsg)) {
                stringMsg = "\"\"";
            }
        }

        Log.println(priority, getTag(isDebug()), stringMsg);
    }

    /**
     * A format mismatch such as a missing argument is not thrown to the caller; the exception is
     * logged through e(e) instead.
     */
    private static void log(int priority, String msgFormat, Object... args) {
        try {
            String msg = String.format(msgFormat, args);
            Log.println(priority, getTag(isDebug()), msg);
        } catch (Exception e) {
            e(e);
        }
    }

    private static boolean isDebug() {
        // An unset flag counts as debug on.
        return _debug != null ? _debug : true;
    }

    private static String getTag(boolean debug) {
        String s;
        if (debug) {
            // Index 5 is the caller of the public logging method
            StackTraceElement caller = Thread.currentThread().getStackTrace()[5];
            String c = caller.getClassName();
            // "com.dradenor.TheNews.Foo" becomes "Foo". A name with no dot gives lastIndexOf -1,
            // so the whole name is kept. Nested classes keep the '$' part.
            String className = c.substring(c.lastIndexOf(".") + 1, c.length());
            // 5 is only the starting capacity; the builder grows as needed.
            StringBuilder sb = new StringBuilder(5);
            sb.append(className);
            sb.append(".");
            sb.append(caller.getMethodName());
            sb.append("()");
            sb.append(":");
            sb.append(caller.getLineNumber());
            s = sb.toString();
        } else {
            // Outside debug mode, a set _tag overrides the fixed "TheNews" tag.
            s = _tag != null ? _tag : TAG;
        }
        return s;
    }

    /**
     * Protected so L is not created directly, since all of its members are static.
     */
    protected L() {
    }
}
