package com.draratro.snei.vu.storeclient.activity.operator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.dialog.SolsAlertDialogBuilder;
import com.draratro.snei.vu.common.dialog.SolsDialogCreator;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;

/**
 * Super class of the classes whose functionality is divided.
 */
public abstract class StoreClientOperator<T extends StoreClientOperator.IHandler> {

    /**
     * Base IDs run from 0 to 100 inclusive, giving 101 blocks of 100 request codes. The block
     * starts are 0, 100, ... 10000.
     */
    private static final int BASEID_MAX = 100;
    private static final int BASEID_OFFSET = 100;

    private final Context mContext;
    private final T mHandler;
    private final int mRequestCodeBaseId;

    /**
     * Set by release(); subclasses check it before showing their own dialogs.
     */
    protected boolean mIsReleased = false;

    /**
     * Construct the class.
     *
     * @param context - access context of the application
     * @param handler - handler receiving callbacks from this class
     */
    protected StoreClientOperator(final Context context, final T handler) {
        mContext = context;
        mHandler = handler;
        // The counter is static, so blocks are handed out across all operator subclasses. For
        // example, base ID 3 gives block start 300.
        mRequestCodeBaseId = sNextBaseId * BASEID_OFFSET;

        inclementNextBaseId();
    }

    /**
     * Close all dialogs.
     */
    public final void closeAllDialogs() {
        // Subclasses remove their own dialogs in onCloseAllDialogs.
        onCloseAllDialogs();
    }

    /**
     * Close all dialogs and release resources.
     * No dialog is shown after this call.
     */
    public final void release() {
        // Dialogs are closed and resources released before the flag is set. From then on,
        // showDialog shows nothing.
        closeAllDialogs();
        onRelease();
        mIsReleased = true;
    }

    /**
     * Operate.
     *
     * @return - true in every case
     */
    public abstract boolean operate();

    /**
     * Pass dialog fragment creation to subclass.
     *
     * @param dialogId ID of dialog fragment to be created
     * @param args setting if any
     * @param target target dialog fragment
     * @return new dialog
     */
    public Dialog onCreateDialogFragment(final int dialogId, final Bundle args, final SolsDialogFragment target) {
        // Returns null so that subclasses can claim the IDs they own and fall back here for the
        // rest.
        return null;
    }

