/*
 * Runs device activation and deactivation from a preference screen. A tap checks Wi-Fi, may ask
 * for the password, asks the user to confirm, and then drives an ISystemActivationProcessor. The
 * processor first creates a user session and then processes. Its listener callbacks answer with
 * wait dialogs, error dialogs, toasts, or by finishing the host activity with a result code.
 * Dialogs are never shown directly: their IDs are posted to handlers, which ask the host
 * SolsBaseActivity to show or close them, and onCreateDialogFragment builds the dialog for each
 * ID. Each tap replaces the shared mProcessor, and every later step talks to the processor from
 * the most recent tap.
 */
package com.draratro.snei.vu.common.settingui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsBaseActivity;
import com.draratro.snei.vu.common.SolsConnectivityChecker;
import com.draratro.snei.vu.common.actiontokendownloader.ATDLerConsoleInfo;
import com.draratro.snei.vu.common.dialog.SolsAlertDialogBuilder;
import com.draratro.snei.vu.common.dialog.SolsDialogCreator;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;
import com.draratro.snei.vu.common.dialog.SolsPasswordDialogFragment;
import com.draratro.snei.vu.common.sessionmanager.SessionError;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.common.settingui.ISystemActivationProcessor;
import com.draratro.snei.vu.common.settingui.SolsSystemActivationProcessorFactory;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.tracker.GASessionManager;

