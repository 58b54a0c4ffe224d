package com.draratro.snei.vu.vuplugin.coreservice.downloader;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.config.DownloadRestriction;
import com.draratro.snei.vu.vuplugin.device.ConnectivityChecker;

/**
 * Checks the network status. Notifies the listener when the network status
 * changed for the commercial download restriction. Supports the following
 * check.
 *
 * <ul>
 *  <li> If the user uses commercial preference settings to turn off
 *  media downloading over mobile data, this class checks that the user is
 *  using Wi-Fi network. </li>
 *  <li> Checks that the device is connected.</li>
 * </ul>
 */
class NetworkStatus {

    /**
     * Listen network status update.
     */
    interface NetworkStatusListener {
        /**
         * Called on the main thread, through the observer's Handler, after the download
         * restriction setting changes.
         */
        public void onUpdate();
    }

    /**
     * Context of the application.
     */
    private final Context mContext;

    /**
     * Connectivity checker.
     */
    private final ConnectivityChecker mConnectivityChecker;

    /**
     * Notifies the listener when the network status changed.
     */
    private final ContentObserver mContentObserver;

    /**
     * Commercial preference settings.
     */
    private final DownloadRestriction mDownloadRestriction;

    /**
     * Listener to notify the network status changed.
     */
    private final NetworkStatusListener mNetworkStatusListener;

    /**
     * Whether commercial downloads are restricted to Wi-Fi network.
     */
    private volatile boolean mRestrictedToWiFi;

    /**
     * Creates a new {@link NetworkStatus} that checks the network status said
     * above. Creates {@link DownloadRestriction} with a ContentObserver that
     * notifies the listener.
     *
     * @param context
     *            The Context
     * @param listener
     *            The NetworkStatusListener to notify the network status
     *            changed.
     */
    NetworkStatus(final Context context, final NetworkStatusListener listener) {
        if (context == null || listener == null) {
            throw new IllegalArgumentException("arg must not be null!");
        }
        mContext = context;
        mNetworkStatusListener = listener;
        mConnectivityChecker = new ConnectivityChecker();
        // The observer must exist before DownloadRestriction, because it is passed to that
        // constructor. onChange reads mDownloadRestriction through the outer instance, which is
        // assigned just below.
        mContentObserver = new ContentObserver(new Handler(
                context.getMainLooper())) {

            @Override
            public void onChange(final boolean selfChange) {
                // Written on the main thread and read by getNetworkStatus from any caller thread,
                // hence the volatile field. It is refreshed before notifying, so the listener sees
                // the new value.
                mRestrictedToWiFi = NetworkStatus.this.mDownloadRestriction
                        .isCommercialRestrictedToWifi();
                mNetworkStatusListener.onUpdate();
            }
        };

        mDownloadRestriction = new DownloadRestriction(context,
                mContentObserver);
        // This is the initial value; afterwards it changes only through onChange.
        mRestrictedToWiFi = mDownloadRestriction
                .isCommercialRestrictedToWifi();
    }

    /**
     * Whether the network is ready.
     *
     * @return true if is ready, otherwise false.
     */
    public boolean isDownloadable() {
        return VUError.SUCCESS.equals(getNetworkStatus());
    }

    /**
     * Gets the network status.
     *
     * @return {@link VUError}
     *         {@link VUError#SUCCESS} There is no problem.
     *         {@link VUError#PAUSED_WIFI_DISCONNECT}
     *         The device is not connected to Wi-Fi network.
     *         {@link VUError#PAUSED_NETWORK_DISCONNECT}
     *         The device is not connected.
     */
    VUError getNetworkStatus() {
        // When restricted, Wi-Fi must be both enabled and connected, so mobile data alone yields
        // PAUSED_WIFI_DISCONNECT. Otherwise any connection is enough.
        return mRestrictedToWiFi
                ? (mConnectivityChecker.isWifiEnabled(mContext)
                && mConnectivityChecker.isWifiConnected(mContext)
                ? VUError.SUCCESS
                : VUError.PAUSED_WIFI_DISCONNECT)
                : (mConnectivityChecker.isConnected(mContext)
                ? VUError.SUCCESS
                : VUError.PAUSED_NETWORK_DISCONNECT);
    }

    /**
     * Unregisters a ContentObserver, stops checking the network status.
     */
    void destroy() {
        // After this, no further onUpdate calls come from setting changes, and mRestrictedToWiFi
        // keeps its last value.
        mDownloadRestriction.unregisterObserver(mContentObserver);
    }
}
