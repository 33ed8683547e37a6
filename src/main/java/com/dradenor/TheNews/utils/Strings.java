package com.dradenor.TheNews.utils;

/**
 * String helpers.
 */
public class Strings {

    /**
     * True for null and for a text of length 0.
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    protected Strings() {
    }
}
