package com.calvirel.geniusveg;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
