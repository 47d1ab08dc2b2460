package com.lanravik.imhere;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
