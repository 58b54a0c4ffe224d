package com.draratro.snei.vu.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;

import com.draratro.snei.vu.common.dialog.SolsDialogFragment;
import com.draratro.snei.vu.storeclient.activity.StoreClientHomeActivity;
import com.draratro.snei.vu.tracker.GASessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of non-modal dialog control.<br>
 */
public abstract class SolsBaseActivity extends Activity implements SolsDialogFragment.IListener{

    /**
     * Tag name of the dialog fragment.
     */
    private static final String DIALOG_FRAGMENT_TAG_NAME = "DIALOG_FRAGMENT_TAG_NAME";

    /**
     * Stores the IDs of showing dialogs.
     */
    private static final String SAVED_DIALOG_IDS_KEY = "SAVED_DIALOG_IDS_KEY";

    /**
     * The list of showing dialogs.
     */
    private SparseArray<DialogFragment> mManagedDialogs = null;

    /**
     * Temporary storage of not showing dialogs.
     */
    private SparseArray<DialogFragment> mIgnoredDialogs = new SparseArray<DialogFragment>();

    /**
     * Temporary storage of closing dialogs.
     */
    private List<DialogFragment> mPendingCloseDialogs = null;

    /**
     * Flag of indication that the Activity is active or not.
     */
    private boolean mIsActiveFlag = false;

    /**
     * Whether the window is attached to the WindowManager or not.
     */
    private boolean mIsWindowAttached = false;

    /**
     * Marks the window as usable for dialogs. Only onDetachedFromWindow clears it again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mIsWindowAttached = true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        // close the dialogs that the device showed before rotating.
        if (savedInstanceState != null) {
            // mManagedDialogs is not restored, so fragments the FragmentManager recreates under
            // the same tag would not be tracked. They are looked up by that tag and dismissed.
            int[] ids = savedInstanceState.getIntArray(SAVED_DIALOG_IDS_KEY);
            if (ids != null) {
                for (int i = 0; i < ids.length; i++) {

                    // re-find and close the before rotating dialFragment.
                    DialogFragment df = (DialogFragment) getFragmentManager()
                            .findFragmentByTag(DIALOG_FRAGMENT_TAG_NAME + ids[i]);
                    if (df != null) {
                        df.dismiss();
                    }
                }
            }
        }
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // backup IDs of showing dialogs at the rotating timing..
        if (mManagedDialogs != null && mManagedDialogs.size() > 0) {
            // Only the IDs are saved. The key is written only when at least one dialog is tracked,
            // so on restore getIntArray may return null.
            int[] ids = new int[mManagedDialogs.size()];
            for (int i = 0; i < mManagedDialogs.size(); i++) {
                ids[i] = mManagedDialogs.keyAt(i);
            }
            outState.putIntArray(SAVED_DIALOG_IDS_KEY, ids);
        }
    }

    @Override
    protected void onResume() {
        // Set before the pending work below, so showIgnoredDialogs shows each dialog at once
        // instead of queuing it again.
        mIsActiveFlag = true;
        super.onResume();

        // Process for showing/hide dialog delayed while backgrounding
        closePendingDialogs();
        // Dialogs are closed first and queued dialogs shown second, each list being emptied once
        // processed.
        showIgnoredDialogs();
    }

    @Override
    protected void onPause() {
        // While paused, showDialogIfPossible queues requests in mIgnoredDialogs and closeDialog
        // defers its dismissals.
        mIsActiveFlag = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // clear the dialog list
        mIgnoredDialogs.clear();
        if (mManagedDialogs != null) {
            mManagedDialogs.clear();
            mManagedDialogs = null;
        }
    }

    /**
     * Get activity state.
     * 
     * @return Activity is active or not.
     */
    public boolean isActive() {
        return mIsActiveFlag;
    }

    /**
     * Show the non-modal dialog.
     * 
     * @param dialogId The id of the dialog.
     */
    public void showDialogIfPossible(int dialogId) {
        showDialogIfPossible(dialogId, (Bundle)null);
    }

    /**
     * Show the non-modal dialog.
     * 
     * @param dialogId The id of the dialog.
     * @param args The argument to pass to new dialog fragment.
     */
    public void showDialogIfPossible(int dialogId, Bundle args) {
        SolsDialogFragment dialog = SolsDialogFragment.newInstance(dialogId, args);
        showDialogIfPossible(dialogId, dialog);
    }

