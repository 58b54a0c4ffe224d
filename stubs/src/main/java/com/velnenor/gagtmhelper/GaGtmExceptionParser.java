/*
 * Stand-in for the maker's analytics helper library: crash reporting, which stays off.
 */
package com.velnenor.gagtmhelper;

import android.content.Context;

public final class GaGtmExceptionParser {
    private GaGtmExceptionParser() {
    }

    public static void enableExceptionParsing(Context context) {
    }
}
