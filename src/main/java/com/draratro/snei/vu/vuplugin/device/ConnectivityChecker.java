/*
 * Answers connectivity questions for the plug-in. The general and Wi-Fi connection checks go to
 * the shared SolsConnectivityChecker singleton, and only the radio state is read directly from
 * WifiManager.
 */
package com.draratro.snei.vu.vuplugin.device;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.draratro.snei.vu.common.SolsConnectivityChecker;

/**
 * Tells whether the device is on a network, and whether Wi-Fi is on and connected.
 */
public class ConnectivityChecker {

    /** @return true when any network is connected. */
    public boolean isConnected(Context context) {
        return SolsConnectivityChecker.getInstance().isConnected(context);
    }

    /** @return true when the Wi-Fi radio is switched on (connected or not). */
    public boolean isWifiEnabled(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A device with no Wi-Fi service yields a null manager, which reads as disabled.
        return wm != null && wm.isWifiEnabled();
    }

    /** @return true when the connected network is Wi-Fi. */
    public boolean isWifiConnected(Context context) {
        return SolsConnectivityChecker.getInstance().isWifiConnected(context);
    }
}