    /**
     * Show the non-modal dialog.
     * 
     * @param dialogId The id of the dialog.
     * @param fragment The instance of the dialogFragment.
     */
    public void showDialogIfPossible(int dialogId, DialogFragment fragment) {

        // Requests made after the window detached are dropped. While inactive, a second request
        // with the same ID replaces the queued fragment. While active, an already tracked fragment
        // for the ID is reused and the passed one is ignored.
        if (canShowDialog()) {
            if (!isActive()) {
                // in case of this activity is inactive, store dialog and show
                // later.
                mIgnoredDialogs.put(dialogId, fragment);

            } else {
                // in case of this activity is active, show dialog immediately.
                if (mManagedDialogs == null) {
                    mManagedDialogs = new SparseArray<DialogFragment>();
                }
                // search whether the dialog to collect the mManagedDialogs.
                DialogFragment df = mManagedDialogs.get(dialogId);
                if (df == null) {
                    // when dialog was only constructed.
                    df = fragment;
                    mManagedDialogs.put(dialogId, df);
                }
                if (df.isAdded() == false) {
                    // The tag is the prefix plus the ID, the same tag onPostCreate uses to find
                    // restored fragments.
                    df.show(getFragmentManager(), DIALOG_FRAGMENT_TAG_NAME
                            + dialogId);
                    // Runs the show now so isAdded() is already true for a repeated request with
                    // the same ID, and the dialog is not added twice.
                    getFragmentManager().executePendingTransactions();
                }
            }
        }
    }

    /***********************************************************************
     * implementation of IListener.
     ***********************************************************************/
    /*
     *  (non-Javadoc)
     * @see com.draratro.snei.vu.common.dialog.SolsDialogFragment.IListener#onCreateDialogFragment(int, android
     * .os.Bundle, com.draratro.snei.vu.common.dialog.SolsDialogFragment)
     */
    @Override
    public Dialog onCreateDialogFragment(int dialogId, Bundle args, SolsDialogFragment target) {
        return null;
    }

    /**
     * Called on Dialog(inherits from non-modal) was dismissed.
     * 
     * @param dialogId The id of the dialog.
     * @param dialog The instance of the dialog.
     */
    @Override
    public void onDismiss(int dialogId, DialogInterface dialog) {
        // Stops tracking the dialog. This does nothing for IDs that were never shown.
        if (mManagedDialogs != null) {
            mManagedDialogs.remove(dialogId);
        }
    }

    /**
     * Process for a selected item on options menu.
     * 
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to proceed,
     *         true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        if (item.getItemId() == android.R.id.home) {
            // Application icon was selected(go to home)
            Intent intentHome = new Intent(this, StoreClientHomeActivity.class);
            // If the home activity is already in the task, the activities above it are finished
            // instead of a new copy being stacked.
            intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentHome);
            GASessionManager.getInstance().trackEvent("Option menu selected", "go home");
            ret = true;
        } else {
            // other cases, pass to base class for processing
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }


    /**
     * Close Dialog.
     * 
     * @param id The id of the dialog.
     */
    public void closeDialog(int id) {
        // Clear from temporary dialog list
        mIgnoredDialogs.remove(id);

        // When active, the dialog is dismissed now. When inactive with the window attached, it is
        // dismissed on resume. With the window detached it is only untracked. In every case the
        // entry is removed.
        if (mManagedDialogs != null) {
            // find in the dialog list
            DialogFragment df = mManagedDialogs.get(id);
            if (df != null) {
                if (isActive()) {
                    // Exe close process with FragmentManager
                    df.dismiss();
                    getFragmentManager().executePendingTransactions();
                } else if (canShowDialog()) {
                    // Not resumed yet, take care of closing later, when resume
                    if (mPendingCloseDialogs == null) {
                        mPendingCloseDialogs = new ArrayList<DialogFragment>();
                    }
                    mPendingCloseDialogs.add(df);
                }
                mManagedDialogs.remove(id);
            }
        }
    }

    /**
     * Returns whether the dialog can be shown.
     * 
     * @return whether the dialog can be shown.
     * @see android.view.WindowManager.LayoutParams#TYPE_BASE_APPLICATION
     * @see android.view.View#isAttachedToWindow()
     */
    protected boolean canShowDialog() { 
        // Once false, this stays false for the rest of this activity.
        return mIsWindowAttached;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsWindowAttached = false;
    }
 
    /**
     * Show all ignored dialogs.
     */
    protected void showIgnoredDialogs() {
        // Shown dialogs are added to mManagedDialogs, and the queue is cleared afterwards so each
        // one is shown once.
        for (int i = 0; i < mIgnoredDialogs.size(); i++) {
            int dialogId = mIgnoredDialogs.keyAt(i);
            DialogFragment df = mIgnoredDialogs.get(dialogId);
            if (df != null) {
                showDialogIfPossible(dialogId, df);
            }
        }
        mIgnoredDialogs.clear();
    }

    /**
     * Close Dialogs within temporary closing dialog list.
     */
    protected void closePendingDialogs() {
        if (mPendingCloseDialogs != null) {
            for (int i = 0; i < mPendingCloseDialogs.size(); i++) {
                mPendingCloseDialogs.get(i).dismiss();
            }
            mPendingCloseDialogs.clear();
            mPendingCloseDialogs = null;
            // Applies the queued dismissals right away.
            getFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Close all dialogs.
     */
    protected void closeAllDialogs() {
        mIgnoredDialogs.clear();

        if (mManagedDialogs != null) {
            // closeDialog() removes the entry, so walk from the end
            for (int i = mManagedDialogs.size() - 1; i >= 0; i--) {
                closeDialog(mManagedDialogs.keyAt(i));
            }
            // Set to null so the next shown dialog creates a fresh array.
            mManagedDialogs.clear();
            mManagedDialogs = null;
        }
    }

}
