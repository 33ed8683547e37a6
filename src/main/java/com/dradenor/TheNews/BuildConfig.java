package com.dradenor.TheNews;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
