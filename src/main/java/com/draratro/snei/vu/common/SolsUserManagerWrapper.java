package com.draratro.snei.vu.common;

import android.content.Context;
import android.os.UserManager;

import com.draratro.snei.vu.storeclient.application.StoreClientApplication;

public class SolsUserManagerWrapper {
    /**
     * Instances come from the application's factory rather than the constructor.
     */
    public static SolsUserManagerWrapper newInstance(StoreClientApplication app) {
        return app.getFactory().create(SolsUserManagerWrapper.class);
    }

    /**
     * Check if it is possible to support multiple users.
     * @return It returns true in case it supports multiple user.<br>
     * It return false in case it does not support multiple user.
     * It return false in case NoClassDefFoundError occurs on accessing the UserManager class.
     */
    public boolean isSupportMultipleUsers(Context context) {
        boolean result = false;
        // On platforms without UserManager, touching the class throws NoClassDefFoundError, so
        // this answers false there.
        try {
            UserManager um = (UserManager)context.getSystemService(Context.USER_SERVICE);
            if (um != null && UserManager.supportsMultipleUsers()) {
                result = true;
            }
        } catch (NoClassDefFoundError e) {
            SolsLog.e("SOLS", getClass().getSimpleName() + ": " + e.toString());
        }
        return result;
    }

    /**
     * Check if current user is owner or not.
     * @return It returns true in case current user is owner.<br>
     * It return false in case current user is not owner
     * It return true in case NoClassDefFoundError occurs on accessing the UserManager class.
     */
    public boolean isOwner(Context context) {
        // Defaults to true: without UserManager, or with a null service, the user is treated as
        // owner.
        boolean result = true;
        try {
            UserManager um = (UserManager)context.getSystemService(Context.USER_SERVICE);
            // User handle 0 is treated as the owner. Any other handle means not owner.
            if (um != null && um.getUserHandle() != 0) {
                result = false;
            }
        } catch (NoClassDefFoundError e) {
            SolsLog.e("SOLS", getClass().getSimpleName() + ": " + e.toString());
        }
        return result;
    }

}
