/*
 * Shows a password prompt as a dialog fragment and reports the outcome through IListener.
 * onCreateDialog builds the dialog with SolsAlertDialogBuilder around a layout that displays the
 * sign-in ID read from SolsSettingsMgr. OK passes the typed text to onAuthenticate, while Cancel
 * or a cancel event calls onCancel, each after hiding the soft keyboard. Once shown, the dialog
 * keeps OK enabled only while the password field holds text. Subclasses can swap the content view,
 * title and field ID through the protected getters.
 */
package com.draratro.snei.vu.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;

public class SolsPasswordDialogFragment extends SolsDialogFragment {

	/**
	 * 	Listener to handle login status.
	 *  all methods are invoked within UI thread. 
	 */
	public interface IListener {
		/**
		 * invoked when authentication processing should be run.
		 * @param aPassword Typed text in password text form.
		 */
		void onAuthenticate(String aPassword);
		/**
		 * invoked when cancel event occurred.
		 * This event may be occurred only while this dialog is shown.
		 */
		void onCancel();
	}

    /**
     * Receiver of both outcomes; every click and cancel path calls it directly, so it must be set
     * through newInstance or setListener before the dialog is used.
     */
    private IListener mListener = null;


	/**
	 * @param aDialogId ID of this dialog.
	 * @param aListener Listener to receive the login results.
	 * @return an instance of SolsPasswordDialogFragment
	 */
	public static SolsPasswordDialogFragment newInstance(int aDialogId, IListener aListener) {
		// Stores the ID and listener on the new fragment before returning it, so both are in place
		// before the dialog is created.
		SolsPasswordDialogFragment newInstance = new SolsPasswordDialogFragment();
		newInstance.setDialogId(aDialogId);
		newInstance.setListener(aListener);
		return newInstance;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Passing this fragment makes the builder hand the cancel listener set below to the
		// fragment instead of to the dialog.
		final SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(getActivity(), this);
		builder.setView(getDialogContentView());
        builder.setTitle(getTitleId());
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Reads the password field from the live dialog; if the fragment holds no dialog,
				// the click is ignored and the listener is not called.
				final Dialog d = getDialog();
				if (d != null) {
					hideKeyboard(getActivity());
					if (which == AlertDialog.BUTTON_POSITIVE) {
					// Posi
						EditText etPasswd = (EditText) d.findViewById(getEditTextViewId());
						mListener.onAuthenticate(etPasswd.getText().toString());
					} else {
					// Neg
						mListener.onCancel();
					}
				}
			}
    	};
        builder.setPositiveButton(R.string.sols_strings_button_ok_txt, clickListener);
        builder.setNegativeButton(R.string.sols_strings_button_cancel_txt, clickListener);
		// Handles cancels that are not button presses; the builder passes it to this fragment
		// because a fragment was given.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				hideKeyboard(getActivity());
				mListener.onCancel();
			}
		});

		AlertDialog alertDialog = builder.create();
		// The positive button can only be fetched once the dialog is shown, so text monitoring
		// starts from the show callback and not here.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {
				AlertDialog d = (AlertDialog)dialog;
				if (d.isShowing()) {
					startMonitoringOfTextInput((AlertDialog)dialog);
				}
			}
		});

        return alertDialog;
    }
	
	/**
	 * Inflates the password layout and writes the sign-in ID from settings into its user ID label;
	 * an override must still contain the view named by getEditTextViewId.
	 */
	protected View getDialogContentView() {
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        String userName = SolsSettingsMgr.getSignInID(getActivity());
		View layout = layoutInflater.inflate(R.layout.passworddialog, null);
		TextView textView = (TextView)layout.findViewById(R.id.user_id_for_password_dialog);
        textView.setText(userName);
		return layout;
	}

	protected int getTitleId() {
		return R.string.sols_strings_password_dialog_title_txt;
	}

	protected int getEditTextViewId() {
		return R.id.PasswordDialogPasswordForm;
	}
	
	protected void setListener(IListener aListenetr) {
		mListener = aListenetr;
	}

	/**
	 * Sets the button state once for any text already in the field, then again after every change.
	 * Example: an empty field disables OK, typing one character makes the length 1 and enables it,
	 * and deleting that character disables it again.
	 */
	protected void startMonitoringOfTextInput(AlertDialog aDialog) {
		final EditText editText = (EditText)aDialog.findViewById(getEditTextViewId());
		final Button positiveBtn = aDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		
		updateVisibilityOfButton(positiveBtn, editText.getText());

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence aText, int aStart, int aBefore, int aCount) {
				updateVisibilityOfButton(positiveBtn, aText);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});
	}

	/**
	 * Calls setEnabled only when the state actually changes.
	 */
	private void updateVisibilityOfButton(Button aButton, CharSequence aText) {
		final boolean visicility = (0 < aText.length()) ? true : false;
		if (aButton.isEnabled() != visicility) {
			aButton.setEnabled(visicility);
		}
	}

    /**
     * Hides the keyboard using the password field's window token; does nothing when either the
     * context or the dialog is null.
     */
    private void hideKeyboard(Context context) {
    	final Dialog d = getDialog();
		if ((context != null) && (d != null)) {
			EditText edPasswd = (EditText)d.findViewById(getEditTextViewId());
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edPasswd.getWindowToken(), 0);
		}
    }

}
