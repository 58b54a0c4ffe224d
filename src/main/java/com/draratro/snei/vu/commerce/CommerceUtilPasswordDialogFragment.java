/*
 * Shows the purchase password prompt with a "remember" checkbox and a privacy link, built inside a
 * root frame layout that the base password dialog displays. Instances must come from newInstance,
 * which sets the dialog id, the checkbox state, the account level and a wrapped listener, so that
 * OK reports both the password and the checkbox state. On a configuration change the content is
 * inflated again into the same root, and the typed text, the checkbox state and the focused view
 * carry over.
 */
package com.draratro.snei.vu.commerce;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsTextViewUtils;
import com.draratro.snei.vu.common.dialog.SolsPasswordDialogFragment;

import java.util.ArrayList;

/**
 * Password dialog fragment for Purchase flow
 */
public class CommerceUtilPasswordDialogFragment extends SolsPasswordDialogFragment {
	
	/**
	 * Initial checked state for the remember checkbox, applied only by initialize when the content
	 * is first created; after a configuration change the restored view state decides the checkbox
	 * instead.
	 */
	private boolean mCheckRemember = false;
	/**
	 * When this equals 2, initialize makes the remember checkbox INVISIBLE, so it still keeps its
	 * space in the layout.
	 */
	private long mAccountlevel = 0L;
	
	public static CommerceUtilPasswordDialogFragment newInstance(
			int id, boolean checkRemember, long accountlevel, IListener listener) {
		
		CommerceUtilPasswordDialogFragment instance = new CommerceUtilPasswordDialogFragment();
		instance.setDialogId(id);
		// Calls the private overload below, which adapts the caller's two-argument listener to the
		// base class listener.
		instance.setListener(listener);
		instance.mCheckRemember = checkRemember;
		instance.mAccountlevel = accountlevel;
		return instance;
	}
	
	@Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // The content is rebuilt in place rather than recreating the dialog: remember focus, save
        // view state, clear, re-inflate, restore, then re-attach text monitoring.
        final ViewGroup rootFrameLayout = (ViewGroup) getDialog().findViewById(R.id.dialogfragment_root_frame_layout);
        // 0 means no focused view was found, and the later focus restore only runs for a positive
        // id.
        int focusedId = 0;
        final ArrayList<View> focusables = rootFrameLayout.getFocusables(View.FOCUS_FORWARD);
        for(final View focusable: focusables) {
        	if(focusable.isFocused()) {
        		focusedId = focusable.getId();
        		break;
        	}
        }
        // State is saved and restored by view id, so the re-inflated layout must keep the same ids
        // for the password text and the checkbox to come back.
        SparseArray<Parcelable> viewState = new SparseArray<Parcelable>();
        rootFrameLayout.saveHierarchyState(viewState);
        rootFrameLayout.removeAllViews();
        super.onConfigurationChanged(newConfig);
        createDialogContentView(rootFrameLayout);
        rootFrameLayout.restoreHierarchyState(viewState);
        // Text monitoring is attached again because the password field is a new view after
        // re-inflation.
        startMonitoringOfTextInput((AlertDialog) getDialog());
        if(focusedId > 0) {
            final View newFocused = rootFrameLayout.findViewById(focusedId);
            newFocused.requestFocus();
        }
	}
	
	/**
	 * create the dialog content view
	 * @return content view
	 */
	@Override
	protected View getDialogContentView() {
		// Inflated with a null parent, so the root comes back unattached; the password layout is
		// then added into it, and the checkbox is set up once here.
		final ViewGroup rootFrameLayout = (ViewGroup)
				getActivity().getLayoutInflater().inflate(R.layout.dialogfragment_root, null);
		createDialogContentView(rootFrameLayout);
		initialize(rootFrameLayout);
		return rootFrameLayout;
	}

	@Override
	protected int getTitleId() {
		return R.string.sols_strings_purchase_dialog_title_txt;
	}

	@Override
	protected int getEditTextViewId() {
		return R.id.CommerceUtil_Pw_Form;
	}

	/**
	 * Create dialog content view
	 * @param rootFrameLayout view contains content view
	 */
	private void createDialogContentView(final ViewGroup rootFrameLayout) {
		// Inflating with a root attaches the layout to it and returns the root itself, so
		// contentView is rootFrameLayout and findViewById searches inside it.
		final View contentView = getActivity().getLayoutInflater().inflate(
				R.layout.commerceutil_passworddialog, rootFrameLayout);
	
		// Set Privacy link
		TextView tvPrivacy = (TextView) contentView.findViewById(R.id.CommerceUtil_Pw_Privacy);
		View.OnClickListener linkClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommerceUtilCommons.goToLegal(getActivity());
			}
		};
		SolsTextViewUtils.toLinker(tvPrivacy, linkClickListener, true);
	}

	/**
	 * Initialize UI items
	 * @param contentView view to initialize
	 */
	private void initialize(final View contentView) {
		// for Remember checkbox
		CheckBox remember_cb = (CheckBox) contentView.findViewById(
				R.id.CommerceUtil_Pw_Rmbr_ChkBox);
		remember_cb.setChecked(mCheckRemember);
		remember_cb.setVisibility(mAccountlevel == 2L ? View.INVISIBLE : View.VISIBLE);
	}

	private void setListener(final IListener listener) {
		// The checkbox is read from the dialog when OK fires, not captured earlier, so the value
		// is correct even after onConfigurationChanged has replaced the views.
		setListener(new SolsPasswordDialogFragment.IListener() {
			@Override
			public void onAuthenticate(final String password) {
				CheckBox remember_cb = (CheckBox) getDialog().findViewById(
						R.id.CommerceUtil_Pw_Rmbr_ChkBox);
				listener.onAuthenticate(password, remember_cb.isChecked());
			}
			
			@Override
			public void onCancel() {
				listener.onCancel();
			}
		});
	}

	/**
	* The interface that PasswordDialogFragment will call when a button was clicked or tapped.
	*/
	public interface IListener {
		/**
		 * Called when the OK button was clicked or tapped.
		 * @param password password input by user
		 * @param rememberSetting remember setting status
		 */
		public void onAuthenticate(String password, boolean rememberSetting);

		/**
		 * Called when the Cancel button was clicked or tapped.
		 */
		public void onCancel();
	}
}
