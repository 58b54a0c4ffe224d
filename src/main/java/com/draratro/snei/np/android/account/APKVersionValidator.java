/*
 * Checks, before a request is sent, that the account service package is installed and that its
 * version code reaches the minimum the request needs, turning each failure into an
 * AccountManagerException with a reason code. verifyMinSupportedVersion asks the Android
 * PackageManager for the package info on every call and keeps no result between calls.
 */
package com.draratro.snei.np.android.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.draratro.snei.np.android.account.exception.AccountManagerException;

/**
 * Checks that the installed account service APK is new enough for a request.
 */
public class APKVersionValidator {

    private final Context mContext;

    public APKVersionValidator(Context context) {
        mContext = context;
    }

    /**
     * @param minSupportedVersion lowest version code of the account service APK that serves the
     *            request
     * @throws AccountManagerException -2013134844 if the APK is not installed, -2013200382 if it
     *             is older than minSupportedVersion
     */
    public void verifyMinSupportedVersion(int minSupportedVersion) throws AccountManagerException {
        // A missing context and a missing package manager throw the same reason code, before any
        // package lookup is tried.
        if (mContext == null) {
            throw new AccountManagerException(-2013134719);
        }

        final PackageManager pm = mContext.getPackageManager();
        if (pm == null) {
            throw new AccountManagerException(-2013134719);
        }

        PackageInfo info;
        try {
            info = pm.getPackageInfo("com.draratro.snei.np.android.account", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AccountManagerException(-2013134844);
        }
        // The comparison is strict: with minSupportedVersion 5, version code 5 passes and 4
        // throws.
        if (info.versionCode < minSupportedVersion) {
            throw new AccountManagerException(-2013200382);
        }
    }
}
