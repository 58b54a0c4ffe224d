/*
 * Lets the hosting activity build this fragment's dialog. newInstance stores the caller's bundle
 * under KEY_ARGS and keeps the id in a field. onSaveInstanceState and onCreate carry that id
 * across recreation. onCreateDialog and onDismiss both call back to the activity only when it
 * implements IListener. The cancel listener is a plain field that is never saved, so it must be
 * set again after the fragment is recreated.
 */
package com.draratro.snei.vu.common.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A dialog fragment whose dialog the hosting activity builds: onCreateDialog asks the activity's
 * {@link IListener} for the dialog of this fragment's id, and a dismissal is reported back to it.
 * The id and arguments survive the activity being recreated.
 */
public class SolsDialogFragment extends DialogFragment {

    /**
     * The id lives in the saved state, not in the arguments, so it is restored in onCreate rather
     * than read from getArguments().
     */
    private static final String KEY_DIALOG_ID = "SolsDialogFragment.dialogId";
    private static final String KEY_ARGS = "SolsDialogFragment.args";

    /** Implemented by the activities that host these dialogs. */
    public interface IListener {
        Dialog onCreateDialogFragment(int dialogId, Bundle args, SolsDialogFragment target);

        void onDismiss(int dialogId, DialogInterface dialog);
    }

    /**
     * Defaults to 0 until newInstance or setDialogId sets it, or until onCreate restores it.
     */
    private int mDialogId;
    /**
     * A null value means cancels are reported only through the base class.
     */
    private DialogInterface.OnCancelListener mOnCancelListener;

    public static SolsDialogFragment newInstance(int dialogId, Bundle args) {
        SolsDialogFragment fragment = new SolsDialogFragment();
        Bundle arguments = new Bundle();
        // The caller's bundle is nested inside the fragment's own arguments, so a null args
        // arrives in onCreateDialog as null again.
        arguments.putBundle(KEY_ARGS, args);
        fragment.setArguments(arguments);
        fragment.setDialogId(dialogId);
        return fragment;
    }

    public void setDialogId(int dialogId) {
        mDialogId = dialogId;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The current value is the fallback, so a saved state without the key leaves the id
            // unchanged.
            mDialogId = savedInstanceState.getInt(KEY_DIALOG_ID, mDialogId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_DIALOG_ID, mDialogId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads back the bundle that newInstance nested, or null when the fragment was built
        // without newInstance.
        Bundle args = getArguments() == null ? null : getArguments().getBundle(KEY_ARGS);
        Dialog dialog = null;
        if (getActivity() instanceof IListener) {
            dialog = ((IListener) getActivity()).onCreateDialogFragment(mDialogId, args, this);
        }
        // When the activity is not an IListener, or returns null, the base DialogFragment builds a
        // default dialog so that show() still has one to display.
        return dialog != null ? dialog : super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The id is passed with the dialog so that one activity can tell apart several dialogs it
        // hosts.
        if (getActivity() instanceof IListener) {
            ((IListener) getActivity()).onDismiss(mDialogId, dialog);
        }
    }
}
