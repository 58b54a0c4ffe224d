/*
 * Wraps android.util.Log so that all store-client logging passes through one gate. The
 * one-argument overloads add the shared tag and forward to the tagged ones. Only the debug path
 * checks SolsConfig on every call, so logging can be switched on or off at run time.
 */
package com.draratro.snei.vu.common;

import android.util.Log;

import com.draratro.snei.vu.common.config.SolsConfig;

/**
 * Log of the store client. Debug lines are written only when SolsConfig enables logging; warnings
 * and errors always are. Lines without a tag go under "SOLS".
 */
public final class SolsLog {

    private static final String TAG = "SOLS";

    private SolsLog() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // The config is read on each call, not cached, so a change to logEnabled takes effect on
        // the very next line.
        if (SolsConfig.logEnabled()) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        // Warnings skip the config check, so they appear even when debug output is off.
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
