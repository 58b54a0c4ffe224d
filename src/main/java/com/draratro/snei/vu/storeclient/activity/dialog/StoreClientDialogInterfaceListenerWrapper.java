package com.draratro.snei.vu.storeclient.activity.dialog;

import android.content.DialogInterface;

/**
 * Routes both click and cancel events of a dialog to a single handler.
 */
public abstract class StoreClientDialogInterfaceListenerWrapper implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {

        onHandle(dialog, false, which);
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        onHandle(dialog, true, 0);
    }

    /**
     * onCancel is true for a cancel, and then which is always 0. which is only meaningful when
     * onCancel is false.
     */
    public abstract void onHandle(DialogInterface dialog, boolean onCancel, int which);
}
