/*
 * Tracks network reachability, battery level, charger state and call state, and tells a
 * DownloadAlertListener whether a download should auto-pause and why. The constructor takes a
 * snapshot of each condition. After that, NetworkStatus callbacks and received broadcasts update
 * the flags, and every path ends in one onAlert call. prepare() sends the first alert, checking
 * storage first, and destroy() releases the NetworkStatus.
 */
package com.draratro.snei.vu.vuplugin.coreservice.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.downloader.NetworkStatus.NetworkStatusListener;
import com.draratro.snei.vu.vuplugin.device.Storage;
import com.draratro.snei.vu.vuplugin.device.Storage.StorageType;
import com.draratro.snei.vu.vuplugin.device.StorageUtil;

public class DLAlertBroadcastReceiver extends BroadcastReceiver {

    public interface DownloadAlertListener {
        void onAlert(boolean alert, VUError reason);
    }

    private final DownloadAlertListener mListener;
    private final NetworkStatus mNetworkStatus;
    private final StorageUtil mStorageUtil;
    private final StorageType mStorageType;

    /**
     * Each flag is true when its condition allows downloading; checkAutoPause and getReason read
     * them together, so they must stay in step with the latest broadcast.
     */
    private boolean mIsNetworkConnected;
    private boolean mIsBatteryOK;
    private boolean mIsNotCalling;
    private boolean mIsChargerConnected;

    /**
     * Compared directly with the raw EXTRA_LEVEL value, so 15 or more counts as OK and 14 counts
     * as low.
     */
    private static int LOW_BATTERY_THRESHOLD = 15;

    public DLAlertBroadcastReceiver(Context context, DownloadAlertListener listener,
            StorageUtil storageUtil, StorageType storageType) {
        if (context == null || listener == null || storageUtil == null || storageType == null) {
            throw new IllegalArgumentException("Args cannot be null");
        }
        mListener = listener;
        mStorageUtil = storageUtil;
        mStorageType = storageType;

        mNetworkStatus = new NetworkStatus(context, new NetworkStatusListener() {
            @Override
            public void onUpdate() {
                // Unlike the constructor and checkIntent, this path treats the network as
                // connected only when getNetworkStatus reports SUCCESS.
                mIsNetworkConnected = VUError.SUCCESS.equals(mNetworkStatus.getNetworkStatus());
                mListener.onAlert(checkAutoPause(), getReason());
            }
        });
        mIsNetworkConnected = mNetworkStatus.isDownloadable();
        mIsBatteryOK = checkBatteryLevel(context);
        mIsChargerConnected = isChargerConnected(context);
        // Field initializers run before the constructor body, so mCallStateGetter is already set
        // here.
        mIsNotCalling = !mCallStateGetter.getCallState(context);
    }

    /**
     * Because the field holding this is package-private and not final, the call-state lookup can
     * be replaced.
     */
    interface CallStateGetter {
        boolean getCallState(Context context);
    }

    CallStateGetter mCallStateGetter = new CallStateGetter() {
        @Override
        public boolean getCallState(Context context) {
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            final int callState = manager.getCallState();
            // Both ringing and off-hook count as a call, so mIsNotCalling is true only when the
            // line is idle.
            return (callState != TelephonyManager.CALL_STATE_IDLE);
        }
    };

    /**
     * A null storage falls through to the normal check. Only a known storage that is not MOUNTED
     * reports ERROR_NO_STORAGE, and it does so with alert false.
     */
    public void prepare() {
        Storage storage = mStorageUtil.getStorage(mStorageType);
        if (storage != null && storage.getStorageState() != Storage.StorageState.MOUNTED) {
            mListener.onAlert(false, VUError.ERROR_NO_STORAGE);
        } else {
            mListener.onAlert(checkAutoPause(), getReason());
        }
    }

    private boolean checkBatteryLevel(Context context) {
        boolean batteryOK = false;
        // Passing a null receiver returns the sticky battery intent without registering anything.
        // If no intent comes back, the battery is treated as low.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));

        if (batteryIntent != null) {
            int levelPercent = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

            if (levelPercent >= LOW_BATTERY_THRESHOLD) {
                batteryOK = true;
            }
        }
        return batteryOK;
    }

