package com.draratro.snei.vu.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsTextViewUtils;

public class EULACertDialogUtility {

	public static final int USAGE_EULACERT_MASTERACCOUNT = 0;
	public static final int USAGE_EULACERT_SUBACCOUNT = 1;

	/**
	 * ACCEPT_BUTTONID and OK_BUTTONID share the positive-button value, so a shared click listener
	 * can tell them apart only by which usage built the dialog. CANCEL_BUTTONID is the negative
	 * button, which only the master-account dialog has.
	 */
	public static final int ACCEPT_BUTTONID = DialogInterface.BUTTON1;
	public static final int CANCEL_BUTTONID = DialogInterface.BUTTON2;
	public static final int OK_BUTTONID = DialogInterface.BUTTON1;
	
	/**
	 * Create an EULACertDialog
	 * @param aUsage			It should be one of the USAGE_XXX constants.
	 * @param aContext			Context
	 * @param aDialogListener	DialogInterface.OnClickListener if to be set.
	 * @return					an EULACertDialog
	 */
	public static AlertDialog createEULACertDialog(int aUsage, Context aContext, DialogInterface.OnClickListener aDialogListener) {
		return createEULACertDialog(aUsage, aContext, aDialogListener, null, null);
	}
    
    /**
     * Create an {@link AlertDialog} to prompt the user to accept or decline the current EULA.
     * 
     * @param aUsage USAGE_EULACERT_MASTERACCOUNT or USAGE_EULACERT_SUBACCOUNT.
     * @param aContext Context
     * @param aDialogListener {@link DialogInterface.OnClickListener}
     * @return The {@link AlertDialog}, or null if the context is null.
     */
	public static AlertDialog createEULACertDialog(int aUsage, Context aContext,
			DialogInterface.OnClickListener aDialogListener, DialogInterface.OnCancelListener cancelListener, SolsDialogFragment target) {
        // Returns null for a null context, and also for an unknown usage (see createDialog), so
        // callers must check the result before showing it.
        AlertDialog certDialog = null;
        if (aContext != null) {
            certDialog = createDialog(aUsage, aContext, aDialogListener,cancelListener,target);
        }
        return certDialog;
    }			
	
	/**
	 * Inner method of createEULACertDialog.
	 */
	private static AlertDialog createDialog(int aUsage, Context aContext,
			DialogInterface.OnClickListener aDialogListener, DialogInterface.OnCancelListener cancelListener, SolsDialogFragment target) {
        AlertDialog dialog = null;
        switch (aUsage) {
        case USAGE_EULACERT_MASTERACCOUNT:
            dialog = createEulaCertDialogForMasterAccount(aContext, aDialogListener,cancelListener, target);
        	break;
        case USAGE_EULACERT_SUBACCOUNT:
            dialog = createEulaCertDialogForSubAccount(aContext, aDialogListener,cancelListener, target);
        	break;
        // Any usage other than the two USAGE constants yields null rather than a default dialog.
        default:
        	break;	
        }
        return dialog;
	}
	
    /**
     * Method to create an EULA cert dialog for master account.
     * 
     * @param aContext Context
     * @param aDialogListener {@link DialogInterface.OnClickListener}
     * @return The {@link AlertDialog}.
     */
	private static AlertDialog createEulaCertDialogForMasterAccount(Context aContext,
			DialogInterface.OnClickListener aDialogListener, DialogInterface.OnCancelListener cancelListener, SolsDialogFragment target) {

        SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(aContext, target);
        
        View dialogBody = LayoutInflater.from(aContext).inflate(R.layout.eulacertdialog, null);
        builder.setView(dialogBody);
        builder.setTitle(aContext.getText(R.string.sols_strings_eula_recertification_dialog_title_txt));
        // Only the master-account body gets the legal-terms link; the sub-account layout is
        // inflated without it.
        setLinktoNewEULA(dialogBody, aContext);
        builder.setPositiveButton(aContext.getText(R.string.sols_strings_button_accept_txt), aDialogListener);
        builder.setNegativeButton(aContext.getText(R.string.sols_strings_button_cancel_txt), aDialogListener);
        // With a target fragment the builder hands this listener to the fragment instead of the
        // dialog.
        builder.setOnCancelListener(cancelListener);
        
        return builder.create();
    }

    /**
     * Method to create an EULA cert dialog for sub account.
     * 
     * @param aContext Context
     * @param aDialogListener {@link DialogInterface.OnClickListener}
     * @return The {@link AlertDialog}.
     */
	private static AlertDialog createEulaCertDialogForSubAccount(Context aContext,
			DialogInterface.OnClickListener aDialogListener, DialogInterface.OnCancelListener cancelListener, SolsDialogFragment target){
        SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(aContext, target);
        
        View dialogBody = LayoutInflater.from(aContext).inflate(R.layout.eulacertdialog_forsub, null);
        builder.setView(dialogBody);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setTitle(aContext.getText(R.string.sols_strings_error_eula_not_certified_sub_dialog_title_txt));
        // The sub-account dialog has a single positive button, so aDialogListener only ever
        // receives OK_BUTTONID; any other dismissal arrives through cancelListener.
        builder.setPositiveButton(aContext.getText(R.string.sols_strings_button_ok_txt), aDialogListener);
        builder.setOnCancelListener(cancelListener);
        return builder.create();
	}
	
    /*
     * Sets the link text for the view to the new EULA acceptance page.
     */
	private static void setLinktoNewEULA(View aDialogBody, final Context aContext) {

		final TextView linkText = (TextView)aDialogBody.findViewById(R.id.EULACertDialog_linktext);
		
		// If the layout has no link view, nothing is attached and the dialog still works without
		// the link.
		if (linkText != null) {
			linkText.setText(R.string.sols_strings_view_legal_terms_txt);
	
	        View.OnClickListener listener =  new View.OnClickListener() {
	        	@Override
	        	public void onClick(android.view.View v) {
					// Resolved implicitly by action and category; if no activity matches,
					// startActivity throws ActivityNotFoundException.
					Intent intent = new Intent("ACTION_SOLS_SHOW_CAM");
					intent.addCategory("CATEGORY_LEGAL_TERMS"
					);
					aContext.startActivity(intent);
	        	}
	        };
	        
			SolsTextViewUtils.toLinker(linkText, listener, true);
		}
	}	
}
