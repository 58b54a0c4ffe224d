/*
 * A static factory for dialogs that the screens share. Each dialog gets the same key listener that
 * SolsAlertDialogBuilder dialogs use, so keys are handled the same way across screens.
 */
package com.draratro.snei.vu.common.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Makes the dialogs that the screens share. The search key is swallowed, as in every dialog of
 * SolsAlertDialogBuilder.
 */
public final class SolsDialogCreator {

    private SolsDialogCreator() {
    }

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        // A new listener instance is created for each dialog, so no dialog shares listener state
        // with another.
        dialog.setOnKeyListener(new SolsAlertDialogBuilder.ExtOnKeyListener());
        return dialog;
    }
}
