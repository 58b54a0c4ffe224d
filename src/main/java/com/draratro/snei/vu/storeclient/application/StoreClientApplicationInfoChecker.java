/*
 * Reports whether the app sits on internal storage by testing the external-storage flag of its
 * ApplicationInfo; instances come from the application's factory.
 */
package com.draratro.snei.vu.storeclient.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Tells where the application is installed.
 */
public class StoreClientApplicationInfoChecker {

    public static StoreClientApplicationInfoChecker newInstance(StoreClientApplication app) {
        return app.getFactory().create(StoreClientApplicationInfoChecker.class);
    }

    /** @return true unless the application has been moved to external storage. */
    public boolean isInstalledInternalStorage(Context context) {
        // Only the FLAG_EXTERNAL_STORAGE bit is tested; any other set flag bits are masked away.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0;
    }
}
