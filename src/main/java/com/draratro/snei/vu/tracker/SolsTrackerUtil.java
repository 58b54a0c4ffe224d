/*
 * Static helpers that report user settings and the launching app through the shared
 * GASessionManager. Each settings reporter sends its event at most once per process, guarded by a
 * static flag. trackRecentPageView() asks the activity manager which package launched the activity
 * and reports that package name as a page view, unless it is this app's own package.
 */
package com.draratro.snei.vu.tracker;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.os.RemoteException;
import android.text.TextUtils;

import com.draratro.snei.vu.common.SolsLog;

public class SolsTrackerUtil {
    /**
     * Each flag is set after the first report and never cleared here, so it lasts for the life of
     * the process.
     */
    private static boolean sHasReadingDirectionReported = false;
    private static boolean sHasPreviewAutoReported = false;

    /**
     * Only the first call sends an event. Later calls are ignored even if the direction has
     * changed.
     */
    public static void trackBidiSetting(boolean isRTL) {
        if (!sHasReadingDirectionReported) {
            String action = isRTL ? "Right to left" : "Left to right";
            GASessionManager.getInstance().trackEvent("Check reading direction", action);
            sHasReadingDirectionReported = true;
        }
    }

    public static void trackStartPreviewAutomaticallySetting(boolean isON) {
        if (!sHasPreviewAutoReported) {
            String action = isON ? "on" : "off";
            GASessionManager.getInstance().trackEvent("Start trailer automatically setting", action);
            sHasPreviewAutoReported = true;
        }
    }

    /**
     * The launching package name becomes the page name and receives an orientation suffix. Nothing
     * is sent when the package is unknown or is this app itself.
     */
    public static void trackRecentPageView(Activity activity) {
        String pageName = getRecentPackage(activity);
        if (pageName != null && !pageName.equals(activity.getPackageName())) {
            GASessionManager.getInstance().trackPageView(pageName, activity);
        }
    }

    private static String getRecentPackage(Activity activity) {
        String pkgName = null;
        try {
            // ActivityManagerNative is an internal platform API. NoSuchMethodError is caught for
            // platforms that lack getLaunchedFromPackage().
            pkgName = ActivityManagerNative
                    .getDefault()
                    .getLaunchedFromPackage(
                            activity.getActivityToken());
        } catch (NoSuchMethodError e) {
            SolsLog.d("getLaunchedFromPackage() method does not exist in this platform.");
        } catch (RemoteException e) {
            SolsLog.d("RemoteException happened.");
        }
        // Null and empty results are both turned into null, so callers check only for null.
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = null;
            SolsLog.d("package is not found");
        }
        return pkgName;
    }
}
