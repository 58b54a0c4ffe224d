/*
 * Reports whether the app runs as the owner user: true unless the platform supports multiple users
 * and UserManager gives a user handle other than 0.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.content.Context;
import android.os.UserManager;

import com.draratro.snei.vu.vuplugin.Logger;

/**
 * UserManagerを廻ってAPIのラッパクラス
 */
class UserManagerWrapper {

    private UserManagerWrapper() {
    }

    /**
     *
     * @param context
     * @return true:OwnerUser, false: not Owner User
     */
    static boolean isOwner(Context context) {
        // Starting at true means a null UserManager or a NoClassDefFoundError also reports the
        // owner.
        boolean ret = true;

        try {
            if (UserManager.supportsMultipleUsers()) {
                UserManager userMgr = (UserManager) context.getSystemService(Context.USER_SERVICE);
                if (userMgr != null && userMgr.getUserHandle() != 0) {
                    ret = false;
                }
            }
        } catch (NoClassDefFoundError e) {
            Logger.e("Not class found : " + e.getMessage());
        }

        return ret;
    }
}
