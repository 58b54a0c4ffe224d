/*
 * Builds a star-rating dialog whose OK button is enabled only while the rating is above zero, and
 * tells a caller-supplied listener how it was closed. OK, Cancel and cancelling each map to one
 * Reason, and the listener receives the AlertDialog itself so it can read the rating bar. Button
 * state is set when the dialog is shown and again on every rating change, because AlertDialog
 * buttons are only available once the dialog is shown.
 */
package com.draratro.snei.vu.storeclient.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.dialog.SolsAlertDialogBuilder;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;

/**
 * class to create Rating Dialog
 */
public class StoreClientRatingDialogCreator {

    public interface RatingDialogCloseListener {

        public enum Reason {
            PRESS_POSITIVE_KEY,
            PRESS_NEGATIVE_KEY,
            /**
             * Sent from the cancel listener, so any cancel of the dialog reports this value, not
             * only the back key.
             */
            PRESS_BACK_KEY;
        }

        public void notifyCloseDialog(AlertDialog dialog, Reason reason);
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private StoreClientRatingDialogCreator() {}

    public static AlertDialog createRatingDialog(String title, final RatingDialogCloseListener listener, Context context,
            SolsDialogFragment dialogFragment) {
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated view holds the rating bar; the same instance is searched again below to
        // attach the change listener.
        final View dialogView = inflater.inflate(R.layout.storeclient_fivestar_rate_dialog, null);

        final AlertDialog alertDialog = new SolsAlertDialogBuilder(context, dialogFragment)
        .setTitle(title)
        .setView(dialogView)
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.notifyCloseDialog((AlertDialog) dialog, RatingDialogCloseListener.Reason.PRESS_BACK_KEY);

            }
        })
        .setPositiveButton(R.string.sols_strings_button_ok_txt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                listener.notifyCloseDialog((AlertDialog) dialog, RatingDialogCloseListener.Reason.PRESS_POSITIVE_KEY);
            }
        })
        .setNegativeButton(R.string.sols_strings_button_cancel_txt, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton) {
                listener.notifyCloseDialog((AlertDialog) dialog, RatingDialogCloseListener.Reason.PRESS_NEGATIVE_KEY);
            }
        })
        .create();


        // A null or empty title is replaced with the default title resource after the dialog is
        // created.
        if(title == null || title.equals("")) {
            alertDialog.setTitle(R.string.sols_strings_default_video_title_txt);
        }

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog ratingDialog = (AlertDialog) dialog;
                final RatingBar rateBar = (RatingBar)ratingDialog.findViewById(R.id.fivestar_ratebar);
                // Sets the initial button state from the bar's starting rating; for example, a
                // rating of 0 opens the dialog with OK disabled.
                updateDialog(ratingDialog, rateBar.getRating());
            }
        });

        final RatingBar rateBar = (RatingBar)dialogView.findViewById(R.id.fivestar_ratebar);
        // Every rating change re-runs updateDialog on the captured alertDialog, keeping OK in step
        // with the bar.
        rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                    boolean fromUser) {
                updateDialog(alertDialog, rating);
            }
        });

        return alertDialog;
    }

    /**
     * Change button state of the Dialog
     */
    private static void updateDialog(AlertDialog dialog, float rating) {
        Button postiveBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Exact zero disables OK; any positive rating, such as 0.5, enables it.
        if(rating == 0) {
            postiveBtn.setEnabled(false);
        } else {
            postiveBtn.setEnabled(true);
        }
    }
}
