package com.galtetra.ads.app;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