    /**
     * Accept launched result of other activity of the same application.
     *
     * @param requestCode - request code
     * @param resultCode - result code
     * @param data - delivered data
     */
    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // False means this operator did not handle the result.
        return false;
    }

    /**
     * Return a handler from the helper class.
     *
     * @return - the handler
     */
    protected final T getHandler() {
        return mHandler;
    }

    /**
     * Return context from the helper class.
     *
     * @return - the context
     */
    protected final Context getContext() {
        return mContext;
    }

    /**
     * Close all dialogs without receiving any events.
     */
    protected void onCloseAllDialogs() {
        // Do nothing.
    }

    /**
     * Release all resources.
     */
    protected void onRelease() {
        // Do nothing.
    }

    /**
     * Delegate dialog display to the handler.
     */
    protected void showDialog(final int dialogId) {
        // No arguments are passed to the handler.
        showDialog(dialogId, null);
    }

    /**
     * Delegate dialog display to the handler.
     */
    protected void showDialog(final int dialogId, final Bundle args) {
        // Only showing is gated; removeDialog keeps working after release.
        if (!mIsReleased) {
            // Suppress showing any dialog after releasing resources.
            getHandler().doShowDialog(dialogId, args);
        }
    }

    /**
     * Delegate dialog removal to the handler.
     */
    protected void removeDialog(final int dialogId) {
        // No mIsReleased check, so closing dialogs during and after release still reaches the
        // handler.
        getHandler().doRemoveDialog(dialogId);
    }

    /**
     * Return alert dialog with an OK button.
     *
     * @param resourceIdOfTitle - resource ID of title
     * @param resourceIdOfMessage - resource ID of message
     * @param listener - dialog listener object of OK button
     * @param cancelListener - cancellation listener object
     * @param solsDialogFragment the dialog fragment to be created this dialog
     * @return dialog
     */
    protected AlertDialog createAlertDialog(final Integer resourceIdOfTitle,
                                            final Integer resourceIdOfMessage,
                                            final DialogInterface.OnClickListener listener,
                                            final DialogInterface.OnCancelListener cancelListener,
                                            final SolsDialogFragment solsDialogFragment)
    {
        // A null view means no custom content is added.
        final View view = null;

        return createAlertDialog(resourceIdOfTitle,
                                 resourceIdOfMessage,
                                 view,
                                 listener,
                                 cancelListener,
                                 solsDialogFragment);
    }

    /**
     * Return alert dialog with an OK button and an additional view.
     *
     * @param resourceIdOfTitle  - resource ID of title
     * @param resourceIdOfMessage  - resource ID of message
     * @param view - view added to dialog
     * @param listener - dialog listener object of OK button
     * @param cancelListener - cancellation listener object
     * @param solsDialogFragment the dialog fragment to be created this dialog
     * @return dialog
     */
    protected AlertDialog createAlertDialog(final Integer resourceIdOfTitle,
                                            final Integer resourceIdOfMessage,
                                            final View view,
                                            final DialogInterface.OnClickListener listener,
                                            final DialogInterface.OnCancelListener cancelListener,
                                            final SolsDialogFragment solsDialogFragment)
    {
        final SolsAlertDialogBuilder builder = createAlertDialogBuilder(resourceIdOfTitle,
                                                                        resourceIdOfMessage,
                                                                        view,
                                                                        solsDialogFragment);

        // A single OK button; the dialog has no negative button.
        builder.setPositiveButton(R.string.sols_strings_button_ok_txt, listener);

        // With a null cancel listener, the builder's default cancel behaviour is kept.
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }

        return builder.create();
    }

    /**
     * Return alert dialog with OK and cancel buttons.
     *
     * @param resourceIdOfTitle - resource ID of title
     * @param resourceIdOfMessage - resource ID of message
     * @param positiveListener - dialog listener object of OK button
     * @param negativeListener - dialog listener object of cancel button
     * @param cancelListener - cancellation listener object
     * @param solsDialogFragment the dialog fragment to be created this dialog
     * @return dialog
     */
    protected AlertDialog createAlertDialog(final Integer resourceIdOfTitle,
                                            final Integer resourceIdOfMessage,
                                            final DialogInterface.OnClickListener positiveListener,
                                            final DialogInterface.OnClickListener negativeListener,
                                            final DialogInterface.OnCancelListener cancelListener,
                                            final SolsDialogFragment solsDialogFragment)
    {
        final View view = null;

        return createAlertDialog(resourceIdOfTitle,
                                 resourceIdOfMessage,
                                 view,
                                 positiveListener,
                                 negativeListener,
                                 cancelListener,
                                 solsDialogFragment);
    }

    /**
     * Return alert dialog with positive and negative buttons and an additional view.
     *
     * @param resourceIdOfTitle  - resource ID of title
     * @param resourceIdOfMessage  - resource ID of message
     * @param resourceOfPositiveText - positive button resource id
     * @param resourceOfNegativeText - negative button resource id
     * @param view - view added to dialog
     * @param positiveListener - dialog listener object of OK button
     * @param negativeListener - dialog listener object of cancel button
     * @param cancelListener - cancellation listener object
     * @param solsDialogFragment the dialog fragment to be created this dialog
     * @return dialog
     */
    protected AlertDialog createAlertDialog(final Integer resourceIdOfTitle,
                                            final Integer resourceIdOfMessage,
                                            final Integer resourceOfPositiveText,
                                            final Integer resourceOfNegativeText,
                                            final View view,
                                            final DialogInterface.OnClickListener positiveListener,
                                            final DialogInterface.OnClickListener negativeListener,
                                            final DialogInterface.OnCancelListener cancelListener,
                                            final SolsDialogFragment solsDialogFragment)
    {
        final SolsAlertDialogBuilder builder = createAlertDialogBuilder(resourceIdOfTitle,
                                                                        resourceIdOfMessage,
                                                                        view,
                                                                        solsDialogFragment);

        builder.setPositiveButton(resourceOfPositiveText, positiveListener);
        builder.setNegativeButton(resourceOfNegativeText, negativeListener);

        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }

        return builder.create();
    }

    /**
     * Return alert dialog with OK and cancel buttons and an additional view.
     *
     * @param resourceIdOfTitle  - resource ID of title
     * @param resourceIdOfMessage  - resource ID of message
     * @param view - view added to dialog
     * @param positiveListener - dialog listener object of OK button
     * @param negativeListener - dialog listener object of cancel button
     * @param cancelListener - cancellation listener object
     * @param solsDialogFragment the dialog fragment to be created this dialog
     * @return dialog
     */
    protected AlertDialog createAlertDialog(final Integer resourceIdOfTitle,
                                            final Integer resourceIdOfMessage,
                                            final View view,
                                            final DialogInterface.OnClickListener positiveListener,
                                            final DialogInterface.OnClickListener negativeListener,
                                            final DialogInterface.OnCancelListener cancelListener,
                                            final SolsDialogFragment solsDialogFragment)
    {
        // The four-listener variants always label their buttons OK and Cancel.
        final Integer resourceOfOKButton = R.string.sols_strings_button_ok_txt;
        final Integer resourceOfCancelButton = R.string.sols_strings_button_cancel_txt;

        return createAlertDialog(resourceIdOfTitle,
                                 resourceIdOfMessage,
                                 resourceOfOKButton,
                                 resourceOfCancelButton,
                                 view,
                                 positiveListener,
                                 negativeListener,
                                 cancelListener,
                                 solsDialogFragment);
    }

    /**
     * Return a dialog builder.
     */
    private SolsAlertDialogBuilder createAlertDialogBuilder(final Integer resourceIdOfTitle,
                                                            final Integer resourceIdOfMessage,
                                                            final View view,
                                                            final SolsDialogFragment solsDialogFragment)
    {
        final SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(mContext, solsDialogFragment);

        // A null title or message is simply left out of the dialog.
        if (resourceIdOfTitle != null) {
            builder.setTitle(resourceIdOfTitle);
        }

        if (resourceIdOfMessage != null) {
            builder.setMessage(resourceIdOfMessage);
        }

        // The alert icon is set on every dialog built here.
        builder.setIconAttribute(android.R.attr.alertDialogIcon);

        if (view != null) {
            builder.setView(view);
        }

        return builder;
    }

    /**
     * Create dialog showing progress until completion of part of the processing.
     * The dialog fragment is made non-cancelable.
     *
     * @param resourceIdMessage - resource ID of the message
     * @return dialog
     */
    protected Dialog createProgressDialog(final int resourceIdMessage, final SolsDialogFragment solsDialogFragment) {
        ProgressDialog ret = SolsDialogCreator.createProgressDialog(this.getContext());

        ret.setMessage(getContext().getString(resourceIdMessage));

        // Cancelability is set on the fragment, which must be non-null, so back and outside taps
        // do not dismiss the progress dialog.
        solsDialogFragment.setCancelable(false);

        return ret;
    }

    /**
     * Generate a check box of checked state.
     *
     * @param defState check state
     * @param resTo msg resource of txt
     * @return check box to display as dialog
     */
    protected CheckBox createCheckBox(final boolean defState, final int resTo) {
        CheckBox ret = new CheckBox(getContext());

        ret.setChecked(defState);
        ret.setText(resTo);
        // setChecked fires only when the state actually changes, so setting the same value here
        // does not recurse.
        ret.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // This method is executed also at SetChecked.
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                buttonView.setChecked(isChecked);
            }
        });

        return ret;
    }

    /**
     * Display a short time popup.
     *
     * @param stringResourceId - resource ID of a message
     */
    protected void showShortToast(final int stringResourceId) {
        Toast.makeText(this.getContext(), stringResourceId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Display a long time popup.
     *
     * @param stringResourceId - resource ID of a message
     */
    protected void showLongToast(final int stringResourceId) {
        Toast.makeText(this.getContext(), stringResourceId, Toast.LENGTH_LONG).show();
    }

    /**
     * Give unique ID to a request code based on a template code from the operation.
     * This method is a safeguard against overlapping request code issues which can occur if more that one Operator is managing the OnActivityResult function.
     *
     * @param aBaseRequestCode request code of activity to be started.
     * @return request code to be fetched unique key
     */
    protected int getRequestCode(final int aBaseRequestCode) {
        // For example, base 300 and code 5 give 305. Base codes should stay within 0..99, or they
        // overlap the next operator's block.
        return (mRequestCodeBaseId + aBaseRequestCode);
    }

    /**
     * Return the original request code before being processed by getRequestCode().
     *
     * @param aBaseRequestCode request code from the request source
     * @return request code before being processed
     */
    protected int restoreRequestCode(final int aBaseRequestCode) {
        // The inverse of getRequestCode: 305 gives 5 again. A code from another block gives a
        // value outside 0..99, for example 405 - 300 = 105.
        return (aBaseRequestCode - mRequestCodeBaseId);
    }

    /**
     * The first operator created gets base 0 and request codes 0..99.
     */
    private static int sNextBaseId = 0;

    private static void inclementNextBaseId() {
        sNextBaseId++;

        // After base 100 the counter returns to 0, so the 102nd operator reuses the block of the
        // first.
        if (sNextBaseId > BASEID_MAX) {
            // Reset for avoiding overflow
            sNextBaseId = 0;
        }
    }

    /**
     * Interface for calling back from this class to the activity.
     */
    public interface IHandler {

        /**
         * Pass showDialog to the Android activity.
         */
        void doShowDialog(final int dialogId, final Bundle args);

        /**
         * Pass showDialog to the Android activity.
         */
        void doShowDialog(final int dialogId, final DialogFragment target);

        /**
         * Pass removeDialog to the Android activity.
         */
        void doRemoveDialog(final int dialogId);

        /**
         * Pass startActivity to the Android activity.
         */
        void doStartActivity(final Intent intent);

        /**
         * Pass startActivityForResult to the Android activity.
         */
        void doStartActivityForResult(final Intent intent, final int requestCode);

        /**
         * Pass finishActivity to the Android activity.
         */
        void doFinishActivity();
    }
}