    private boolean isChargerConnected(Context context) {
        boolean isCharging = false;
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int chargerStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // EXTRA_PLUGGED is 0 when running on battery, so any plug type counts as a charger.
            if (chargerStatus != 0) {
                isCharging = true;
            }
        }
        return isCharging;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        checkIntent(context, intent);
    }

    /**
     * Conditions that demand an immediate pause return early with their own reason. Every other
     * case falls through to the summary check at the end.
     */
    private void checkIntent(Context context, Intent intent) {
        final String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            mIsNetworkConnected = mNetworkStatus.isDownloadable();
            if (!mIsNetworkConnected) {
                // auto pause.
                mListener.onAlert(true, mNetworkStatus.getNetworkStatus());
                return;
            }
        } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
            mIsBatteryOK = false;
            /* If the charger is not connected, auto-pause it. */
            if (!mIsChargerConnected) {
                mListener.onAlert(true, VUError.PAUSED_LOW_BATTERY);
                return;
            }
        } else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
            mIsBatteryOK = true;
        } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            mIsChargerConnected = true;
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            mIsChargerConnected = false;
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            mIsNotCalling = !mCallStateGetter.getCallState(context);
            if (!mIsNotCalling) {
                mListener.onAlert(true, VUError.PAUSED_DURING_CALL);
                return;
            }
        } else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
                || Intent.ACTION_MEDIA_REMOVED.equals(action)
                || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                || Intent.ACTION_MEDIA_EJECT.equals(action)
                || Intent.ACTION_MEDIA_SHARED.equals(action)) {
            // Only a media event whose path maps to this receiver's storage type raises
            // ERROR_NO_STORAGE. Other media events fall through.
            if (!VUError.SUCCESS.equals(checkStorage(intent))) {
                mListener.onAlert(false, VUError.ERROR_NO_STORAGE);
                return;
            }
        }
        // With all three flags true, the charger state does not matter and SUCCESS is reported
        // without pausing.
        if (mIsNetworkConnected && mIsBatteryOK && mIsNotCalling) {
            mListener.onAlert(false, VUError.SUCCESS);
        } else {
            mListener.onAlert(checkAutoPause(), getReason());
        }
    }

    /**
     * Pauses when the network is down or a call is active, or when the battery is low and no
     * charger is connected. For example, a low battery with a charger, a network and no call gives
     * false.
     */
    private boolean checkAutoPause() {
        boolean shouldAutoPause = false;
        if (!(mIsNetworkConnected && mIsNotCalling)
                || (!mIsBatteryOK && !mIsChargerConnected)) {
            shouldAutoPause = true;
        }
        return shouldAutoPause;
    }

    /**
     * Reasons are ranked network, then battery, then call. So a lost network hides a low battery,
     * and a low battery hides a call.
     */
    private VUError getReason() {
        VUError status = VUError.SUCCESS;
        if (!mIsNetworkConnected) {
            status = mNetworkStatus.getNetworkStatus();
        } else if (!mIsBatteryOK && !mIsChargerConnected) {
            status = VUError.PAUSED_LOW_BATTERY;
        } else if (!mIsNotCalling) {
            status = VUError.PAUSED_DURING_CALL;
        }
        return status;
    }

    /**
     * An intent with no data maps to UNKNOWN. That still matches when mStorageType itself is
     * UNKNOWN.
     */
    private VUError checkStorage(Intent intent) {
        VUError status = VUError.SUCCESS;
        StorageType changedStorageType = StorageType.UNKNOWN;
        if (intent.getData() != null) {
            changedStorageType = mStorageUtil.getStorageType(intent.getData().getPath());
        }

        if (changedStorageType.equals(mStorageType)) {
            status = VUError.ERROR_NO_STORAGE;
        }
        return status;
    }

    public void destroy() {
        mNetworkStatus.destroy();
    }

    interface WifiConnectionGetter {
        boolean isConnected(Context context);

        boolean isSettings(Context context);
    }
}
