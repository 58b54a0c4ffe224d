package com.velnenor.android.media.marlindrmlicenseservice;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
