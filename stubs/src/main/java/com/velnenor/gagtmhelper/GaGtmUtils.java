/*
 * Stand-in for the maker's analytics helper library, which no registry serves: the called members
 * only. Analytics stay off (the user has not opted in), so nothing is pushed or sent.
 */
package com.velnenor.gagtmhelper;

import android.content.Context;

import com.google.android.gms.tagmanager.ContainerHolder;

import java.util.Map;

public final class GaGtmUtils {
    private static ContainerHolder containerHolder;

    private GaGtmUtils() {
    }

    public static ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    public static void setContainerHolder(ContainerHolder holder) {
        containerHolder = holder;
    }

    public static void readAndSetGaEnabled(Context context) {
    }

    public static boolean isSomcGaEnabled(Context context) {
        return false;
    }

    public static void pushInitDefaultsToDataLayer(Context context) {
    }

    public static void setContainerDefaults(Context context) {
    }

    public static void pushAppView(Context context, String screenName) {
    }

    public static void pushEvent(Context context, String category, String action, String label, long value) {
    }

    public static void pushToDataLayer(Context context, Map<String, Object> values) {
    }
}
