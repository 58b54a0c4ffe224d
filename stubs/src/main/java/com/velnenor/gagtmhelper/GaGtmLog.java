/*
 * Stand-in for the maker's analytics helper library: its log switch.
 */
package com.velnenor.gagtmhelper;

public final class GaGtmLog {
    private GaGtmLog() {
    }

    public static void enable(boolean enabled) {
    }
}
