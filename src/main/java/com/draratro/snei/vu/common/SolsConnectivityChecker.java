/*
 * Answers questions about the device's network through one stateless singleton. Every check asks
 * ConnectivityManager for the active network again at the moment of the call, so no result is
 * cached between calls. The Wi-Fi check takes its type test from ConnectionHandler. The wideband
 * check reads the type straight from NetworkInfo. The mobile-data check looks only at the
 * telephony feature and ignores the current network.
 */
package com.draratro.snei.vu.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells what network the device is on and what networks it has.
 */
public final class SolsConnectivityChecker {

    /**
     * The class has no fields, so one shared instance can serve every caller and every thread.
     */
    private static final SolsConnectivityChecker INSTANCE = new SolsConnectivityChecker();

    private SolsConnectivityChecker() {
    }

    public static SolsConnectivityChecker getInstance() {
        return INSTANCE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so every check
        // below then returns false instead of throwing.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** @return true when any network is connected. */
    public boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** @return true when the connected network is Wi-Fi. */
    public boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // The connected test comes first, so ConnectionHandler is consulted only while some
        // network is actually up.
        return info != null && info.isConnected()
                && ConnectionHandler.getConnectionType(context) == ConnectionHandler.TYPE_WIFI;
    }

    /** @return true when the connected network is a wideband one (Wi-Fi or Ethernet), not mobile data. */
    public boolean isWidebandActive(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Both Wi-Fi and Ethernet count here, so a docked device on cable reports true even though
        // isWifiConnected would return false.
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    /** @return true when the device has mobile data at all. */
    public boolean isMobileNetworkSupported(Context context) {
        // This reports hardware capability, not a live connection, so a phone with no SIM or with
        // data turned off still returns true.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
