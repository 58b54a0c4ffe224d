/*
 * Shows a sign-in dialog that collects an ID and a password plus auto sign-in and save-password
 * choices, and reports the result to a listener. newInstance stores the settings in fields through
 * setInfo, and onCreateDialog builds the alert dialog and fills the forms from those fields. Once
 * the dialog is shown, it sizes the window and enables the positive button only while both fields
 * hold text. Link texts start activities by intent; the create-account link waits for a result,
 * and onActivityResult writes the returned ID into the form. On a configuration change the body is
 * inflated again and rewired, while typed text and focus are carried over.
 */
package com.draratro.snei.vu.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsTextViewUtils;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.tracker.GASessionManager;

import java.util.ArrayList;

public class SolsSigninDialogFragment extends SolsDialogFragment{

    /**
     * Receives the outcome: onSignIn gets the raw field text and both check box states read at the
     * moment the positive button is pressed, and onCancel covers the negative button and
     * cancellation.
     */
    public interface IListener {
        public void onSignIn(String signinId, String password,
                boolean autoSignIn, boolean savePassword);
        public void onCancel();
    }
    /**
     * In the code shown, the usage only chooses the label of the positive button.
     */
    public enum UsageType {USAGE_REGISTER, USAGE_SIGNIN}

    private UsageType mUsage = UsageType.USAGE_SIGNIN;
    /**
     * Initial form values; a null leaves the field as inflated, while an empty string clears it
     * (see setEnteredText).
     */
    private String mSigninId = null;
    private String mPassword = null;
    /**
     * Request code for the create-account activity; onActivityResult reacts only to results
     * carrying this code.
     */
    private int mReqIdForCreateAccount = 0;
    /**
     * Selects the create-account intent category and the tracking text for its result.
     */
    private boolean mIsBillingInfoInput = false;

    /**
     * Every call through the listener is guarded, so a null listener just makes button presses
     * close the dialog silently.
     */
    private IListener mListener = null;


