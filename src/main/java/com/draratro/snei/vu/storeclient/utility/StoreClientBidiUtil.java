/*
 * Decides whether a layout should be mirrored for right-to-left text and records each result with
 * SolsTrackerUtil.
 */
package com.draratro.snei.vu.storeclient.utility;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

import com.draratro.snei.vu.tracker.SolsTrackerUtil;
import com.sonyericsson.bidi.BidiUtils;

public class StoreClientBidiUtil {

    public static boolean isMirror(Context context, View view) {
        boolean res = false;

        // Below API 17 it asks BidiUtils about the view. From API 17 on, it reads the RTL
        // layout-direction bit of the context's configuration, and the view is not used.
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 > Build.VERSION.SDK_INT) {
            res = BidiUtils.shouldMirror(view);
        } else {
            if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LAYOUTDIR_RTL) != 0) {
                res = true;
            }
        }

        SolsTrackerUtil.trackBidiSetting(res);

        return res;
    }
}
