/*
 * Stand-in for the device vendor's bidi library (a device API no registry serves): a view is
 * mirrored when its layout direction is right-to-left.
 */
package com.sonyericsson.bidi;

import android.view.View;

public final class BidiUtils {

    private BidiUtils() {
    }

    public static boolean shouldMirror(View view) {
        return view != null && view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
