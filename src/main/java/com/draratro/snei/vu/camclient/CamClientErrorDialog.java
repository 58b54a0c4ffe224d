/*
 * Shows a one-button alert with a message and title, and reports its closing to a caller by dialog
 * id. The constructor creates a shared DialogListener and applies SetupParam to set the text,
 * icon, OK button and id. If a close listener is given, it keeps the listener and registers the
 * DialogListener as the cancel listener on the supplied SolsDialogFragment. Pressing OK and
 * cancelling both end in notifyClose, which passes the stored id to the OnCloseListener.
 */
package com.draratro.snei.vu.camclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;

/**
 * Error dialog for CamClient.
 * 
 */
class CamClientErrorDialog extends AlertDialog {

    private DialogListener mDialogListener;
    private OnCloseListener mListener;
    /**
     * Stays 0 when no SetupParam is given, so the close callback then reports id 0.
     */
    private int mDialogId;

    public CamClientErrorDialog(final Context aContext, final SetupParam aParam
                                , final OnCloseListener aListener
                                , final SolsDialogFragment aTarget) {
        super(aContext);
        // Created before setup because setup hands it to the OK button; creating it later would
        // attach a null click listener.
        mDialogListener = new DialogListener();
        if (null != aParam) {
            setup(aParam);
        }
        if (null != aListener) {
            // aTarget must be non-null whenever aListener is, because setupListener calls it
            // directly.
            setupListener(aListener, aTarget);
        }
    }

    /**
     * Setup parameter for dialog.
     *
     */
    public static final class SetupParam {
        public CharSequence message;
        public CharSequence title;
        public int id;

        public SetupParam(final CharSequence aMsg, final CharSequence aTitle, final int aId) {
            message = aMsg;
            title = aTitle;
            id = aId;
        }

    }

    /**
     * Set OnCloseListener which notify when dialog is closed.
     *
     */
    public interface OnCloseListener {
        public void onDialogClosed(int dialogId);
    }

    private void notifyClose() {
        if (null != mListener) {
            mListener.onDialogClosed(mDialogId);
        }
    }

    private void setup(final SetupParam aParam) {
        setMessage(aParam.message);
        setTitle(aParam.title);
        setIconAttribute(android.R.attr.alertDialogIcon);

        mDialogId = aParam.id;

        final CharSequence ok = getContext().getText(R.string.sols_strings_button_ok_txt);
        setButton(BUTTON_POSITIVE, ok, mDialogListener);
    }

    private void setupListener(final OnCloseListener aListener
            , final SolsDialogFragment aTarget) {
        mListener = aListener;
        // Cancellation is observed through the fragment, not through this dialog's own cancel
        // listener.
        aTarget.setOnCancelListener(mDialogListener);
    }

    private class DialogListener implements OnClickListener, OnCancelListener {
        @Override
        public void onClick(final DialogInterface aDialog, final int aWhich) {
            notifyClose();
        }

        @Override
        public void onCancel(final DialogInterface aDialog) {
            notifyClose();
        }
    }
}
