/*
 * Caches debug settings, read once from VUSettingsWrapper, in a process-wide singleton and
 * normalizes them for callers. The first getInstanceSync call fixes the context and the values;
 * later calls return the same object and ignore their argument. It also builds a ContentObserver
 * that, whenever it is notified, kills the process named after the package plus the plugin suffix.
 */
package com.draratro.snei.vu.vuplugin.config;

import android.app.ActivityManager;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import java.util.List;
import java.util.Locale;

class DebugModeSettings {
    private final Context mContext;
    private final String mNpEnv;
    private final String mCountry;
    private final boolean mIgnoreGeoFilter;
    private final ContentObserver mObserver;
    private static DebugModeSettings sInstance = null;

    private static final String PROCESS_VUPLUGIN = ".vuplugin";

    private DebugModeSettings(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("The context cannot be null!");
        }

        mContext = context;

        mNpEnv = VUSettingsWrapper.getDebugNpEnv(context);
        mCountry = VUSettingsWrapper.getDebugCountry(context);
        mIgnoreGeoFilter = VUSettingsWrapper.getDebugIgnoreGeoFilter(context);

        // The handler uses the main looper, so onChange runs on the main thread. This class
        // creates the observer but does not register it itself.
        mObserver = new ContentObserver(new Handler(mContext.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                // Kill VUPlugin when an observed debug setting changes.
                killVUPluginProcess();
            }
        };
    }

    /*default*/
    static synchronized DebugModeSettings getInstanceSync(Context context) {
        if (sInstance == null) {
            sInstance = new DebugModeSettings(context);
        }
        return sInstance;
    }

    /*default*/String getNpEnv() {
        String npEnv = mNpEnv;
        // Example: " e1 np " is trimmed to "e1 np" and becomes "e1%20np". Values without a space
        // are returned unchanged.
        if (npEnv != null && npEnv.indexOf(" ") != -1) {
            // space(" ") is a part of ugly np-env.
            npEnv = npEnv.trim().replace(" ", "%20");
        }
        return npEnv;
    }

    /*default*/String getCountryCode() {
        String countryCode = mCountry;
        if (countryCode != null) {
            // Locale.US keeps the case mapping independent of the device locale, so "jp" becomes
            // "JP".
            countryCode = countryCode.toUpperCase(Locale.US);
        }
        return countryCode;
    }

    /*default*/boolean getIgnoreGeoFilterSetting() {
        return mIgnoreGeoFilter;
    }

    /*default*/ContentObserver getDebugObserver() {
        return mObserver;
    }

    private void killVUPluginProcess() {
        final ActivityManager am =
                (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
        // Every running process whose name matches exactly is killed. A null list from the system
        // means nothing is killed.
        String processName = mContext.getPackageName() + PROCESS_VUPLUGIN;
        if (appList != null) {
            for (ActivityManager.RunningAppProcessInfo appInfo : appList) {
                if (appInfo.processName.equals(processName)) {
                    android.os.Process.killProcess(appInfo.pid);
                }
            }
        }
    }
}
