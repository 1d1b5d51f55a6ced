package com.dalvoto.fanxi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
