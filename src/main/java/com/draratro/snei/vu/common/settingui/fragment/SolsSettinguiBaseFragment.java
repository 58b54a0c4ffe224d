package com.draratro.snei.vu.common.settingui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.draratro.snei.vu.common.SolsBaseActivity;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;

/**
 * Base Fragment class for support SolsDialogFragment callback.
 *
 */
public class SolsSettinguiBaseFragment extends Fragment {

    /**
     * This method is called when SolsDialogFragment calls.
     */
    public Dialog onCreateDialogFragment(
            int dialogId, Bundle data, SolsDialogFragment fragment) {
        return null;
    }

    /**
     * Show the dialog.
     *
     * @param dialogId ID of the dialog.
     */
    protected void showDialog(int dialogId) {
        // The host must be a SolsBaseActivity or the cast throws; a detached fragment does
        // nothing.
        SolsBaseActivity activity = (SolsBaseActivity) getActivity();
        if (activity != null) {
            activity.showDialogIfPossible(dialogId);
        }
    }

    /**
     * Close the dialog.
     *
     * @param dialogId ID of the dialog
     */
    protected void closeDialog(int dialogId) {
        // Same host rule as showDialog; a detached fragment does nothing.
        SolsBaseActivity activity = (SolsBaseActivity) getActivity();
        if (activity != null) {
            activity.closeDialog(dialogId);
        }
    }

    protected void finishActivityWithResult(int resultCode) {
        this.finishActivityWithResult(resultCode, null);
    }

    protected void finishActivityWithResult(int resultCode, Intent data) {
        Activity activity = getActivity();
        // Does nothing when detached or already finishing, so the first result set is kept.
        if (activity != null && !activity.isFinishing()) {
            activity.setResult(resultCode, data);
            activity.finish();
        }
    }
}
