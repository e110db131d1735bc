package com.braravik.salesplus;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
