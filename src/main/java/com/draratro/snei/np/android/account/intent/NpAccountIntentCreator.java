/*
 * Static helper with no instances; it builds a view intent for the store page of the account
 * service package.
 */
package com.draratro.snei.np.android.account.intent;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents around the account service APK.
 */
public final class NpAccountIntentCreator {

    private NpAccountIntentCreator() {
    }

    /**
     * @return an intent that opens the account service APK's page in Google Play, to install or
     *         update it
     */
    public static Intent createIntentForGooglePlay() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.draratro.snei.np.android.account"));
        // The new-task flag lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