    /**
     * All settings go straight into fields through setInfo before the dialog exists, so
     * onCreateDialog can read them.
     */
    public static SolsSigninDialogFragment newInstance(int dlgId,
            int reqIdForCreateAcc, UsageType usage, String signinId,
            String password, boolean isBillingInfoInput, IListener listener)
    {
        SolsSigninDialogFragment dialog = new SolsSigninDialogFragment();
        dialog.setDialogId(dlgId);
        dialog.setInfo(usage, reqIdForCreateAcc, signinId, password,
                isBillingInfoInput, listener);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // GA Tracking
        GASessionManager.getInstance().trackPageView("entry/welcome/enteraccount", getActivity());
        // Create AlertDialog
        SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(getActivity(), this);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        ViewGroup vg = (ViewGroup)inflater.inflate(R.layout.dialogfragment_root, null);
        // Because a parent is passed, inflate attaches the sign-in layout to vg and returns vg
        // itself, so dialogBody is the root frame, the same view onConfigurationChanged later
        // rebuilds.
        final View dialogBody = inflater.inflate(R.layout.signindialog, vg);
        builder.setView(dialogBody);

        // One listener serves both buttons, and which tells them apart.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Get Dialog
                Dialog d = getDialog();    // Should not be null
                if(d!=null)
                {
                    // Hides the keyboard before the listener runs, while the dialog and its fields
                    // are still reachable through getDialog.
                    hideKeyboard(); // Pre closing keyboard
                    if (which == AlertDialog.BUTTON_POSITIVE) {
                        String id = getEnteredText(d, R.id.SignInDialogIdForm);
                        String pass = getEnteredText(d, R.id.SignInDialogPasswordForm);
                        CheckBox autoSignIn = (CheckBox)d.findViewById(R.id.AutoSignIn);
                        CheckBox savePass = (CheckBox)d.findViewById(R.id.SavePassword);
                        if (mListener != null) {
                            mListener.onSignIn(id, pass, autoSignIn.isChecked(), savePass.isChecked());
                        }
                    }
                    else if (mListener != null) {
                        mListener.onCancel();
                    }
                }
            }
        };

        builder.setPositiveButton((mUsage==UsageType.USAGE_REGISTER)
                ? R.string.sols_strings_button_register_txt
                : R.string.sols_strings_button_sign_in_txt, clickListener);
        builder.setNegativeButton(R.string.sols_strings_button_cancel_txt, clickListener);
        // Cancelling with back or an outside touch does not pass through the button listener, so
        // it is routed to onCancel here.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                hideKeyboard(); // Pre closing keyboard
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });

        AlertDialog d = builder.create();
        // Both steps wait for onShow because the dialog's buttons and window exist only once it is
        // displayed, and the text watcher needs the positive button.
        d.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog d = (AlertDialog)dialog;
                if(d.isShowing())
                {
                    adjustDialogWidth(d);
                    startMonitoringOfTextInput(d, dialogBody);
                }

            }
        });

        // Runs before show, so the forms are already filled when the watcher's first check sets
        // the button state.
        setupViews(d, dialogBody);
        return d;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // At first, save current status of input forms;
        ViewGroup vg = (ViewGroup)getDialog().findViewById(R.id.dialogfragment_root_frame_layout);
        // Only the focused view's id is recorded, because the views themselves are thrown away
        // below.
        ArrayList<View> list = vg.getFocusables(View.FOCUS_FORWARD);
        int focusd = 0;
        for( View v : list){
            if (v.isFocused()){
                focusd = v.getId();
                break;
            }
        }
        // Apply new layout to the display of this dialog.
        super.onConfigurationChanged(newConfig);

        // Restoring interested values.
        SparseArray<Parcelable> container = new SparseArray<Parcelable>();
        // Saves typed text and check box states before the views are removed, so restoring after
        // setupViews overrides the values initForms writes back in.
        vg.saveHierarchyState(container);
        vg.removeAllViews();
        // As in onCreateDialog, inflate returns vg, so the focus lookup below searches the whole
        // frame.
        View body = getActivity().getLayoutInflater().inflate(R.layout.signindialog, vg);
        setupViews((AlertDialog)getDialog(), vg);
        // The positive button survives the rebuild, but the new fields need a fresh watcher, which
        // also rechecks the button at once.
        startMonitoringOfTextInput((AlertDialog)getDialog(), vg);
        vg.restoreHierarchyState(container);
        // Set focuse if focues state were found before;
        if(focusd>0){
            body.findViewById(focusd).requestFocus();
        }

        // The width is recomputed because the display size may have changed, for example on
        // rotation.
        adjustDialogWidth(getDialog());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, or results without data, are ignored.
        if (requestCode == mReqIdForCreateAccount && data != null) {
            String actionForGA;
            // Obtain the sign-in ID
            String newSigninId = data.getStringExtra("EXTRA_SIGNIN_ID");
            // A non-empty ID is taken to mean the account was created; a null or empty ID only
            // records that it was not.
            if (newSigninId != null && !newSigninId.isEmpty()) {
                mSigninId = newSigninId;
                // An empty string rather than null makes initForms actually clear the password
                // field.
                mPassword = "";  // No password information is passed back.
                initForms(getDialog().findViewById(R.id.dialogfragment_root_frame_layout));

                if (mIsBillingInfoInput) {
                    actionForGA = "Account created with billing info";
                } else {
                    actionForGA = "Account created without billing info";
                }
            } else {
                if (mIsBillingInfoInput) {
                    actionForGA = "Account with billing info not created";
                } else {
                    actionForGA = "Account without billing info not created";
                }
            }

            // Exactly one tracking event is sent per result, its action chosen by the billing flag
            // and by whether an ID came back.
            GASessionManager.getInstance().trackEvent(
                    "Result of create account", actionForGA);
        }
    }

    /**
     * Caps the configured width at the display width; for example a 720 px dimension on a 540 px
     * wide display gives 540, while a dimension of 0 falls back to WRAP_CONTENT.
     */
    private void adjustDialogWidth(Dialog dialog)
    {
        int width = dialog.getContext().getResources().getDimensionPixelSize(R.dimen.signindialog_width);
        if(width>0)
        {
            WindowManager wm = (WindowManager)dialog.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            Point point = new Point();
            disp.getSize(point);
            if(point.x < width)
                width = point.x;
        }
        else
        {
            width = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        WindowManager.LayoutParams param = dialog.getWindow().getAttributes();
        param.width = width;
        dialog.getWindow().setAttributes(param);
    }

    /**
     * Shared by creation and configuration changes, so everything it sets up is rebuilt whenever
     * the views are replaced.
     */
    private void setupViews(AlertDialog dialog, View dialogBody)
    {
        // Setup link using CAM client
        setLinkToCamClient(dialogBody, R.id.SignInDialogLinkToCreateNew,
                R.string.sols_strings_button_create_new_txt,
                mIsBillingInfoInput ? "CATEGORY_CREATE_ACCOUNT"
                                   : "CATEGORY_CREATE_ACCOUNT_WITHOUT_BILLING");
        setLinkToCamClient(dialogBody, R.id.SignInDialogLinkToForgotPasswd,
                R.string.sols_strings_forgot_password_txt,
                "CATEGORY_FORGOT_PASSWORD");
        setLinkToCamClient(dialogBody, R.id.SignInDialogLinkToTermsOfService,
                R.string.sols_strings_signin_dialog_terms_service_txt,
                "CATEGORY_TERMS_OF_SERVICE");
        setLinkToCamClient(dialogBody, R.id.SignInDialogLinkToPrivacyPolicy,
                R.string.sols_strings_signin_dialog_privacy_policy_txt,
                "CATEGORY_PRIVACY_POLICY");
        setLinkToCamClient(dialogBody, R.id.SignInDialogLinkToHealth,
                R.string.sols_strings_signin_dialog_health_warning_txt,
                "CATEGORY_HEALTH_WARNINGS");
        // Set ID and Password
        initForms(dialogBody);
        // CheckBox
        initializeCheckBox(dialog.getContext(),dialogBody);
    }

    /**
     * A body without the given id gets no link. Create-account categories start the activity with
     * the stored request code so its result returns to onActivityResult, and the other categories
     * start it without expecting a result.
     */
    private void setLinkToCamClient(View aDialogBody, int aResourceId, int aStringId, final String aCategory) {
        TextView linkText = (TextView) aDialogBody.findViewById(aResourceId);
        if (linkText != null) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks arriving after the fragment has left its activity are dropped.
                    if (SolsSigninDialogFragment.this.getActivity() != null) {
                        Intent intent = new Intent("ACTION_SOLS_SHOW_CAM");
                        intent.addCategory(aCategory);
                        // Create account
                        if (aCategory.equals("CATEGORY_CREATE_ACCOUNT") ||
                            aCategory.equals("CATEGORY_CREATE_ACCOUNT_WITHOUT_BILLING")) {
                            SolsSigninDialogFragment.this.startActivityForResult(intent, mReqIdForCreateAccount);
                        }
                        // Other
                        else {
                           SolsSigninDialogFragment.this.startActivity(intent);
                        }
                    }
                }
            };
            linkText.setText(aStringId);
            SolsTextViewUtils.toLinker(linkText, listener, true);
        }
    }

    /**
     * The listener is attached before the stored values are applied, so restoring auto sign-in as
     * on also locks save-password on. Without cached account info both boxes keep their layout
     * defaults.
     */
    private void initializeCheckBox(Context aContext, View aDialogBody)
    {
        setCheckListener(aDialogBody); // Listener
        boolean isIntialized = SolsSettingsMgr.isUserAccountInfoCached(aContext);
        if(isIntialized)
        {
            boolean autoSignin = SolsSettingsMgr.getAutoSigninSetting(aContext);
            CheckBox checkbox = (CheckBox)aDialogBody.findViewById(R.id.AutoSignIn);
            checkbox.setChecked(autoSignin);
            // Check password
            String password = SolsSettingsMgr.getSignInPasswd(aContext, false);
            CheckBox checkbox1 = (CheckBox)aDialogBody.findViewById(R.id.SavePassword);
            // Save-password is checked when a password is stored or auto sign-in is on; for
            // example, no stored password with auto sign-in on still gives a checked box.
            if(password.length()>0 || autoSignin)
            {
                checkbox1.setChecked(true);
            } else {
                checkbox1.setChecked(false);
            }
        }
    }

    /**
     * Makes auto sign-in imply save-password: checking it forces save-password on and disables it,
     * and unchecking it only re-enables save-password without unchecking it.
     */
    private void setCheckListener(View aDialogBody)
    {
        final CheckBox passwd = (CheckBox)aDialogBody.findViewById(R.id.SavePassword);
        CompoundButton.OnCheckedChangeListener listener = new  CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(isChecked)
                {
                    passwd.setEnabled(false);
                    passwd.setChecked(true);
                }
                else
                {
                    passwd.setEnabled(true);
                }

            }
        };

        CheckBox autoSignin = (CheckBox)aDialogBody.findViewById(R.id.AutoSignIn);
        autoSignin.setOnCheckedChangeListener(listener);
    }

    /**
     * One watcher serves both fields, and any edit rechecks both lengths.
     */
    private void startMonitoringOfTextInput(AlertDialog dialog, View dialogBody)
    {
        EditText signInDialogIdForm = (EditText)dialogBody.findViewById(R.id.SignInDialogIdForm);
        EditText passwordForm = (EditText)dialogBody.findViewById(R.id.SignInDialogPasswordForm);
        final Button positiveBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The first check covers text already present from initForms or from restored state,
        // before any edit happens.
        updateVisibilityOfButton(positiveBtn, signInDialogIdForm.getText(), passwordForm.getText());

        TextWatcher watcher = new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                updateVisibilityOfButton(positiveBtn, signInDialogIdForm.getText(), passwordForm.getText());
            }};

        signInDialogIdForm.addTextChangedListener(watcher);
        passwordForm.addTextChangedListener(watcher);
    }

    /**
     * The button is enabled only when both values are non-empty; an ID of "a" with an empty
     * password leaves it disabled. setEnabled is called only when the state actually changes.
     */
    private void updateVisibilityOfButton(Button button, CharSequence signInId, CharSequence password)
    {
        boolean enable = (signInId.length()>0 && password.length()>0);
        if(button.isEnabled()!=enable)
            button.setEnabled(enable);
    }



    private void setEnteredText(EditText aEditText, String aFillingString) {
        if (aEditText != null && aFillingString != null) {
            aEditText.setText(aFillingString);
        }
    }

    /**
     * Does nothing for a null body.
     */
    private void initForms(View aDialogBody) {
        if(aDialogBody!=null)
        {
            EditText signinForm = (EditText)aDialogBody.findViewById(R.id.SignInDialogIdForm);
            setEnteredText(signinForm, mSigninId);
            EditText passwordForm = (EditText)aDialogBody.findViewById(R.id.SignInDialogPasswordForm);
            setEnteredText(passwordForm, mPassword);
        }
    }

    /**
     * Returns the text unchanged, so leading and trailing spaces reach the listener.
     */
    private String getEnteredText(Dialog dialog, int viewId) {
        EditText et = (EditText) dialog.findViewById(viewId);
             return et.getText().toString();
    }

    /**
     * Does nothing once the dialog is gone; otherwise it hides the keyboard through the window
     * token of each field.
     */
    private void hideKeyboard()
    {
        Dialog d = getDialog();
        if (d != null) {
            EditText etSigninId = (EditText) d.findViewById(R.id.SignInDialogIdForm);
            EditText etPasswd = (EditText) d.findViewById(R.id.SignInDialogPasswordForm);

            InputMethodManager imm =
                    (InputMethodManager)d.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etPasswd.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(etSigninId.getWindowToken(), 0);
        }
    }

    /**
     * Plain assignments with no checks; the ID, password and listener may all be null.
     */
    private void setInfo(UsageType usage, int reqIdForCreateAcc,
            String signinId, String password, boolean isBillingInfoInput,
            IListener listener)
    {
        mUsage = usage;
        mReqIdForCreateAccount = reqIdForCreateAcc;
        mSigninId = signinId;
        mPassword = password;
        mIsBillingInfoInput = isBillingInfoInput;
        mListener = listener;
    }
}