public class SolsSystemActivationFragment
        extends PreferenceFragment
		implements ISystemActivationProcessor.ActivationProcessorListener {

    private static final String TAG = "SOLS";

    /**
     * Reassigned on every accepted tap in onPreferenceTreeClick. authenticate, createUserSession,
     * startProcessing and setForceActivate are all called on this field, so none of those steps
     * may run before a tap has set it.
     */
    private ISystemActivationProcessor mProcessor = null;

    /**
     * These IDs double as Handler message "what" values. Dialog IDs go to mHandlerForDialog and
     * mHandlerForCloseDialog and are the keys onCreateDialogFragment switches on, so they must
     * stay distinct from one another.
     */
    private static final int ID_ALERTDIALOG_FOR_ACTIVATE = 10;
    private static final int ID_ALERTDIALOG_FOR_DEACTIVATE = 11;
    private static final int ID_WAITDIALOG_ACTIVATING = 20;
    private static final int ID_WAITDIALOG_DEACTIVATING = 21;
    private static final int ID_WAITDIALOG_VERIFYING_PASSWORD = 22;
    private static final int ID_PASSWORD_DIALOG_BEFORE_ACTIVATE = 30;
    private static final int ID_PASSWORD_DIALOG_BEFORE_DEACTIVATE = 31;
    private static final int ID_ERROR_DIALOG_INCORRECT_PASSWORD_ACTIVATING = 40;
    private static final int ID_ERROR_DIALOG_INCORRECT_PASSWORD_DEACTIVATING = 41;
    private static final int ID_ERROR_DIALOG_NEED_TO_ENTER_PASSWORD_ACTIVATING = 42;
    private static final int ID_ERROR_DIALOG_NEED_TO_ENTER_PASSWORD_DEACTIVATING = 43;
    private static final int ID_ERROR_DIALOG_SYSACT_NETWORK_ERROR = 44;
    private static final int ID_ERROR_DIALOG_REGISTERED_COSOLE_FULL = 45;
    private static final int ID_ERROR_DIALOG_DEVICE_IS_NOT_ACTIVATED = 46;
    private static final int ID_ERROR_DIALOG_SUSPENDED_ACCOUNT = 47;
    private static final int ID_ERROR_DIALOG_CANNOT_PROCEED = 48;
    private static final int ID_ERROR_DIALOG_INVALID_ACCOUNT_INFO = 49;
    private static final int ID_ERROR_DIALOG_SUSPENDED_CONSOLE = 50;
    private static final int ID_ERROR_DIALOG_INACTIVE_DEVICE_ERROR = 51;
    private static final int ID_ERROR_DIALOG_INACTIVE_ACCOUNT_ERROR = 52;
    private static final int ID_ERROR_DIALOG_INVALID_PSWD_AND_REGISTER_AGAIN = 53;
    private static final int ID_ERROR_DIALOG_SESSION_MGR_NETWORK_ERROR = 54;
    /**
     * Both answer error code 3 from onDRMProcessingError. The activate variant offers forced
     * activation; the deactivate variant shares the not-activated error dialog.
     */
    private static final int ID_DRMDIALOG_DEVICE_HAS_ALREADY_ACTIVATED_FOR_ACTIVATE = 70;
    private static final int ID_DRMDIALOG_DEVICE_HAS_ALREADY_ACTIVATED_FOR_DEACTIVATE = 71;
    /**
     * Toast IDs are only ever sent to mHandlerForToast, never to the dialog handlers.
     */
    private static final int ID_TOAST_ACTIVATE_SUCCESS = 60;
    private static final int ID_TOAST_DEACTIVATE_SUCCESS = 61;
    private static final int ID_TOAST_GUIDE_WIFI_SETTINGS = 62;
    private static final int ID_WIFI_ALERT_ASK_IFTO_OPEN_WIFI_SETTINGS = 80;

    /** 
     * The position of "Activate" in the activation settings screen.
     * "Activate" is the first preference.
     * */
    private static final int POSITION_ACTIVATE = 0;

    /**
     * Posting toasts through a Handler raises them on the Looper thread this handler was built on,
     * whatever thread the caller runs on.
     */
    private Handler mHandlerForToast = new Handler() {
        @Override
        public void handleMessage (Message aMsg) {
            // The fragment may be detached by the time the message is handled; the message is then
            // dropped without a toast.
            Activity activity = getActivity();
            if (null != activity) {

                // msg stays null for an unknown "what", so nothing is shown. For example, what 62
                // picks the Wi-Fi guide text with LENGTH_LONG, while 60 and 61 keep LENGTH_SHORT.
                CharSequence msg = null;
            	int stringId;
                int duration = Toast.LENGTH_SHORT;
                switch (aMsg.what) {
                
                case ID_TOAST_ACTIVATE_SUCCESS:
                    stringId = R.string.sols_strings_settings_sysact_activated_txt;
                    msg = getText(stringId);
                    break;
                case ID_TOAST_DEACTIVATE_SUCCESS:
                	stringId = R.string.sols_strings_settings_sysact_deactivated_txt;
                    msg = getText(stringId);
                    break;
                case ID_TOAST_GUIDE_WIFI_SETTINGS:
                	stringId = R.string.sols_strings_back_required_connected_to_wifi_txt;
                	msg = getText(stringId);
                	duration = Toast.LENGTH_LONG;
                	break;
                default:
                    break;
                }
                
                if (null != msg) {
                    Toast.makeText(activity, msg, duration).show();
                }
            }
        }
    };

    /**
     * "what" is a dialog ID. When "obj" carries a prebuilt DialogFragment, as showPasswordDialog
     * sends, the activity shows that fragment; otherwise it shows the dialog by ID alone.
     */
    private Handler mHandlerForDialog = new Handler() {
        @Override
        public void handleMessage (Message aMsg) {
            
            // The cast requires the host to be a SolsBaseActivity; any other host throws
            // ClassCastException here.
            SolsBaseActivity activity = (SolsBaseActivity)getActivity();
            if (null != activity) {
                if (aMsg.obj != null) {
                    activity.showDialogIfPossible(aMsg.what, (DialogFragment) aMsg.obj);
                }
                else {
                    activity.showDialogIfPossible(aMsg.what);
                }
            }
        }
    };

    /**
     * Closing goes through the same kind of queued handler as showing. A close posted before a
     * show on the same thread is therefore handled first, provided both handlers share one Looper.
     */
    private Handler mHandlerForCloseDialog = new Handler() {
        @Override
        public void handleMessage (Message aMsg) {
            SolsBaseActivity activity = (SolsBaseActivity)getActivity();
            if (null != activity) {
                activity.closeDialog(aMsg.what);
            }
        }
    };

    private SolsSystemActivationProcessorFactory mProcFactory = null;

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        // The preference XML must list the Activate entry first, because onPreferenceTreeClick
        // compares against POSITION_ACTIVATE. The factory is built once and reused for every tap.
        addPreferencesFromResource(R.xml.settings_device_activation);
        mProcFactory = new SolsSystemActivationProcessorFactory();
    }

    /**
     * Routes through the host activity so the intent can be started from a dialog callback. A
     * missing target activity, for example no Wi-Fi picker, is logged instead of crashing, and the
     * intent is dropped while the fragment is detached.
     */
    @Override
    public void startActivity(Intent aIntent) {
        try {
            Activity activity = getActivity();
            if (null != activity) {
                activity.startActivity(aIntent);
            }
        }
        catch (ActivityNotFoundException e) {
            Log.e(TAG, "Activity not found: "+e);
        }
    }

    /**
     * Queued rather than closed at once, so the close keeps its order relative to show messages
     * posted around it.
     */
    private void removeDialog(int aDialogId) {
        mHandlerForCloseDialog.sendEmptyMessage(aDialogId);
    }

    /**
     * Maps a dialog ID to the dialog the host shows and returns null for unlisted IDs. The
     * password IDs 30 and 31 fall into that null case because they arrive as prebuilt fragments.
     * target is the fragment wrapping the dialog: wait dialogs make it non-cancelable, and error
     * dialogs hand it to the builder.
     */
    public Dialog onCreateDialogFragment
            (final int aId, final Bundle aArgs, SolsDialogFragment target) {
        CharSequence msg;
        CharSequence title;
        boolean passwordDialogShowed = false;
        AlertDialog dialog = null;
        switch (aId) {
        case ID_ALERTDIALOG_FOR_ACTIVATE:
            dialog = createQueryDialogBeforeProcessing(true);
            break;
        case ID_ALERTDIALOG_FOR_DEACTIVATE:
            dialog = createQueryDialogBeforeProcessing(false);
            break;
        case ID_WAITDIALOG_ACTIVATING:
            msg = getText(R.string.sols_strings_sys_activating_txt);
            dialog = createWaitDialog(msg, target);
            break;
        case ID_WAITDIALOG_DEACTIVATING:
            msg = getText(R.string.sols_strings_sys_deactivating_txt);
            dialog = createWaitDialog(msg, target);
            break;
        case ID_WAITDIALOG_VERIFYING_PASSWORD:
            msg = getText(R.string.sols_strings_authenticating_password_txt);
            dialog = createWaitDialog(msg, target);
            break;
        // Covers both error code 30 from the action token download and DRM code 3 while
        // deactivating; OK or cancel finishes the activity with no result set.
        case ID_ERROR_DIALOG_DEVICE_IS_NOT_ACTIVATED:
	    case ID_DRMDIALOG_DEVICE_HAS_ALREADY_ACTIVATED_FOR_DEACTIVATE:
		    msg = getText(R.string.sols_strings_error_deactivate_no_activation_txt);
	        title = getText(R.string.sols_strings_error_dialog_title_txt);
	        dialog = createErrorDialog(msg, title, target);
			break;
	    // The "ToReturnRegister" builders finish the activity with result 51, and the
	    // "ToShutDownSOLS" builders with result 112.
	    case ID_ERROR_DIALOG_INVALID_ACCOUNT_INFO:
            dialog = createErrorDialogToReturnRegister(
                    R.string.sols_strings_error_incorrect_id_passward_sysact_txt,
                    R.string.sols_strings_error_dialog_title_txt, target);
            break;
	    case ID_ERROR_DIALOG_SUSPENDED_CONSOLE:
    		dialog = createErrorDialogToShutDownSOLS(
    		        R.string.sols_strings_error_sysact_suspended_account_txt,
    		        R.string.sols_strings_error_dialog_title_txt, target);
    		break;
	    case ID_ERROR_DIALOG_INACTIVE_DEVICE_ERROR:
    		dialog = createErrorDialogToShutDownSOLS(
    		        R.string.sols_strings_error_suspended_device_txt,
    		        R.string.sols_strings_error_incorrect_password_dialog_title_txt, target);
    		break;
        case ID_ERROR_DIALOG_INACTIVE_ACCOUNT_ERROR:
    		dialog = createErrorDialogToReturnRegister(
    		        R.string.sols_strings_error_suspended_account_txt,
    		        R.string.sols_strings_error_incorrect_password_dialog_title_txt, target);
    		break;
        case ID_ERROR_DIALOG_SUSPENDED_ACCOUNT:
    		dialog = createErrorDialogToReturnRegister(
    		        R.string.sols_strings_error_sysact_suspended_account_txt,
    		        R.string.sols_strings_error_dialog_title_txt, target);
    		break;
        case ID_ERROR_DIALOG_CANNOT_PROCEED:
    		msg = getText(R.string.sols_strings_error_cannot_proceed_txt);
    		title = getText(R.string.sols_strings_error_dialog_title_txt);
    		dialog = createErrorDialog(msg, title, target);
    		break;
        case ID_ERROR_DIALOG_REGISTERED_COSOLE_FULL:
        	msg = getText(R.string.sols_strings_error_reach_max_number_of_account_registration_txt);
            title = getText(R.string.sols_strings_error_dialog_title_txt);
            dialog = createErrorDialog(msg, title, target);
            break;
        case ID_ERROR_DIALOG_SESSION_MGR_NETWORK_ERROR:
        case ID_ERROR_DIALOG_SYSACT_NETWORK_ERROR:
            msg = getText(R.string.sols_strings_error_network_error_txt);
            title = getText(R.string.sols_strings_error_dialog_title_txt);
            dialog = createErrorDialog(msg, title, target);
            break;
        case ID_ERROR_DIALOG_INVALID_PSWD_AND_REGISTER_AGAIN:
            dialog = createErrorDialogToReturnRegister(
                    R.string.sols_strings_error_password_not_correct_txt,
                    R.string.sols_strings_error_incorrect_password_dialog_title_txt, target);
            break;
        case ID_ERROR_DIALOG_NEED_TO_ENTER_PASSWORD_ACTIVATING:
        	msg = getText(R.string.sols_strings_error_need_to_input_password_txt);
        	// passwordDialogShowed is passed as the activate flag: true reopens the activate
        	// password dialog (ID 30), and false, as in the next case, reopens the deactivate one
        	// (ID 31).
        	passwordDialogShowed = true;
            dialog = createInvalidPasswordErrorDialog(msg, passwordDialogShowed, target);
            break;
        case ID_ERROR_DIALOG_NEED_TO_ENTER_PASSWORD_DEACTIVATING:
        	msg = getText(R.string.sols_strings_error_need_to_input_password_txt);
            dialog = createInvalidPasswordErrorDialog(msg, passwordDialogShowed, target);
            break;
        case ID_ERROR_DIALOG_INCORRECT_PASSWORD_ACTIVATING:
        	// Deliberate fall-through: the activating case sets the flag and then shares the
        	// message and builder call with the deactivating case.
        	passwordDialogShowed = true;
        case ID_ERROR_DIALOG_INCORRECT_PASSWORD_DEACTIVATING:
            msg = getText(R.string.sols_strings_error_password_not_correct_txt);
            dialog = createInvalidPasswordErrorDialog(msg, passwordDialogShowed, target);
            break;
        case ID_DRMDIALOG_DEVICE_HAS_ALREADY_ACTIVATED_FOR_ACTIVATE:
        	dialog = createAlertDialogIfToActivateForce();
        	break;
        case ID_WIFI_ALERT_ASK_IFTO_OPEN_WIFI_SETTINGS:
            dialog = createAttentionDialogToConnectWiFi();
            break;
        default:
            break;
        }
        return dialog;
    }

    /**
     * Always returns true, consuming the click. Without Wi-Fi, it posts the Wi-Fi alert and
     * returns before any tracking or processor creation. Otherwise it decides the direction by
     * identity with the first preference, so any other preference means deactivate.
     */
    @Override
    public boolean onPreferenceTreeClick
            (PreferenceScreen aPreferenceScreen, Preference aPreference) {
        Activity activity = getActivity();
        if (null != activity) {
        	if (!SolsConnectivityChecker.getInstance().isWifiConnected(activity)) {
                mHandlerForDialog.sendEmptyMessage(ID_WIFI_ALERT_ASK_IFTO_OPEN_WIFI_SETTINGS);
                return true;
        	}
        	
            boolean activate;
            String eventActionInfo;
            if (aPreferenceScreen.getPreference(POSITION_ACTIVATE) == aPreference) {
                activate = true;
                // check if password is required
                if (((StoreClientApplication)activity.getApplication()).isNeedToConfirmPassword()) {
                    showPasswordDialog(activate);
                }
                else {
                    // no password required. Show dialog to confirm action before start activating.
                    mHandlerForDialog.sendEmptyMessage(ID_ALERTDIALOG_FOR_ACTIVATE);
                }
                eventActionInfo = "Device activation - activate";
            }
            else {
                activate = false;
                // Always show dialog to confirm action before start deactivating.
                mHandlerForDialog.sendEmptyMessage(ID_ALERTDIALOG_FOR_DEACTIVATE);
                eventActionInfo = "Device activation - deactivate";
            }

            // Save GA event info.
            GASessionManager.getInstance().trackEvent("Settings item tapped", eventActionInfo);

            // The dialogs posted above are only queued. When this runs on the handlers' thread,
            // they appear after this method returns, so the new processor is in place before any
            // dialog button can use it.
            mProcessor = mProcFactory.getActivationProcessor(activity, this, activate);
        }

        return true;
    }

    /**
     * Called from the confirmation dialog's OK. It uses the stored sign-in password, not a typed
     * one, to open the session.
     */
    private void startCreateSession(boolean aActivate) {

        String password =
                SolsSettingsMgr.getSignInPasswd(getActivity());

        doStartCreateSession(password, aActivate);
    }

    /**
     * Requests the session and then shows the direction's wait dialog. The processor reports back
     * through onCreateUserSession, which starts processing. The wait dialog is later closed by
     * onComplete or by one of the error callbacks.
     */
    private void doStartCreateSession(String aPassword, boolean aIsActivate) {
        mProcessor.createUserSession(aPassword);
        if (aIsActivate) {
            mHandlerForDialog.sendEmptyMessage(ID_WAITDIALOG_ACTIVATING);
        }
        else {
            mHandlerForDialog.sendEmptyMessage(ID_WAITDIALOG_DEACTIVATING);
        }
    }

    private void startActivationProcess() {
        mProcessor.startProcessing();
    }

    /**
     * Sets the force flag before processing starts and skips session creation, reusing the current
     * processor. It reopens the activating wait dialog because onDRMProcessingError closed it
     * before offering this choice.
     */
    private void startForceActivationProcess() {
    	mProcessor.setForceActivate(true);
        mHandlerForDialog.sendEmptyMessage(ID_WAITDIALOG_ACTIVATING);
        startActivationProcess();
    }

    /**
     * The dialog ID fixes the direction: ID 30 authenticates for activation, and anything else for
     * deactivation. Cancel does nothing, so the flow simply ends there.
     */
    private SolsDialogFragment createPasswordDialog (final int id) {
        SolsPasswordDialogFragment.IListener passwordDialogListener = new SolsPasswordDialogFragment.IListener(){
            @Override
            public void onAuthenticate(String password) {
                startAuthenticate(password, id == ID_PASSWORD_DIALOG_BEFORE_ACTIVATE);
            }
            @Override
            public void onCancel() {}
        };
    	return SolsPasswordDialogFragment.newInstance(id, passwordDialogListener);
    }

    /**
     * A null or empty password is rejected before any request. For example, "" while activating
     * posts ID 42, whose OK or cancel reopens the password dialog. Otherwise the typed password is
     * checked with the stored sign-in ID, and the answer comes back in onAuthenticationDone or
     * onSessionManagerError.
     */
    private void startAuthenticate(String aPass, boolean aActivate) {
        String signinId = SolsSettingsMgr.getSignInID(getActivity());
        if (aPass == null || aPass.equals("")) {
            if (aActivate) {
                mHandlerForDialog.sendEmptyMessage(ID_ERROR_DIALOG_NEED_TO_ENTER_PASSWORD_ACTIVATING);
            }
            else {
                mHandlerForDialog.sendEmptyMessage(ID_ERROR_DIALOG_NEED_TO_ENTER_PASSWORD_DEACTIVATING);
            }
        }
        else {
        	mProcessor.authenticate(signinId, aPass);
            mHandlerForDialog.sendEmptyMessage(ID_WAITDIALOG_VERIFYING_PASSWORD);
        }
    }

    /**
     * Positive and negative buttons share one listener; only the positive one acts, starting the
     * session with the stored password. The builder gets a null target, unlike the error dialogs.
     */
    private AlertDialog createQueryDialogBeforeProcessing(final boolean aActivate) {
        CharSequence msg;
        CharSequence title;
        if (aActivate) {
            msg = getText(R.string.sols_strings_sysact_dialog_act_txt);
            title = getText(R.string.sols_strings_sysact_dialog_title_act_txt);
        }
        else {
            msg = getText(R.string.sols_strings_sysact_dialog_deact_txt);
            title = getText(R.string.sols_strings_sysact_dialog_title_deact_txt);
        }

        CharSequence buttonOk = getText(R.string.sols_strings_button_ok_txt);
        CharSequence buttonCancel = getText(R.string.sols_strings_button_cancel_txt);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface aDialog, int aWhich) {
                if (DialogInterface.BUTTON_POSITIVE == aWhich) {
                    startCreateSession(aActivate);
                }
            }
        };

        AlertDialog alertDialog =
                new SolsAlertDialogBuilder(getActivity(), null)
        .setTitle(title)
        .setMessage(msg)
        .setPositiveButton(buttonOk, onClickListener)
        .setNegativeButton(buttonCancel, onClickListener)
        .create();

        return alertDialog;
    }

    private ProgressDialog createWaitDialog(CharSequence aMessage, SolsDialogFragment target) {
        ProgressDialog dialog = SolsDialogCreator.createProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(aMessage);
        // Making the wrapping fragment non-cancelable keeps Back from dismissing the spinner, so
        // only removeDialog closes it.
        target.setCancelable(false);
        return dialog;
    }

    /**
     * Picks the wait dialog that matches the direction: ID 20 when activating, 21 when
     * deactivating.
     */
    private void closeWaitDialogInActivating(boolean aActivate) {
        if (aActivate) {
            removeDialog(ID_WAITDIALOG_ACTIVATING);
        }
        else {
            removeDialog(ID_WAITDIALOG_DEACTIVATING);
        }
    }

    /**
     * OK and cancel both finish the host activity without setting a result.
     */
    private AlertDialog createErrorDialog(CharSequence aMessage, CharSequence aTitle, SolsDialogFragment target) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    finishActivity();
                }
            }
        };
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finishActivity();
            }
        };

        return doCreateErrorDialog(aMessage, aTitle, onClickListener, onCancelListener, target);
    }

    /**
     * Both OK and cancel reopen the password dialog for aActivate. The user therefore loops until
     * a password is accepted or the password dialog itself is cancelled.
     */
    private AlertDialog createInvalidPasswordErrorDialog
    (CharSequence aMessage, final boolean aActivate, SolsDialogFragment target) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    showPasswordDialog(aActivate);
                }
            }
        };
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showPasswordDialog(aActivate);
            }
        };

        CharSequence title = getText(R.string.sols_strings_error_incorrect_password_dialog_title_txt);

        return doCreateErrorDialog(aMessage, title, onClickListener, onCancelListener, target);
    }

    /**
     * Finishes with result 51 and an empty Intent on either exit path.
     */
    private AlertDialog createErrorDialogToReturnRegister(
    	int aMsgStringId, int aTitleStringId, SolsDialogFragment target) {

    	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    finishActivityWithResult(51);
                }
            }
        };
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	finishActivityWithResult(51);
            }
        };

        return doCreateErrorDialog(
                getText(aMsgStringId),
                getText(aTitleStringId),
                onClickListener,
                onCancelListener,
                target);
    }

    /**
     * Same shape as the register variant, but the result code is 112.
     */
    private AlertDialog createErrorDialogToShutDownSOLS(
    	int aMsgStringId, int aTitleStringId, SolsDialogFragment target) {

    	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    finishActivityWithResult(112);
                }
            }
        };
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	finishActivityWithResult(112);
            }
        };

        return doCreateErrorDialog(
                getText(aMsgStringId),
                getText(aTitleStringId),
                onClickListener,
                onCancelListener,
                target);
    }

    /**
     * A single OK button plus a cancel listener, so callers get the same behaviour from OK and
     * from Back through the two listeners they pass in.
     */
    private AlertDialog doCreateErrorDialog(
            CharSequence aMessage,
            CharSequence aTitle,
            DialogInterface.OnClickListener aOnClickListener,
            DialogInterface.OnCancelListener aOnCancelListener,
            SolsDialogFragment target) {

        CharSequence buttonOk =
                getText(R.string.sols_strings_button_ok_txt);

        AlertDialog alertDialog =
                new SolsAlertDialogBuilder(getActivity(), target)
            .setTitle(aTitle)
            .setIconAttribute(android.R.attr.alertDialogIcon)
            .setMessage(aMessage)
            .setPositiveButton(buttonOk, aOnClickListener)
            .setOnCancelListener(aOnCancelListener)
            .create();

        return alertDialog;
    }
    
    /**
     * The caution text is formatted with the OK label as its argument. OK restarts processing in
     * force mode; Cancel shares the listener but does nothing, leaving the flow ended with the
     * wait dialog already closed.
     */
    private AlertDialog createAlertDialogIfToActivateForce() {
    	// setting up the title
    	CharSequence title = getText(R.string.sols_strings_dialog_title_notes_txt);
        // setting up the buttons
        CharSequence okCharSequence = getText(R.string.sols_strings_button_ok_txt);
        CharSequence cancelCharSequence = getText(R.string.sols_strings_button_cancel_txt);
        // setting up the message
        String caution = 
                getActivity().getString(R.string.sols_strings_psv_overwrite_activation_txt,
                okCharSequence);

        // setting up the OnClickListener    
        DialogInterface.OnClickListener onClickLsner1 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    startForceActivationProcess();
                }
            }
        };

        return
                new SolsAlertDialogBuilder(getActivity(), null)
        .setIconAttribute(android.R.attr.alertDialogIcon)
        .setTitle(title)
        .setMessage(caution)
        .setPositiveButton(okCharSequence, onClickLsner1)
        .setNegativeButton(cancelCharSequence, onClickLsner1)
        .create();
    }
    
    /**
     * OK opens the system Wi-Fi picker through the overridden startActivity and queues the long
     * guide toast. Cancel has no listener and only dismisses the dialog.
     */
    private AlertDialog createAttentionDialogToConnectWiFi() {
    	// setting up the title
    	CharSequence title = getText(R.string.sols_strings_dialog_title_notes_txt);
    	// setting up the buttons
        CharSequence okCharSequence = getText(R.string.sols_strings_button_ok_txt);
        CharSequence cancelCharSequence = getText(R.string.sols_strings_button_cancel_txt);
        // setting up the message
        CharSequence message = getText(R.string.sols_strings_error_turn_on_wifi_for_system_activation_txt);
        
        // setting up the OnClickListener    
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                    startActivity(intent);
                    mHandlerForToast.sendEmptyMessage(ID_TOAST_GUIDE_WIFI_SETTINGS);
                }
            }
        };

        return
                new SolsAlertDialogBuilder(getActivity(), null)
            .setTitle(title)
            .setIconAttribute(android.R.attr.alertDialogIcon)
            .setMessage(message)
        .setPositiveButton(okCharSequence, onClickListener)
        .setNegativeButton(cancelCharSequence, null)
        .create();
    }

    /**
     * Closes any open password dialog with the same ID first. Because the close is queued before
     * the show, the old one goes before the new one appears. A fresh fragment is built each time
     * so its listener carries the current direction.
     */
    private void showPasswordDialog(boolean aActivate) {
        
        int dialogId;
        if (aActivate) {
            dialogId = ID_PASSWORD_DIALOG_BEFORE_ACTIVATE;
        }
        else {
            dialogId = ID_PASSWORD_DIALOG_BEFORE_DEACTIVATE;
        }
        removeDialog(dialogId);
        SolsDialogFragment dialog = createPasswordDialog(dialogId);
        Message msg = mHandlerForDialog.obtainMessage(dialogId, dialog);
        mHandlerForDialog.sendMessage(msg);
    }

    /**
     * Posts toast ID 60 for activation or 61 for deactivation; the handler checks that the
     * fragment is still attached.
     */
    private void showSucceedToast(boolean aActivate) {
        if (null != mHandlerForToast) {
            int msgId;
            if (aActivate) {
                msgId = ID_TOAST_ACTIVATE_SUCCESS;
            }
            else {
                msgId = ID_TOAST_DEACTIVATE_SUCCESS;
            }
            mHandlerForToast.sendEmptyMessage(msgId);
        }
    }

    private void finishActivity() {
        Activity activity = getActivity();
        if (null != activity) {
            activity.finish();
        }
    }
    
    /**
     * The caller of the host activity receives aResult with an empty Intent. Nothing happens when
     * the fragment is detached.
     */
    private void finishActivityWithResult(final int aResult) {
    	Activity activity = getActivity();
    	if (activity != null) {
    		activity.setResult(aResult, new Intent());
    		activity.finish();
    	}
    }

    /**
     * The success path closes the matching wait dialog and shows a toast; the host activity stays
     * open.
     */
    @Override
    public void onComplete(boolean aActivate) {

        closeWaitDialogInActivating(aActivate);
        showSucceedToast(aActivate);
    }

	/**
	 * Second step of the sequence: once the session exists, processing starts. The processor was
	 * created with its direction by the factory, so aActivate is not needed here.
	 */
	@Override
	public void onCreateUserSession(boolean aActivate) {
		startActivationProcess();
	}

	/**
	 * Closes the verifying spinner and then shows the direction's confirmation dialog. Only
	 * activation records the password confirmation time on the application; the show is skipped
	 * when the fragment is detached.
	 */
	@Override
	public void onAuthenticationDone(boolean aActivate) {
		removeDialog(ID_WAITDIALOG_VERIFYING_PASSWORD);
		final Activity activity = getActivity();
		if (activity != null) {
			if (aActivate) {
				((StoreClientApplication)activity.getApplication()).updatePasswordConfirmationTime();
				mHandlerForDialog.sendEmptyMessage(ID_ALERTDIALOG_FOR_ACTIVATE);
			}
			else {
				mHandlerForDialog.sendEmptyMessage(ID_ALERTDIALOG_FOR_DEACTIVATE);
			}
		}
	}

	/**
	 * The error may arrive during password verification or during session creation. The verifying
	 * spinner and the direction's wait dialog are therefore both closed, and closing one that is
	 * not shown is left to the host.
	 */
	@Override
	public void onSessionManagerError(SessionError aErrorCode,
			String aPassword, boolean aActivate) {
        removeDialog(ID_WAITDIALOG_VERIFYING_PASSWORD);
        // before getting err, it's either activating or deactivating
        // so one of the dialogs is shown.
        if (aActivate) {
        	removeDialog(ID_WAITDIALOG_ACTIVATING);
        }
        else {
        	removeDialog(ID_WAITDIALOG_DEACTIVATING);
        }

        switch (aErrorCode) {
        // If the rejected password equals the stored sign-in password, the stored credentials
        // themselves failed, so the register-again dialog (result 51) is shown. Otherwise the
        // typed password was wrong: for example, stored "a" and typed "b" while activating posts
        // ID 40, which reopens password entry.
        case INVALID_ACCOUNT_ERROR:
        	final Activity activity = getActivity();
        	if (activity != null) {
        		String registeredPassword = SolsSettingsMgr.getSignInPasswd(activity);
        		if (aPassword.equals(registeredPassword)) {
		            mHandlerForDialog.sendEmptyMessage(ID_ERROR_DIALOG_INVALID_PSWD_AND_REGISTER_AGAIN);
		        }
		        else {
		            int id;
		            if (aActivate) {
		            	id = ID_ERROR_DIALOG_INCORRECT_PASSWORD_ACTIVATING;
		            }
		            else {
		            	id = ID_ERROR_DIALOG_INCORRECT_PASSWORD_DEACTIVATING;
		            }
		            mHandlerForDialog.sendEmptyMessage(id);
		        }
        	}
        	break;
		// Both reapproval cases finish at once, with result 49 or 50, without showing any dialog.
		case EULA_REAPPROVAL_REQUIRED:
			finishActivityWithResult(49);
			break;
		case MASTER_EULA_REAPPROVAL_REQUIRED:
			finishActivityWithResult(50);
			break;
        case INACTIVE_ACCOUNT_ERROR:
        	mHandlerForDialog.sendEmptyMessage(ID_ERROR_DIALOG_INACTIVE_ACCOUNT_ERROR);
        	break;
        case INACTIVE_DEVICE_ERROR:
        	mHandlerForDialog.sendEmptyMessage(ID_ERROR_DIALOG_INACTIVE_DEVICE_ERROR);
        	break;
        // Both network cases post ID 54. Every other session error posts ID 44, which shows the
        // same network message.
        case NETWORK_ERROR:
        case NETWORK_OUT_OF_RANGE:
            mHandlerForDialog.sendEmptyMessage(ID_ERROR_DIALOG_SESSION_MGR_NETWORK_ERROR);
        	break;
        default:
        	mHandlerForDialog.sendEmptyMessage(ID_ERROR_DIALOG_SYSACT_NETWORK_ERROR);
        }
        
	}

	/**
	 * Maps the action token download codes to dialogs. For example, 21 leads to the register-again
	 * path with result 51, 27 to the shutdown path with result 112, and 50 to a plain error that
	 * finishes the activity. Unlisted codes fall back to the network error.
	 */
	@Override
	public void onActionTokenDLError(int aErrorCode, ATDLerConsoleInfo aConsolInfo,
			boolean aActivate) {
        closeWaitDialogInActivating(aActivate);
        switch (aErrorCode) {
		case 1:
		case 2:
		case 4:
			mHandlerForDialog.sendEmptyMessage(ID_ERROR_DIALOG_SYSACT_NETWORK_ERROR);
	        break;
		case 3:
			mHandlerForDialog.sendEmptyMessage(ID_ERROR_DIALOG_CANNOT_PROCEED);
        	break;
		case 21:
			mHandlerForDialog.sendEmptyMessage(ID_ERROR_DIALOG_INVALID_ACCOUNT_INFO);
        	break;
		case 50:
			mHandlerForDialog.sendEmptyMessage(ID_ERROR_DIALOG_REGISTERED_COSOLE_FULL);
        	break;
		case 31:
			mHandlerForDialog.sendEmptyMessage(ID_ERROR_DIALOG_SUSPENDED_ACCOUNT);
        	break;
		case 30:
			mHandlerForDialog.sendEmptyMessage(ID_ERROR_DIALOG_DEVICE_IS_NOT_ACTIVATED);
        	break;
		case 27:
			mHandlerForDialog.sendEmptyMessage(ID_ERROR_DIALOG_SUSPENDED_CONSOLE);
        	break;
		default:
	        mHandlerForDialog.sendEmptyMessage(ID_ERROR_DIALOG_SYSACT_NETWORK_ERROR);
		}
	}

	/**
	 * Code 3 while activating offers forced activation through ID 70; while deactivating it shows
	 * the not-activated error. Any other code shows the network error.
	 */
	@Override
	public void onDRMProcessingError(int aErrorCode, boolean aActivate) {
        closeWaitDialogInActivating(aActivate);
        switch (aErrorCode) {
		case 3:
			// the device has already been activated
			if (aActivate) {
		        mHandlerForDialog.sendEmptyMessage(ID_DRMDIALOG_DEVICE_HAS_ALREADY_ACTIVATED_FOR_ACTIVATE);
			}
			else {
		        mHandlerForDialog.sendEmptyMessage(ID_DRMDIALOG_DEVICE_HAS_ALREADY_ACTIVATED_FOR_DEACTIVATE);
			}
			break;
		default:
	        mHandlerForDialog.sendEmptyMessage(ID_ERROR_DIALOG_SYSACT_NETWORK_ERROR);
		}
	}

	/**
	 * Every native API error closes the direction's wait dialog and shows the generic network
	 * error dialog.
	 */
	@Override
	public void onNativeAPIError(int aErrorCode, boolean aActivate) {
		closeWaitDialogInActivating(aActivate);
        mHandlerForDialog.sendEmptyMessage(ID_ERROR_DIALOG_SYSACT_NETWORK_ERROR);
	}
}
