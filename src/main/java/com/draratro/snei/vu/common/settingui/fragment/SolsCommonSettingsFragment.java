/*
 * Builds and drives a preference-based settings screen. onCreate trims the XML preference tree to
 * what the device, the operator config and the account allow. onPreferenceTreeClick then sends
 * each tapped item to an intent, a dialog or a background job. Some account items first need the
 * sign-in password: the typed password goes to a session-creation job, and handleSessionError uses
 * the resulting SessionError together with mNextView to pick the next step. Background work runs
 * on AsyncThread, which posts a Message back to the handler from createAsyncProcessHander, where
 * progress dialogs are closed and results handled. Dialogs are shown and closed by integer id
 * through the hosting SolsBaseActivity, final outcomes go to the host through
 * IListener.finishActivityWithResult, and mDestroyed, set in onDetach, stops late results from
 * showing dialogs or launching activities.
 */
package com.draratro.snei.vu.common.settingui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientAPI;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.api.GetWalletOptions;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.tlv.WalletOptionTLV;
import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsBaseActivity;
import com.draratro.snei.vu.common.SolsConnectivityChecker;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.config.SolsOperatorConfig;
import com.draratro.snei.vu.common.dialog.SolsAlertDialogBuilder;
import com.draratro.snei.vu.common.dialog.SolsDialogCreator;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;
import com.draratro.snei.vu.common.dialog.SolsPasswordDialogFragment;
import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.common.sessionmanager.SessionError;
import com.draratro.snei.vu.common.settingmanager.SolsOperatorSettingsMgr;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.common.settingui.SolsSystemActivationActivity;
import com.draratro.snei.vu.common.storage.Storage;
import com.draratro.snei.vu.common.storage.StorageUtil;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.tracker.GASessionManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Class to handle Settings common for SnE and VU
 */
public class SolsCommonSettingsFragment extends PreferenceFragment {
    // ------------------------------------------------------------------
    // Public members
    // ------------------------------------------------------------------
    public static final String EXTRA_SHOW_PASSWORD_DIALOG = "show_password_dialog";
    // ------------------------------------------------------------------
    // Public classes
    // ------------------------------------------------------------------
    /** Interface for communication with the activity that is using this Fragment. */
    public interface IListener {
        /**
         * Receives the literal result codes used in this fragment (17, 48, 49, 50, 51 and 112);
         * codes 49, 50, 51 and 112 from the system activation activity are also forwarded here
         * unchanged.
         */
        public void finishActivityWithResult(int resultCode);
    }
    
    /**
     * Responsible for launching Android activities. 
     */
    public static class ActivityStarter {
        /**
         * launchActivity and launchActivityWithResult both route through the instance held in
         * mStarter rather than calling the activity directly, so this class is the single place
         * where intents leave the fragment.
         */
        public void startActivity(Activity activity, Intent intent) {
            activity.startActivity(intent);
        }
        
        public void startActivityForResult(Activity activity, Intent arg0, int arg1) {
            activity.startActivityForResult(arg0, arg1);
        }
    }
    
    // ------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------
    private static final String PREF_STORAGE_LOCATION = "setting_ask_storage_location";
    /**
     * These keys must match the android:key values in R.xml.settings. findPreference returns null
     * for a key that is missing or whose item onCreate removed; enablePreference and
     * setCheckPreference tolerate that, but direct casts and method calls on the result do not.
     */
    private static final String PREF_ACCOUNT_MANAGEMEMENT_SERVER = "account_management_server";
    private static final String PREF_ACCOUNT_MANAGEMEMENT_LOCAL = "account_management_local";
    private static final String PREF_ACCOUNT_BILLING_INFO = "account_billing_info";
    private static final String PREF_ACCOUNT_ACTIVATE = "account_activate";
    private static final String PREF_PASSWD_REMEMBER = "setting_passwd_remember";
    private static final String PREF_REDEEM_VOUCHER = "redeem_voucher";
    private static final String PREF_HELP = "sols_help";
    private static final String PREF_LEGAL = "info_legal";
    private static final String PREF_VERSION_INFO = "info_client_version";
    private static final String PREF_OSS = "info_oss";
    private static final String PREF_AUTO_SIGNIN = "setting_auto_signin";
    private static final String PREF_AUTO_PREVIEW = "setting_start_preview_automatically";
    private static final String PREF_WIFIONLY_CON_FOR_TRAILER = "wifionly_connection_for_trailer";
    private static final String PREF_WIFIONLY_CON_FOR_COMMERCIAL = "wifionly_connection_for_commercial";
	
    /** Categories */
    private static final String CAT_DOWNLOAD_SETTING = "download_setting_category";
    /**
     * Category keys; onCreate removes a category from the screen once the items it dropped leave
     * the category empty.
     */
    private static final String CAT_REQUIRE_WIFI = "require_wifi_category";
    private static final String CAT_ACCOUNT_SETTING = "account_setting_category";
    
    /**
     * Charset used to decode the decompressed licenses resource in getOssText.
     */
    private static final String ENCODE_UTF_8 = "UTF-8";
    /** Product Sub-Account ID */
    private static final long SUBACCOUNT = 2L;
    /** String buffer size */
    private static final int STRING_BUFFER_SIZE = 2048;
    /**
     * Bundle key under which onSaveInstanceState stores mOssString, so a recreated fragment reuses
     * the licenses HTML it already decompressed.
     */
    private static final String EXTRA_OPEN_SOURCE_LICENSES_STRING = "EXTRA_OPEN_SOURCE_LICENSES_STRING";

    /**
     * Compared against String.valueOf of the DELETE_ACCOUNT job result, so either a Boolean true
     * or the string true counts as success.
     */
    private static String RESULT_SUCCESS = "true";
	
    /** ID for starting the SystemActivation activity for result */
    public static final int REQ_ID_START_ACTIVITY_SYSYTEM_ACTIVATE = 100;
    
    // Enable flag for Radio button
    private static final int ENABLE = 1;
	
    /**
     * Values carried in Message.arg2 by the CHECK_REMEMBER_PASSWORD_SETTING job. They tell
     * handleRememberPasswdProgressMessage whether Message.obj holds a SessionError or an Integer
     * server code.
     */
    private static final int ERROR_TYPE_SESSION_ERROR = 1;
    private static final int ERROR_TYPE_NATIVE_API_ERROR = 2;
    
	
    // ------------------------------------------------------------------
    // Private members
    // ------------------------------------------------------------------
    private static final String TAG = "SOLS";
    /**
     * Result handler for every AsyncThread. startAyncThread creates it on first use and then
     * reuses it; the no-argument Handler constructor binds it to the looper of the thread that
     * made the first call.
     */
    private Handler mHandler = null;
    /**
     * Credentials for the session-creation jobs. loadSignInAccountInfo fills them from stored
     * settings, and the password dialog replaces mPasswd with the typed value.
     */
    private String mUserId = null;
    private String mPasswd = null;
    /**
     * Wallet options read by getPasswordRemenberSetting. setPasswordRemenberSetting sends both
     * flags back, so mWallet_AutoDepositFlg is returned with the value last read, and only
     * mWallet_CommercePasswdFlg is changed by the list dialog.
     */
    private WalletOptionTLV mWalletOptionTlv;
    private boolean mWallet_AutoDepositFlg = false;
    private boolean mWallet_CommercePasswdFlg = true;
    /**
     * Screen to open after a successful password check, one of the SolsCommand SHOW_* ids or
     * REDEEM_VOUCHER_CODE. startAuthenticate sets it; handleSessionError and AsyncThread read it.
     */
    private int mNextView;
    /** ListView for holding RememberPassword setting */
    private ListView mListPasswdRememberView = null;
	
    /** Checkbox for "Never show this again" in warning message dialog */
    private boolean mNeverShowPasswdRememberCheckFlg = false;
	
    /** Handler for creating dialog */
    private Handler mHandlerForDialog = new Handler() {
        // Callers post a dialog id here instead of showing the dialog directly. That defers
        // showDialog to a later turn of the looper and skips it entirely once onDetach has set
        // mDestroyed.
        public void handleMessage(android.os.Message aMsg) {
            if (!mDestroyed) {
                SolsCommonSettingsFragment.this.showDialog(aMsg.what);
            }
        }
    };

    // Actions to be taken when clicking items on PreferenceScreen
    private Preference mPref_AccountManagement_Server;
    private Preference mPref_AccountManagement_Local;
    private Preference mPref_BillingInfo;
    private Preference mPref_AccountActivate;
    private Preference mPref_RequirePasswd;
    private Preference mPref_RedeemBoucher;
    private Preference mPref_SolsHelp;
    private Preference mPref_LegalInfo;
    private Preference mPref_VersionInfo;
    private Preference mPref_OpenSourceLicenses;
    private CheckBoxPreference mCheckBoxPref_AutoSignIn;
    
    
    // ------------------------------------------------------------------
    // Open Source License
    // ------------------------------------------------------------------
    private AlertDialog mLicensesDialog;
    /**
     * WebView inside the licenses dialog; onDetach clears its cache and destroys it.
     */
    private WebView mOssView; 
    /**
     * Decompressed licenses HTML. It is cached after the first successful read and kept across
     * recreation through the saved instance state.
     */
    private String mOssString = null;
    
    // ------------------------------------------------------------------
    // Activity
    // ------------------------------------------------------------------
    private boolean mDestroyed = false;
    /**
     * Host callback taken in onAttach; the cast there requires the host activity to implement
     * IListener.
     */
    private IListener mListener = null;
    /**
     * Performs every activity launch; see launchActivity and launchActivityWithResult.
     */
    private ActivityStarter mStarter = new ActivityStarter();
    
    @Override
    public void onDetach() {
        // Marks the fragment as detached before anything else, so background results and queued
        // dialog messages that arrive afterwards are dropped.
        mDestroyed = true;
        if (mOssView != null) {
            // Destroys the WebView and clears the reference; createOssDialog builds a new one each
            // time the dialog is created.
            mOssView.clearCache(true);
            mOssView.destroy();
            mOssView = null;
        }
        super.onDetach();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement IListener. mDestroyed is reset
        // here because the same instance can be attached again after a detach.
        mListener = (IListener) activity;
        mDestroyed = false;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Restores the cached licenses HTML so startOpenSourceLicenses does not read the gzip
        // resource again.
        if (savedInstanceState != null) {
            mOssString = savedInstanceState.getString(EXTRA_OPEN_SOURCE_LICENSES_STRING);
        }
        
        // Inflates the whole preference tree first; the steps below only remove items from it.
        addPreferencesFromResource(R.xml.settings);
        
        boolean prevWifiRestricted;
        boolean commWifiRestricted;
        // isRestrictedToWiFiOnly throws IllegalStateException when the operator config is not set
        // up. The activity is then finished and initPreferenceUI never runs, so every mPref field
        // stays null.
        try {
        
            // Considering the network support on each use case
            prevWifiRestricted = SolsOperatorConfig.isRestrictedToWiFiOnly(getActivity().getApplicationContext(), SolsOperatorConfig.Usecase.PREVIEW);
            commWifiRestricted = SolsOperatorConfig.isRestrictedToWiFiOnly(getActivity().getApplicationContext(), SolsOperatorConfig.Usecase.COMMERCIAL);
        } catch (IllegalStateException e) {
            Log.e(TAG, this.getClass().getSimpleName() + " operator config not initialized. finishing activity.");
            getActivity().finish();
            return;
        }
        
        // Worked example: trailer not restricted, commercial restricted, mobile supported. Only
        // the commercial item is removed, and the category keeps the trailer item. If mobile
        // networks are unsupported, both items go and the second block removes the now empty
        // category.
        boolean isMobileNWSupported = SolsConnectivityChecker.getInstance().isMobileNetworkSupported(getActivity());
        // Removing the UI for the use cases which are not supported through multiple network
        if (prevWifiRestricted || !isMobileNWSupported) {
            // Removing the item for the Wi-Fi connection
            final PreferenceCategory cat = (PreferenceCategory) findPreference(CAT_REQUIRE_WIFI);
            
            // Trailer
            final Preference preview = findPreference(PREF_WIFIONLY_CON_FOR_TRAILER);
            cat.removePreference(preview);
        }
        
        if (commWifiRestricted || !isMobileNWSupported) {
            // Removing the item for the Wi-Fi connection
            final PreferenceCategory cat = (PreferenceCategory) findPreference(CAT_REQUIRE_WIFI);
            
            // Commercial
            final Preference commercial = findPreference(PREF_WIFIONLY_CON_FOR_COMMERCIAL);
            cat.removePreference(commercial);

            // Removing the category
            if (cat.getPreferenceCount() == 0) {
                // The emptiness check runs only here, after the commercial removal. Because this
                // block runs after the trailer block, an empty category is still caught when both
                // items are removed.
                getPreferenceScreen().removePreference(cat);
            }
        }
        
        // Removing unsupported SD setting
        final StorageUtil storageUtil = StorageUtil.getInstance();
        Storage sdStorage = storageUtil.getStorage(getActivity(), Storage.StorageType.EXTERNAL_CARD);
        
        // The storage-location choice is offered only when an external card exists and is mounted.
        if (sdStorage == null || sdStorage.getStorageState() != Storage.StorageState.MOUNTED) {
            final PreferenceCategory cat = (PreferenceCategory) findPreference(CAT_DOWNLOAD_SETTING);
            final Preference storageLocation = findPreference(PREF_STORAGE_LOCATION);
            cat.removePreference(storageLocation);
            // Removing the category
            if (cat.getPreferenceCount() == 0) {
                getPreferenceScreen().removePreference(cat);
            }
        }
        
        final NativeSessionMgr sessionMgr = NativeSessionMgr.getInstance();
        // Expects a STORE session to exist. When getAccountInfo returns null, the billing item
        // stays.
        NativeSession nativeSession = sessionMgr.currentSession(NativeClient.ApiType.STORE);
        AccountInfoTLV accountInfo = nativeSession.getAccountInfo();
        
        // Removing Billing information UI in case of Sub-Account
        if (accountInfo != null && accountInfo.getAccountLevel() == SUBACCOUNT) {
            final PreferenceCategory cat = (PreferenceCategory) findPreference(CAT_ACCOUNT_SETTING);
            final Preference billingInfo = findPreference(PREF_ACCOUNT_BILLING_INFO);
            cat.removePreference(billingInfo);
        }

        // Runs after all removals, so its findPreference lookups see the final tree.
        initPreferenceUI();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_OPEN_SOURCE_LICENSES_STRING, mOssString);
        super.onSaveInstanceState(outState);
    }
    
    /** Initialize the Preference UIs */
    private void initPreferenceUI() {
        // These references are compared by identity in onPreferenceTreeClick. An item removed in
        // onCreate yields null here.
        mPref_AccountManagement_Server = findPreference(PREF_ACCOUNT_MANAGEMEMENT_SERVER);
        mPref_AccountManagement_Local = findPreference(PREF_ACCOUNT_MANAGEMEMENT_LOCAL);
        mPref_BillingInfo = findPreference(PREF_ACCOUNT_BILLING_INFO);
        mPref_AccountActivate = findPreference(PREF_ACCOUNT_ACTIVATE);
        mPref_RequirePasswd = findPreference(PREF_PASSWD_REMEMBER);
        mPref_RedeemBoucher = findPreference(PREF_REDEEM_VOUCHER);
        mPref_SolsHelp = findPreference(PREF_HELP);
        mPref_LegalInfo = findPreference(PREF_LEGAL);
        mPref_VersionInfo = findPreference(PREF_VERSION_INFO);
        mPref_OpenSourceLicenses = findPreference(PREF_OSS);
        mCheckBoxPref_AutoSignIn = (CheckBoxPreference) findPreference(PREF_AUTO_SIGNIN);
        
        // Initialize Wi-Fi only check UI
        enableWifiOnlySetting(false);
        setCheckPreference(PREF_WIFIONLY_CON_FOR_TRAILER, false);
        setCheckPreference(PREF_WIFIONLY_CON_FOR_COMMERCIAL, false);
        
  		// Initialize autoplay trailer check UI
        setCheckPreference(PREF_AUTO_PREVIEW, SolsSettingsMgr.shouldStartPreviewAutomatically(getActivity()));
        
        // Initialize autologin UI
        boolean autoSignIn;
        
        // Auto sign-in can be toggled only when a password is stored. With an empty stored
        // password the box is shown unchecked and disabled, whatever the saved auto sign-in flag
        // says.
        if (SolsSettingsMgr.getSignInPasswd(getActivity(), false).equalsIgnoreCase("")) {
            mCheckBoxPref_AutoSignIn.setEnabled(false);
            mCheckBoxPref_AutoSignIn.setChecked(false);
        } else {
            mCheckBoxPref_AutoSignIn.setEnabled(true);
            autoSignIn = SolsSettingsMgr.getAutoSigninSetting(getActivity());
            mCheckBoxPref_AutoSignIn.setChecked(autoSignIn);
        }
        
        // Intialize app version Info
        try {
            // The version row shows the installed package's versionName and is disabled so a tap
            // does nothing. A failed lookup only logs and leaves the row as defined in XML.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo("com.draratro.snei.vu", PackageManager.GET_META_DATA);
            mPref_VersionInfo.setSummary(packageInfo.versionName);
            mPref_VersionInfo.setEnabled(false);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException occured when getting version info from Preference");
        } catch (Exception e) {
            Log.e(TAG, "Unknown Error occured when getting version info from Preference");
        }
        
        // Without NPAM support, the two account items are retitled as account management and
        // delete account. onPreferenceTreeClick makes the same check to route taps on the local
        // item.
        if (!SolsConfig.isNpamSupported(getActivity().getApplicationContext())) {
            mPref_AccountManagement_Server.setTitle(R.string.sols_strings_settings_account_management_txt);
            mPref_AccountManagement_Server.setSummary(R.string.sols_strings_settings_account_management_sub_txt);
            mPref_AccountManagement_Local.setTitle(R.string.sols_strings_settings_delete_account_txt);
            mPref_AccountManagement_Local.setSummary(R.string.sols_strings_settings_delete_account_sub_txt);
        }
    }
    
	/**
	 * Builds a new Dialog for a dialog id, hosted by the given SolsDialogFragment. Ids without a
	 * case yield null; this includes DIALOG_AUTHENTICATE_PASSWORD, whose dialog showDialog builds
	 * as a fragment itself. Most error ids share createAlertDialog, which switches on the id
	 * again.
	 */
	public Dialog onCreateDialogFragment(int id, Bundle args, final SolsDialogFragment target) {
	    Dialog dialog = null;

        switch (id) {
            case ModalDialogType.ERROR_NETWORK: {
                dialog = createAlertDialog(id, target);
                break;
            }
            case ModalDialogType.ERROR_INCORRECT_PASSWORD:
            case ModalDialogType.ERROR_INCORRECT_PASSWORD_NEED_TO_INPUT: {
                dialog = createAlertDialog(id, target);
                break;
            }
            case ModalDialogType.ERROR_INVALID_ACCOUNT: {
                dialog = createAlertDialog(id, target);
                break;
            }
            case ModalDialogType.ERROR_SUSPENDED_ACCOUNT:
            case ModalDialogType.ERROR_SUSPENDED_DEVICE: {
                dialog = createAlertDialog(id, target);
                break;
            }
            case ModalDialogType.ERROR_UNKNOWN: {
                dialog = createAlertDialog(id, target);
                break;
            }
            case ModalDialogType.NOTE_REMOVE_ACCOUNT_FROM_DEVICE:
            case ModalDialogType.CONFIRM_DELETE_ACCOUNT:
            case ModalDialogType.COMPLETE_DELETE_ACCOUNT: {
                dialog = createAlertDialog(id, target);
                break;
            }
            case ModalDialogType.WARN_REQUIRE_PASSWD: {
                dialog = createWarningDialog(id, target);
                break;
            }
            case ModalDialogType.DIALOG_REQUIRE_PASSWD: {
                dialog = createListDialog(target);
                break;
            }
            case ModalDialogType.SHOW_OPEN_SOURCE_LICENSES: {
                dialog = createOssDialog(target);
                break;
            }
            // Both progress cases use createProgressDialog, which also makes the hosting fragment
            // non-cancelable.
            case ModalDialogType.CHALLENGING_PASSWORD: {
                String progressMessage = getText(R.string.sols_strings_authenticating_password_txt).toString();
                dialog = createProgressDialog(progressMessage, target);
                break;
            }
            case ModalDialogType.PROGRESS_DIALOG_WAIT: {
                String waitMessage = getText(R.string.sols_strings_sys_please_wait_txt).toString();
                dialog = createProgressDialog(waitMessage, target);
                break;
            }
            case ModalDialogType.ALLOW_DATA_FOR_TRAILER:
            case ModalDialogType.ALLOW_DATA_FOR_COMMERCIAL: {
                dialog = createAllowMobileNetworkDialog(id, target);
                break;
            }
            case ModalDialogType.WIFI_CONNECT_BEFORE_SYSTEM_ACTIVATE: {
                dialog = createAttentionDialogToConnectWiFi(target);
                break;
            }
            case ModalDialogType.ERROR_CHILD_USER: {
                dialog = createAlertDialog(id, target);
                break;
            }
            default:
                break;
        }
        return dialog;
	}
	
	/**
	 * Create list dialog
	 * @return list dialog
	 */
	private AlertDialog createListDialog(final SolsDialogFragment target) {
		
		// Builds a two-row single-choice list. Row 0 sets mWallet_CommercePasswdFlg true (always
		// require the password) and row 1 sets it false. The initial check mirrors the flag the
		// CHECK_REMEMBER_PASSWORD_SETTING job read from the server.
		final SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(getActivity(), target);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), R.layout.settings_require_password_dialog);
		
		adapter.add(getActivity().getApplicationContext().getText(R.string.sols_strings_always_require_password_txt).toString());
		adapter.add(getActivity().getApplicationContext().getText(R.string.sols_strings_settings_remember_pass_not_ask_txt).toString());
		
		mListPasswdRememberView = new ListView(getActivity());
		mListPasswdRememberView.setAdapter(adapter);
		mListPasswdRememberView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		if (mWallet_CommercePasswdFlg) {
			mListPasswdRememberView.setItemChecked(0, true);
		} else {
			mListPasswdRememberView.setItemChecked(1, true);
		}
		// A tap only updates the flag; nothing is sent until OK.
		mListPasswdRememberView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    if (position == 0) {
			        mWallet_CommercePasswdFlg = true;
			    } else {
			        mWallet_CommercePasswdFlg = false;
			    }
			}
		});
		
		builder.setTitle(R.string.sols_strings_settings_require_pass_txt);
		builder.setView(mListPasswdRememberView);
		
		builder.setPositiveButton(R.string.sols_strings_button_ok_txt, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton) {
				// Requiring the password is saved directly. Turning it off first shows
				// WARN_REQUIRE_PASSWD, unless the user earlier chose never to see it, in which
				// case the setting is saved at once. Example: row 1, then OK, with the warning
				// setting still true opens the warning, and the warning's OK performs the save.
				if (mWallet_CommercePasswdFlg == true) {
				    startProgressDialogWithAsyncThread(ModalDialogType.PROGRESS_DIALOG_WAIT, SolsCommand.SET_WALLET_OPTIONS);
				} else {

				    // display message within SettingSubView
				    if (SolsSettingsMgr.getShowRequirePasswdWarningSetting(getActivity())) {
					
				        if (!mDestroyed) {
				            showDialog(ModalDialogType.WARN_REQUIRE_PASSWD);
				        }
				    } else {
				        startProgressDialogWithAsyncThread(ModalDialogType.PROGRESS_DIALOG_WAIT, SolsCommand.SET_WALLET_OPTIONS);
				    }
				}
			}
		}).create();
		return builder.create();
	}

	/**
	 * Creating alert dialog for each error
	 * @param dialogUsage : Type of dialog 
	 * @return Alert dialog with corresponding message
	 */
    private AlertDialog createAlertDialog(int dialogUsage, final SolsDialogFragment target) {
        // Every variant carries the alert icon. Each case sets its own title, message and button
        // listeners; an id without a case produces a dialog with only the icon.
        SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(this.getActivity(), target);
        
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        
        switch (dialogUsage) {
            case ModalDialogType.NOTE_REMOVE_ACCOUNT_FROM_DEVICE: {
                builder.setTitle(R.string.sols_strings_dialog_title_notes_txt);
                builder.setMessage(R.string.sols_strings_dialog_content_delete_account_notification_txt);
                builder.setPositiveButton(R.string.sols_strings_button_ok_txt, mDeleteAccountDialogListener);
                builder.setNegativeButton(R.string.sols_strings_button_cancel_txt, mDeleteAccountDialogListener);
                break;
            }
            case ModalDialogType.CONFIRM_DELETE_ACCOUNT: {
                builder.setTitle(R.string.sols_strings_delete_account_dialog_title_txt);
                builder.setMessage(R.string.sols_strings_delete_dialog_account_confirmation_txt);
                builder.setPositiveButton(R.string.sols_strings_button_ok_txt, mDeleteAccountFromDbDialogListener);

                builder.setNegativeButton(R.string.sols_strings_button_cancel_txt, mDeleteAccountFromDbDialogListener);
                break;
            }
            case ModalDialogType.COMPLETE_DELETE_ACCOUNT: {
                builder.setTitle(R.string.sols_strings_delete_account_complete_dialog_title_txt);
                builder.setMessage(R.string.sols_strings_delete_account_complete_txt);
                
                // OK and cancelling the completion notice both report 17 to the host, so the
                // screen closes after deletion either way.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            mListener.finishActivityWithResult(17);
                        }
                    }
                };
                builder.setPositiveButton(R.string.sols_strings_button_ok_txt, listener);
     
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mListener.finishActivityWithResult(17);
                    }
                };
                builder.setOnCancelListener(cancelListener);
                break;
            }
            case ModalDialogType.ERROR_INVALID_ACCOUNT: {
                builder.setTitle(R.string.sols_strings_error_incorrect_password_dialog_title_txt);
                builder.setMessage(R.string.sols_strings_error_password_not_correct_txt);
                builder.setPositiveButton(R.string.sols_strings_button_ok_txt, mOnClickByInvalidAccountListener);
                break;
            }
            case ModalDialogType.ERROR_SUSPENDED_ACCOUNT: {
                builder.setTitle(R.string.sols_strings_error_incorrect_password_dialog_title_txt);
                builder.setMessage(R.string.sols_strings_error_suspended_account_txt);
                builder.setPositiveButton(R.string.sols_strings_button_ok_txt, mOnClickBySuspendedAccountIDListener);
                break;
            }
            case ModalDialogType.ERROR_NETWORK: {
                builder.setTitle(R.string.sols_strings_error_network_error_dialog_title_txt);
                builder.setMessage(R.string.sols_strings_error_network_error_txt);
                builder.setPositiveButton(R.string.sols_strings_button_ok_txt, mDialogOnClickListener);
                break;
            }
            case ModalDialogType.ERROR_INCORRECT_PASSWORD_NEED_TO_INPUT: {
                builder.setTitle(R.string.sols_strings_error_incorrect_password_dialog_title_txt);
                builder.setMessage(R.string.sols_strings_error_need_to_input_password_txt);
                builder.setPositiveButton(R.string.sols_strings_button_ok_txt, mDialogReEnterPassrdOnClickListener);
                break;
            }
            case ModalDialogType.ERROR_INCORRECT_PASSWORD: {
                builder.setTitle(R.string.sols_strings_error_incorrect_password_dialog_title_txt);
                builder.setMessage(R.string.sols_strings_error_password_not_correct_txt);
                
                // OK closes any open password dialog and posts its id again. This gives the user
                // another attempt with the same mNextView.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (DialogInterface.BUTTON_POSITIVE == arg1) {
                            removeDialog(ModalDialogType.DIALOG_AUTHENTICATE_PASSWORD);
                            mHandlerForDialog.sendEmptyMessage(ModalDialogType.DIALOG_AUTHENTICATE_PASSWORD);
                        }
                    }
                }; 
                builder.setPositiveButton(R.string.sols_strings_button_ok_txt, listener);
                break;
            }
            case ModalDialogType.ERROR_SUSPENDED_DEVICE: {
                builder.setTitle(R.string.sols_strings_error_incorrect_password_dialog_title_txt);
                builder.setMessage(R.string.sols_strings_error_suspended_device_txt);
                
                DialogInterface.OnClickListener suspended_device_clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            // A suspended device ends the screen with code 112; no other action is
                            // offered.
                            mListener.finishActivityWithResult(112);
                        }
                    }
                };
                builder.setPositiveButton(R.string.sols_strings_button_ok_txt, suspended_device_clickListener);
                break;
            }
            case ModalDialogType.ERROR_UNKNOWN: {
                builder.setTitle(R.string.sols_strings_settings_delete_account_txt);
                builder.setMessage(R.string.sols_strings_error_unknown_error_txt);
                builder.setPositiveButton(R.string.sols_strings_button_ok_txt, mDialogOnClickListener);
                break;
            }
            case ModalDialogType.ERROR_CHILD_USER: {
                builder.setTitle(R.string.sols_strings_error_cannot_proceed_sub_dialog_title_txt);
                builder.setMessage(R.string.sols_strings_error_cannot_proceed_sub_txt);
                builder.setPositiveButton(R.string.sols_strings_button_ok_txt, mDialogOnClickListener);
                break;
            }
            default:
                break;
        }
        return builder.create();
    }

    /**
     * Creating warning dialog for the setting "Never show this again"
     * @param dialogUsage : Type of usage
     * @return Warning dialog
     */
    private AlertDialog createWarningDialog(int dialogUsage, final SolsDialogFragment target) {

        SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(this.getActivity(), target);

        switch (dialogUsage) {
            case ModalDialogType.WARN_REQUIRE_PASSWD: {
                // Resets the flag with each new checkbox, so a choice made in an earlier dialog
                // does not carry over.
                CheckBox chkBox = new CheckBox(getActivity());
                chkBox.setChecked(false);
                mNeverShowPasswdRememberCheckFlg = false;
                chkBox.setText(R.string.sols_strings_never_show_again_txt);
                
                chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mNeverShowPasswdRememberCheckFlg = isChecked;
                        buttonView.setChecked(isChecked);
                    }
                });			    				

                builder.setTitle(R.string.sols_strings_dialog_title_notes_txt);
                builder.setMessage(R.string.sols_strings_setting_change_affect_all_device_txt);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setView(chkBox);
                builder.setPositiveButton(R.string.sols_strings_button_ok_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            // Stores the opposite of the checkbox: ticking the box stores false,
                            // and createListDialog then skips this warning next time.
                            SolsSettingsMgr.setShowRequirePasswdWarningSetting(getActivity(), !mNeverShowPasswdRememberCheckFlg);
                            startProgressDialogWithAsyncThread(ModalDialogType.PROGRESS_DIALOG_WAIT, SolsCommand.SET_WALLET_OPTIONS);
                        }
                    }
                });

                builder.setNegativeButton(R.string.sols_strings_button_cancel_txt, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel sends nothing, so the server setting stays as it was, while
                        // mWallet_CommercePasswdFlg keeps the value chosen in the list.
                        if (DialogInterface.BUTTON_NEGATIVE == which) {
                            mNeverShowPasswdRememberCheckFlg = false;
                        }
                    }
                });
                break;
            }
            default:
                break;
        }
        return builder.create();
    }

	/**
	 * Used after an empty password entry: OK reopens the password dialog without closing one
	 * first.
	 */
	private DialogInterface.OnClickListener mDialogReEnterPassrdOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                mHandlerForDialog.sendEmptyMessage(ModalDialogType.DIALOG_AUTHENTICATE_PASSWORD);
            }
        }
	};
	
    /**
     * Suspended account: OK ends the screen with code 51.
     */
    private DialogInterface.OnClickListener mOnClickBySuspendedAccountIDListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                mListener.finishActivityWithResult(51);
            }
        }
	};
	
    /**
     * Invalid account: OK ends the screen with code 48.
     */
    private DialogInterface.OnClickListener mOnClickByInvalidAccountListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                mListener.finishActivityWithResult(48);
            }
        }
	};

    /**
     * Shared no-op listener; the button only dismisses the dialog.
     */
    private DialogInterface.OnClickListener mDialogOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };
	
    /** Listener for opening the sync settings */
    private DialogInterface.OnClickListener mDeleteAccountDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Serves both buttons of NOTE_REMOVE_ACCOUNT_FROM_DEVICE, and only the positive button
            // acts. If no activity handles the sync settings action, launchActivity only logs it.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    launchActivity(new Intent("android.settings.SYNC_SETTINGS"));
                    break;
                }
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                default:
                    break;
            }
        }
    };
	
    /** Listener for Deleting Account */
    private DialogInterface.OnClickListener mDeleteAccountFromDbDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only OK starts the DELETE_ACCOUNT job, with the wait dialog posted first.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    startProgressDialogWithAsyncThread(ModalDialogType.PROGRESS_DIALOG_WAIT, SolsCommand.DELETE_ACCOUNT);
                    break;
                }
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Message ids for mHandlerForWiFiSettingToast.
     */
    private static class ToastMessageId {
        private static final int TOAST_FOR_WIFI_SETTING = 1;
    }
    
    /** Handler for returning back to this view */
    private Handler mHandlerForWiFiSettingToast = new Handler() {
        @Override
        public void handleMessage(Message aMsg) {
            // Posted right after the Wi-Fi picker is launched, so the toast is shown on a later
            // turn of the looper.
            if (ToastMessageId.TOAST_FOR_WIFI_SETTING == aMsg.what) {
                Toast.makeText(getActivity(), 
                        getText(R.string.sols_strings_back_required_connected_to_wifi_txt), 
                        Toast.LENGTH_LONG).show();
            }
        }
    };
    
	/**
	 * Loading SignIn ID and Password from Preference of Sony Entertainment Unlimited
	 * @param useStoredPasswd how to set Password
	 */
    private void loadSignInAccountInfo(boolean useStoredPasswd) {
        // The user id always comes from settings. With useStoredPasswd false the password is
        // cleared, so the caller must supply one, as the password dialog does.
        mUserId = SolsSettingsMgr.getSignInID(getActivity());
        if (useStoredPasswd) {
            mPasswd = SolsSettingsMgr.getSignInPasswd(getActivity());
        } else {
            mPasswd = null;
        }
    }

	/**
	 * Preprocess of authenticating password
	 * @param nextView flag of function selected via settings
	 */
    private void startAuthenticate(int nextView) {
        // mNextView is set before the dialog id is posted because the session result that follows
        // is dispatched on it.
        mNextView = nextView;
        mHandlerForDialog.sendEmptyMessage(ModalDialogType.DIALOG_AUTHENTICATE_PASSWORD);
    }
	
	// Only these items may ask for password authentication.
	private boolean isShowPasswdDialog(String key) {
        // Only these four keys are gated, and for each one the application decides whether a new
        // confirmation is needed. handleSessionError updates the application's confirmation time
        // after a successful check.
        if ( key.equals(PREF_ACCOUNT_MANAGEMEMENT_SERVER) || 
                key.equals(PREF_ACCOUNT_BILLING_INFO) ||
                key.equals(PREF_PASSWD_REMEMBER) ||
                key.equals(PREF_REDEEM_VOUCHER) ) {
            return ((StoreClientApplication) this.getActivity().getApplication()).isNeedToConfirmPassword();
        } else {
            return false;
        }
	}

	/** 
	 * Click Listener 
	 * @param preferenceScreen appearing preference
	 * @param preference clicked preference
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    
	    // Returns true only for the items handled below, and each of those sends one tracker
	    // event. Keyless and unrecognised items return false so default handling applies.
	    boolean clickStatus = false;
	    String key = preference.getKey();
    
	    String gaEventAction = null;
	    
        if (null == key) {
            return clickStatus;
        }
    
        if (preference == mPref_AccountManagement_Server) {
            // Closes any password dialog still registered, so startAuthenticate opens a fresh one.
            removeDialog(ModalDialogType.DIALOG_AUTHENTICATE_PASSWORD);
            
            if (isShowPasswdDialog(key)) {        	
                startAuthenticate(SolsCommand.SHOW_ACCOUNT_MANEGEMENT);
            } else {        	
                // Start CAM web site
                startCamClientBrowser("ACTION_SOLS_SHOW_CAM",
                       "CATEGORY_ACCOUNT_MANAGEMENT_HOME");
            }
            gaEventAction = "Account management";
        } else if (preference == mPref_AccountManagement_Local) {
    	
            // Routes the same way initPreferenceUI titled the item: with NPAM support, the note
            // leading to sync settings; without it, the delete confirmation.
            if (SolsConfig.isNpamSupported(getActivity().getApplicationContext())) {
                startAccountManagementLocal();
            } else {
                startDeleteAccountFromDb();
            }
            
            gaEventAction = "Manage your account settings";
        } else if (preference == mPref_BillingInfo) {
            removeDialog(ModalDialogType.DIALOG_AUTHENTICATE_PASSWORD);
            
            // Authenticate password
            if (isShowPasswdDialog(key)) {
                startAuthenticate(SolsCommand.SHOW_BILLING_INFO);	
            } else {
                startCamClientBrowser("ACTION_SOLS_SHOW_CAM", "CATEGORY_ENTER_EDIT_BILLING_INFO");
            }
            
            gaEventAction = "Billing infomation";
        } else if (preference == mPref_AccountActivate) {
            startSystemActivateActivity();
            gaEventAction = "Device activation";            
        } else if (preference == mPref_RequirePasswd) {
            // Closes all three dialogs of the require-password flow, so the flow restarts from the
            // password check or the server read.
            removeDialog(ModalDialogType.DIALOG_AUTHENTICATE_PASSWORD);
            removeDialog(ModalDialogType.WARN_REQUIRE_PASSWD);
            removeDialog(ModalDialogType.DIALOG_REQUIRE_PASSWD);
            if (isShowPasswdDialog(key)) {
                startAuthenticate(SolsCommand.SHOW_REQURE_PASSWORD);	
            } else {
                // Without a password check, the stored credentials are used to read the server
                // setting.
                startRequrePassword(true);
            }
            gaEventAction = "Require password";
        } else if (preference == mPref_RedeemBoucher) {
            removeDialog(ModalDialogType.DIALOG_AUTHENTICATE_PASSWORD);
        
            if (isShowPasswdDialog(key)) {
                startAuthenticate(SolsCommand.REDEEM_VOUCHER_CODE);	
            } else {
                startCamClientBrowser("ACTION_SOLS_SHOW_CAM", "CATEGORY_REDEMPTION_VOUCHER_CODE");
            }
            gaEventAction = "Redeem prepared card";
        } else if (preference == mPref_SolsHelp) {
            // Records a page view, then opens the help page through an ACTION_VIEW intent.
            GASessionManager.getInstance().trackPageView("browse/help", getActivity());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.help-portal.example/support"));
            launchActivity(intent);
            gaEventAction = "Help";
        } else if (preference == mPref_LegalInfo) {
            startLegalActivity();
            gaEventAction = "Legal terms";
        } else if (preference == mPref_OpenSourceLicenses) {
            startOpenSourceLicenses();
            gaEventAction = "Open source licenses";
        } else if (preference == mCheckBoxPref_AutoSignIn) {
            startChangeAutoSignInSetting();
            gaEventAction = "Sign in automatically";
        } else if (preference.getKey().equals(PREF_STORAGE_LOCATION)) {
            CheckBoxPreference pref = (CheckBoxPreference) findPreference(PREF_STORAGE_LOCATION);
            Context context = this.getActivity().getApplicationContext();
            if (pref.isChecked()) {
                SolsSettingsMgr.setShowStorageLocationSetting(context, true);
            } else {
                SolsSettingsMgr.setShowStorageLocationSetting(context, false);
            }
            gaEventAction = "Storage location";
        } else if (preference.getKey().equals(PREF_WIFIONLY_CON_FOR_TRAILER)) {
            // Stays disabled until the save job's result re-enables it, or the warning dialog is
            // cancelled. Checked means any network is allowed, so only a switch to allowing mobile
            // data can raise the data-usage warning, and only when the operator config asks for
            // it.
            preference.setEnabled(false);
            CheckBoxPreference pref = (CheckBoxPreference) findPreference(PREF_WIFIONLY_CON_FOR_TRAILER);
            if (pref.isChecked() && SolsOperatorConfig.isShownDataUsageWarning(getActivity().getApplicationContext())) {
                showDialog(ModalDialogType.ALLOW_DATA_FOR_TRAILER);
            } else {
                startAyncThread(SolsCommand.WIFIONLY_CON_FOR_TRAILER);
            }
            gaEventAction = "Preview only under wifi";
        } else if (preference.getKey().equals(PREF_WIFIONLY_CON_FOR_COMMERCIAL)) {
            preference.setEnabled(false);
            CheckBoxPreference pref = (CheckBoxPreference) findPreference(PREF_WIFIONLY_CON_FOR_COMMERCIAL);
            if (pref.isChecked() && SolsOperatorConfig.isShownDataUsageWarning(getActivity().getApplicationContext())) {
                showDialog(ModalDialogType.ALLOW_DATA_FOR_COMMERCIAL);
            } else {
                startAyncThread(SolsCommand.WIFIONLY_CON_FOR_COMMERCIAL);
            }
            gaEventAction = "Commercial only under wifi";
	    } else if (preference.getKey().equals(PREF_AUTO_PREVIEW)) {
	        CheckBoxPreference pref = (CheckBoxPreference) findPreference(PREF_AUTO_PREVIEW);
	        SolsSettingsMgr.setStartPreviewAutomatically(getActivity(), pref.isChecked());
	        gaEventAction = "Play trailer automatically";
        } else {
            // Unrecognised keys are left to default handling and produce no tracker event.
            return clickStatus;
        }
        
        clickStatus = true;
        
        if (gaEventAction != null) {
            // Sending category and action to the GA Sever
            final String category = "Settings item tapped";
            GASessionManager.getInstance().trackEvent(category, gaEventAction);
        }
        
        return clickStatus;
    }
    
	private AlertDialog createAllowMobileNetworkDialog(int dialogUsage, SolsDialogFragment target) {
    	SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(getActivity(), target);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setTitle(R.string.sols_strings_dialog_title_notes_txt);
        builder.setMessage(R.string.sols_strings_dialog_content_data_usage_txt);
        
        // The dialog id picks the matching save command and checkbox; any id other than
        // ALLOW_DATA_FOR_TRAILER is treated as commercial.
        final int i = (dialogUsage == ModalDialogType.ALLOW_DATA_FOR_TRAILER) ? SolsCommand.WIFIONLY_CON_FOR_TRAILER : SolsCommand.WIFIONLY_CON_FOR_COMMERCIAL;
        
        builder.setPositiveButton(R.string.sols_strings_button_ok_txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // OK saves the value already ticked; the item is re-enabled when the job's result
                // reaches the async handler.
                SolsCommonSettingsFragment.this.startAyncThread(i);
                }
            });
            
        final CheckBoxPreference pref = (dialogUsage == ModalDialogType.ALLOW_DATA_FOR_TRAILER) ? 
                (CheckBoxPreference) findPreference(PREF_WIFIONLY_CON_FOR_TRAILER) : (CheckBoxPreference) findPreference(PREF_WIFIONLY_CON_FOR_COMMERCIAL);
            
        builder.setNegativeButton(R.string.sols_strings_button_cancel_txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel and back both undo the tick and re-enable the item. The click handler had
                // disabled it, and no job will run to re-enable it.
                pref.setChecked(false);
                pref.setEnabled(true);
             }
          });
            
          builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
              public void onCancel(DialogInterface dialog) {
                  pref.setChecked(false);
                  pref.setEnabled(true);
              }
            });
            
        return builder.create();
    }
	
    private AlertDialog createOssDialog(SolsDialogFragment target) {
        // View
        mOssView = new WebView(getActivity());
        // Dialog
        final SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(getActivity(), target);
        
        // Renders the cached HTML string with no base URL. The title reads loading until
        // onPageFinished sets the licenses title; that callback relies on mLicensesDialog, which
        // is assigned below on the same thread before the callback can run.
        mOssView.loadDataWithBaseURL(null, mOssString, "text/html", "utf-8", null);
        mOssView.setWebViewClient(new WebViewClient() {
          @Override
          public void onPageFinished(WebView view, String url) {
              mLicensesDialog.setTitle(R.string.sols_strings_settings_open_source_licenses_txt);
          }
        });
        
        builder.setView(mOssView);
        builder.setTitle(R.string.sols_strings_license_activity_loading_txt);
        
        mLicensesDialog = builder.create();
        return mLicensesDialog;
    }
    
    /**
     * Reads the gzipped open source licenses notice.
     * @return the notice text, or null if it could not be read or is empty
     */
    private StringBuilder getOssText() {
        // Decompresses the raw gzip resource and decodes it as UTF-8, reading up to 2048 chars per
        // call until read returns -1.
        StringBuilder data = null;

        char[] tmp;
        InputStreamReader inputReader = null;
        try {
            data = new StringBuilder(STRING_BUFFER_SIZE);
            tmp = new char[STRING_BUFFER_SIZE];
            GZIPInputStream g = new GZIPInputStream(getResources().openRawResource(R.raw.notice_html_gz));
            inputReader = new InputStreamReader(g, ENCODE_UTF_8);
            int numRead = 0;
            while ((numRead = inputReader.read(tmp)) >= 0) {
                data.append(tmp, 0, numRead);
            }
        } catch (Exception e) {
            Log.e(TAG, this.getClass().getSimpleName() + ":" + e.getMessage());
            // Any failure, including a bad gzip header or a decode error, discards the text read
            // so far.
            data = null;
        } finally {
            if (inputReader != null) {
                try {
                    // Closing the reader also closes the GZIP and resource streams it wraps.
                    inputReader.close();
                } catch (IOException e) {
                    Log.e(TAG, this.getClass().getSimpleName() + ":" + e.getMessage());
                }
            }
        }

        // An empty resource is reported the same way as a read failure, so the caller shows the
        // unavailable toast.
        if (TextUtils.isEmpty(data)) {
            data = null;
        }
        
        return data;
    }

    /**
     * Shows an error message if OSS are not available.
     */
    private void showError() {
        Toast.makeText(getActivity(), R.string.sols_strings_license_activity_unavailable_txt,
                Toast.LENGTH_LONG).show();
    }
	
    /**
     * Creating a session
     * @param userID SignIn ID
     * @param passwd SignIn Password
     * @return Session Error
     */
    private SessionError createSession(String userID, String passwd) {
        SessionError e = SessionError.SUCCESS;
        NativeSessionMgr sessionMgr = NativeSessionMgr.getInstance();
        // Creates the CAM session with the given credentials through NativeSessionMgr and returns
        // its status; called from AsyncThread.
        return sessionMgr.createCamSession(getActivity().getApplicationContext(), userID, passwd );
    }
	
    /**
     * Getting the setting for RememberPasssword
     * @param userID SignIn ID
     * @param passwd SignIn Password
     * @return Result
     */
    private int getPasswordRemenberSetting(String userID, String passwd) {

        // Starts from UNKNOWN_ERROR, so client-side and other exceptions report that code, while a
        // server exception reports its own code. Uses the current CAM session, which the
        // CHECK_REMEMBER_PASSWORD_SETTING job has just turned into a user session if needed.
        int result = NativeServerSpec.UNKNOWN_ERROR.getCode();
	
        NativeSessionMgr sessionMgr = NativeSessionMgr.getInstance();
        try {
            NativeClient nativeClient;
            nativeClient = sessionMgr.currentSession(NativeClient.ApiType.CAM).getNativeClient();
            GetWalletOptions api = NativeClientAPI.getWalletOptions(nativeClient);
            TLVParser parser = api.getParser();
            mWalletOptionTlv = (WalletOptionTLV) parser.getInstance(Tag.WALLET_OPTION_TLV);
            // Resets both flags before parsing; only a value of exactly 1 sets a flag. For
            // example, a commerce flag of 0 or 2 reads as false.
            mWallet_CommercePasswdFlg = false;
            mWallet_AutoDepositFlg = false;
            if (mWalletOptionTlv.getCommercePasswordFlag() == 1) {
                mWallet_CommercePasswdFlg = true;
            }
            if (mWalletOptionTlv.getAutoDepositFlag() == 1) {
                mWallet_AutoDepositFlg = true;
            }
            result = NativeServerSpec.OK.getCode();
            
        } catch (NativeServerException exServer) {
            result = exServer.getCode();
            Log.e(TAG, "NativeServerException occured:" + String.valueOf(exServer.getCode()));
        } catch (NativeClientException e) {
            Log.e(TAG, "NativeClientException occured");
        } catch (Exception e) {
            Log.e(TAG, "Exception occured");
        }
		
        return result;
    }

   	/**
	 * SetRequirePasswordSetting
	 * @return Result
	 */
    private int setPasswordRemenberSetting() {

        int result = NativeServerSpec.UNKNOWN_ERROR.getCode();
	
        NativeSessionMgr sessionMgr = NativeSessionMgr.getInstance();
        try {
            NativeClient nativeClient;
            nativeClient = sessionMgr.currentSession(NativeClient.ApiType.CAM).getNativeClient();
            // The flags travel as the strings true or false produced by String.valueOf.
            NativeClientAPI.setWalletOptions(nativeClient, String.valueOf(mWallet_AutoDepositFlg), String.valueOf(mWallet_CommercePasswdFlg));
            result = NativeServerSpec.OK.getCode();
            
        } catch (NativeServerException exServer) {
            result = exServer.getCode();
            Log.e(TAG, "NativeServerException occured:" + String.valueOf(exServer.getCode()));
        } catch (NativeClientException e) {
            Log.e(TAG, "NativeClientException occured");
        } catch (Exception e) {
            Log.e(TAG, "Exception occured");
        }
		
        return result;
    }


    /**
     * Start the CAM client browser
     * @param action intent action
     * @param addCategory	[Account Management link]	CATEGORY_ACCOUNT_MANAGEMENT_HOME
     * 						[Billing Information link] CATEGORY_ENTER_EDIT_BILLING_INFO
     * 						[Redeem voucher link] CATEGORY_REDEMPTION_VOUCHER_CODE
     */
    protected void startCamClientBrowser(String action, String addCategory) {
        // Builds an implicit intent from the action plus one category; if nothing handles it,
        // launchActivity only logs.
        Intent intent = new Intent(action);
        intent.addCategory(addCategory);
        launchActivity(intent);
    }
    
	/**
	 * Process progress bar with asynchronization
	 * @return message after processing
	 */
    private Handler createAsyncProcessHander() {
        // Runs on the looper of the thread that created it. Each result first closes the progress
        // dialogs, then gets the handling for its command in msg.what.
        Handler handler = new Handler() {
            public synchronized void handleMessage(Message msg) {
                boolean isRemoved = true;
                // arg1 is 0 only after a successful password check whose next step is the
                // require-password flow; in that case PROGRESS_DIALOG_WAIT is left open.
                // CHALLENGING_PASSWORD is closed for every result.
                if (msg.arg1 == 0) {
                    isRemoved = false;
                }
                if (isRemoved) {
                    removeDialog(ModalDialogType.PROGRESS_DIALOG_WAIT);
                }
                removeDialog(ModalDialogType.CHALLENGING_PASSWORD);
                
                Integer errorStatus = NativeServerSpec.UNKNOWN_ERROR.getCode(); 
                
                switch (msg.what) {
                    case SolsCommand.SET_WALLET_OPTIONS: {
                        // obj is the Integer from setPasswordRemenberSetting. OK shows nothing
                        // further; any other code goes to handleNativeAPIError.
                        errorStatus = (Integer) msg.obj;
                        if (!errorStatus.equals(NativeServerSpec.OK.getCode())) {
                            int nativeAPIErr = ((Integer) msg.obj).intValue();
                            handleNativeAPIError(nativeAPIErr);
                        }
                        break;
                    }
                    case SolsCommand.DELETE_ACCOUNT: {
                        // Success queues the completion notice, whose buttons end the screen with
                        // 17; any other value queues the unknown-error notice.
                        if (String.valueOf(msg.obj).equals(RESULT_SUCCESS)) {
                            mHandlerForDialog.sendEmptyMessage(ModalDialogType.COMPLETE_DELETE_ACCOUNT);
                        } else {
                            mHandlerForDialog.sendEmptyMessage(ModalDialogType.ERROR_UNKNOWN);
                        }
                        break;
                    }
                    // The Wi-Fi save jobs and the auto sign-in job only re-enable the item their
                    // click disabled.
                    case SolsCommand.WIFIONLY_CON_FOR_TRAILER: {
                        final Preference pref = findPreference(PREF_WIFIONLY_CON_FOR_TRAILER);
                        pref.setEnabled(true);
                        break;
                    }
                    case SolsCommand.WIFIONLY_CON_FOR_COMMERCIAL: {
                        final Preference pref = findPreference(PREF_WIFIONLY_CON_FOR_COMMERCIAL);
                        pref.setEnabled(true);
                        break;
                    }
                    case SolsCommand.SET_AUTOSIGNIN_SETTING: {
                        mCheckBoxPref_AutoSignIn.setEnabled(true);
                        break;
                    }
                    case SolsCommand.DIALOG_AUTHENTICATE_PASSWORD: {
                        // For the password check, the SessionError decides the next step through
                        // handleSessionError.
                        SessionError sessionErr = (SessionError ) msg.obj;
                        handleSessionError(sessionErr);
                        break;
                    }
                    case SolsCommand.CHECK_REMEMBER_PASSWORD_SETTING: {
                        handleRememberPasswdProgressMessage(msg);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }

            // arg2 says how to read obj: a SessionError from session creation, or an Integer
            // server code from the wallet-option read. Only an OK code opens the require-password
            // list dialog.
            private void handleRememberPasswdProgressMessage(Message msg) {
                final int errorType = msg.arg2;
                switch (errorType) {
                    case ERROR_TYPE_SESSION_ERROR: {    
                        handleSessionError((SessionError)msg.obj);
                        break;
                    }
                    case ERROR_TYPE_NATIVE_API_ERROR: {
                        int nativeApiError = (Integer) msg.obj;
                        if (nativeApiError == NativeServerSpec.OK.getCode()) {
                            mHandlerForDialog.sendEmptyMessage(ModalDialogType.DIALOG_REQUIRE_PASSWD);
                        } else {
                            handleNativeAPIError(nativeApiError);
                        }
                        break;
                    }
                    default: {
                        Log.w(TAG, this.getClass().getSimpleName() + ": Unexpected error" + String.valueOf(errorType));
                        break;
                    }
                }
            }
        };
        return handler;
    }
    
    /** 
     * Showing progress bar meanwhile processing by server
     * @param waitDialogID Progress bar displaying during processing
     * @param currentView  View during processing
     */
    private void startProgressDialogWithAsyncThread(int waitDialogID, int currentView) {
        // Posts the dialog before starting the thread, which puts the dialog ahead of the thread's
        // result when both handlers share the main looper. The result handler's removeDialog
        // therefore comes after the show.
        mHandlerForDialog.sendEmptyMessage(waitDialogID);
        startAyncThread(currentView);
    }
    
	/**
	 * @param message
	 * @return Progress dialog
	 */
    private ProgressDialog createProgressDialog(String message, SolsDialogFragment target) {
        // Makes the hosting fragment non-cancelable, so back cannot dismiss the spinner; only
        // removeDialog in the result handler closes it.
        ProgressDialog dialog = SolsDialogCreator.createProgressDialog(getActivity());
        
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        target.setCancelable(false);
        return dialog;
    }
    
	/**
	 * @return if inputPasswd is same as Password that is already registered or not
	 */
	private boolean checkRegisteredPasswd() {
		// True only when the last submitted password is non-empty and matches the stored sign-in
		// password. Example: the typed value equals the stored one and the server still rejects
		// it, so handleSessionError shows ERROR_INVALID_ACCOUNT, which ends the screen with 48,
		// instead of offering another attempt.
		boolean rtn = false;
		if ((mPasswd != null )
			&& (!mPasswd.equals(""))
			&& ( mPasswd.equals(SolsSettingsMgr.getSignInPasswd(getActivity())))) {
			rtn = true;
		}
		return rtn;
	} 

	/**
	 * @param target dialog fragment hosting the dialog
	 * @return Dialog box to confirm that WiFi will be enabled or not
	 */
		private AlertDialog createAttentionDialogToConnectWiFi(SolsDialogFragment target) {
		
	    final CharSequence title = getText(R.string.sols_strings_dialog_title_notes_txt); 
	    final CharSequence ok = getText(R.string.sols_strings_button_ok_txt);
	    final CharSequence cancel = getText(R.string.sols_strings_button_cancel_txt);
	    final CharSequence message =  getText(R.string.sols_strings_error_turn_on_wifi_for_system_activation_txt);
	    
	    // Only OK acts: it opens the system Wi-Fi picker and posts the reminder toast. Cancel has
	    // a null listener and just dismisses the dialog.
	    final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            switch (which) {
	                case DialogInterface.BUTTON_POSITIVE: {
	                    Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
	                    launchActivity(intent);
	                    int TOAST_FOR_WIFI_SETTING = ToastMessageId.TOAST_FOR_WIFI_SETTING;
	                    mHandlerForWiFiSettingToast.sendEmptyMessage(TOAST_FOR_WIFI_SETTING);
	                    break;
	                }
	            }
	        }
	    };
	    
	    return new SolsAlertDialogBuilder(getActivity(), target)
                .setTitle(title)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setMessage(message)
                .setPositiveButton(ok, okListener)
                .setNegativeButton(cancel, null)
                .create();
	}
	
    /**
     * Start Asynchronization process
     * @param currentView Currently selected view to be executed
     */
    private void startAyncThread(int currentView) {
        // Each call starts a new thread, and all of them report to the single handler in mHandler.
        if (mHandler == null) {
            mHandler = createAsyncProcessHander();
        }
        AsyncThread asyncThread = new AsyncThread(mHandler, currentView);
        asyncThread.start();
    }

    /**
     * Asynchronous process
     */
    private class AsyncThread extends Thread{
        /**
         * mMsg is obtained from mHandler and filled in by run; mCurrentView selects the job.
         */
        private Message mMsg;
        private int mCurrentView = -1;
		private Handler mAsyncHandler;

        public AsyncThread(Handler handler, int currentView) {
            mAsyncHandler = handler;
            mCurrentView = currentView;
        }
        @Override
        public synchronized void run() {

            // Cleared only for a successful password check that leads to the require-password
            // flow; it is then sent as arg1 = 0 so the handler keeps PROGRESS_DIALOG_WAIT open.
            boolean removeDialogFlg = true;
            mMsg = mHandler.obtainMessage();
            mMsg.what = mCurrentView;
            
            switch (mCurrentView) {
                case SolsCommand.CHECK_REMEMBER_PASSWORD_SETTING: {
                    NativeSessionMgr sessionMgr = NativeSessionMgr.getInstance();
                    // Skips session creation when the CAM session is already a user session.
                    // Otherwise a failure stores the SessionError and tags arg2. A null obj
                    // afterwards means the session is usable, because an obtained Message starts
                    // with obj null.
                    if (sessionMgr.currentSession(NativeClient.ApiType.CAM).getSessionType() != NativeSession.SessionType.USER) {
                        SessionError sessionErr = createSession(mUserId, mPasswd);
                        if (sessionErr != SessionError.SUCCESS) {
                            mMsg.obj = sessionErr;
                            mMsg.arg2 = ERROR_TYPE_SESSION_ERROR;                          
                        }
                    } 
                    if (mMsg.obj == null) {
                            mMsg.obj = getPasswordRemenberSetting(mUserId, mPasswd);
                            mMsg.arg2 = ERROR_TYPE_NATIVE_API_ERROR;
                    }
                            break;
                    }
                case SolsCommand.SET_WALLET_OPTIONS: {
                    mMsg.obj = setPasswordRemenberSetting();
                    break;
                }
                case SolsCommand.DELETE_ACCOUNT: {
                    // Deletes the stored sign-in id, then closes both the STORE and CAM sessions
                    // whatever the deletion returned.
                    mMsg.obj = SolsSettingsMgr.deleteSignInID(getActivity());
                    NativeSessionMgr mgr = NativeSessionMgr.getInstance();
                    mgr.closeSession(NativeClient.ApiType.STORE);
                    mgr.closeSession(NativeClient.ApiType.CAM);
                    break;
                }
                case SolsCommand.WIFIONLY_CON_FOR_TRAILER: {
                    final CheckBoxPreference pref = (CheckBoxPreference) findPreference(PREF_WIFIONLY_CON_FOR_TRAILER);
                    // Checked means any network is allowed
                    final SolsOperatorSettingsMgr.NetworkType type = (pref.isChecked()) ? SolsOperatorSettingsMgr.NetworkType.ANY : SolsOperatorSettingsMgr.NetworkType.WIFI_ONLY; 
                    // Saves synchronously on this worker thread. obj is always true and is not
                    // read by the handler, which only re-enables the item.
                    SolsOperatorSettingsMgr.setWifiOnlySettingSync(getActivity(), SolsCommand.NETWORKTYPE_TYPE_TRAILER, type);
                    mMsg.obj = true;
                    break;
                }
                case SolsCommand.WIFIONLY_CON_FOR_COMMERCIAL: {
                    final CheckBoxPreference pref = (CheckBoxPreference) findPreference(PREF_WIFIONLY_CON_FOR_COMMERCIAL);
                    // Checked means any network is allowed
                    final SolsOperatorSettingsMgr.NetworkType type = (pref.isChecked()) ? SolsOperatorSettingsMgr.NetworkType.ANY : SolsOperatorSettingsMgr.NetworkType.WIFI_ONLY;
                    SolsOperatorSettingsMgr.setWifiOnlySettingSync(getActivity(), SolsCommand.NETWORKTYPE_TYPE_COMMERCIAL, type);
                    mMsg.obj = true;
                    break;
                }
                case SolsCommand.SET_AUTOSIGNIN_SETTING: {
                    final boolean status = mCheckBoxPref_AutoSignIn.isChecked();
                    // Reads the checkbox value, which was already toggled before the click handler
                    // started this job.
                    mMsg.obj = SolsSettingsMgr.setAutoSigninSetting(getActivity(), status);
                    break;
                }
                case SolsCommand.DIALOG_AUTHENTICATE_PASSWORD: {
                    // Uses mUserId and the password typed in the dialog.
                    SessionError err = createSession(mUserId, mPasswd);
                    mMsg.obj = err;
                    if (mNextView == SolsCommand.SHOW_REQURE_PASSWORD && err == SessionError.SUCCESS) {
                        removeDialogFlg = false;
                    }
                    break;
                }
                default: {
                    Log.w(TAG, "Unexpected View Id " + String.valueOf(mCurrentView));
                    break;
                }
            }
            mMsg.arg1 =  ( ! removeDialogFlg) ? 0 : 1;
        
            // Drops results for a detached fragment, so a job that finishes after onDetach neither
            // closes dialogs nor re-enables items.
            if (!mDestroyed) {
                mAsyncHandler.sendMessage(mMsg);
            }
        }
    }
	
	/**
	 * Error Handling
	 * @param errorCode the error code from native-client
	 */
    private void handleNativeAPIError(int errorCode) {
        // Only CHILD_NOT_ALLOWED gets its own dialog. OK does nothing, and every other code,
        // listed or not, shows ERROR_NETWORK.
        switch (NativeServerSpec.fromCode(errorCode)) {
            case OK: {
                // This should never happen here.
                break;
            }
            case CHILD_NOT_ALLOWED: {
                mHandlerForDialog.sendEmptyMessage(ModalDialogType.ERROR_CHILD_USER);
                break;
            }
            case TIMEOUT_ERROR:
            case SESSION_EXPIRED:
            case UNKNOWN_ERROR: {
                mHandlerForDialog.sendEmptyMessage(ModalDialogType.ERROR_NETWORK);
                break;
            }
            default: {
                Log.w(TAG, this.getClass().getSimpleName() + ": Unexpected error " + NativeServerSpec.fromCode(errorCode).getMessage());
                // Just treat everything default as network error.
                mHandlerForDialog.sendEmptyMessage(ModalDialogType.ERROR_NETWORK);
                break;
            }
        }
    }
    
    /**
     * Error Handling: Native Client Session Creation Error
     * @param err
     */
    private void handleSessionError(SessionError err) {
        
        switch (err) {
            case SUCCESS:
                // On success, the four password-gated destinations record a tracker success and
                // update the application's password confirmation time while an activity is
                // attached.
                if(mNextView == SolsCommand.SHOW_REQURE_PASSWORD ||
                        mNextView == SolsCommand.SHOW_ACCOUNT_MANEGEMENT ||
                        mNextView == SolsCommand.SHOW_BILLING_INFO ||
                        mNextView == SolsCommand.REDEEM_VOUCHER_CODE) {
                    GASessionManager.getInstance().trackEvent(
                            "result of password dialog",
                            "Success");
                    SolsBaseActivity activity = (SolsBaseActivity) getActivity();
                    if (activity != null) {
                        ((StoreClientApplication) activity.getApplication()).updatePasswordConfirmationTime();
                    }
                }
                // Example: after a tap on require password, mNextView is SHOW_REQURE_PASSWORD, so
                // success starts the wallet-option read, whose OK result opens the list dialog.
                // The other three destinations open the matching CAM category intent.
                if(mNextView == SolsCommand.SHOW_REQURE_PASSWORD) {
                    startAyncThread(SolsCommand.CHECK_REMEMBER_PASSWORD_SETTING);
                } else if(mNextView == SolsCommand.SHOW_ACCOUNT_MANEGEMENT) {
                    startCamClientBrowser("ACTION_SOLS_SHOW_CAM", "CATEGORY_ACCOUNT_MANAGEMENT_HOME");
                } else if(mNextView == SolsCommand.SHOW_BILLING_INFO) {
                    startCamClientBrowser("ACTION_SOLS_SHOW_CAM", "CATEGORY_ENTER_EDIT_BILLING_INFO");
                } else if(mNextView == SolsCommand.REDEEM_VOUCHER_CODE) {
                    startCamClientBrowser("ACTION_SOLS_SHOW_CAM", "CATEGORY_REDEMPTION_VOUCHER_CODE");
                }
                break;
            case INVALID_ACCOUNT_ERROR: {
                GASessionManager.getInstance().trackEvent(
                        "result of password dialog",
                        "Input incorrect password");

                if (checkRegisteredPasswd()) {
                    mHandlerForDialog.sendEmptyMessage(ModalDialogType.ERROR_INVALID_ACCOUNT);
                } else {
                    mHandlerForDialog.sendEmptyMessage(ModalDialogType.ERROR_INCORRECT_PASSWORD);
                }
                break;
            }
            case INACTIVE_ACCOUNT_ERROR: {
                mHandlerForDialog.sendEmptyMessage(ModalDialogType.ERROR_SUSPENDED_ACCOUNT);
                break;
            }
            case EULA_REAPPROVAL_REQUIRED: {
                // EULA and master EULA reapproval end the screen directly with 49 and 50; errors
                // without a case fall back to the network error dialog.
                mListener.finishActivityWithResult(49);
                break;
            }
            case MASTER_EULA_REAPPROVAL_REQUIRED: {
                mListener.finishActivityWithResult(50);
                break;
            }
            case INACTIVE_DEVICE_ERROR: {
                mHandlerForDialog.sendEmptyMessage(ModalDialogType.ERROR_SUSPENDED_DEVICE);
                break;
            }  
            default: {
                mHandlerForDialog.sendEmptyMessage(ModalDialogType.ERROR_NETWORK);
                break;
            }
        }
    }
    
	/**
	 * Method for Local account management 
	 */
    private void startAccountManagementLocal() {
        showDialog(ModalDialogType.NOTE_REMOVE_ACCOUNT_FROM_DEVICE);
    }
    
    /**
     * Asks for confirmation before deleting the account from the device
     */
    private void startDeleteAccountFromDb() {
        showDialog(ModalDialogType.CONFIRM_DELETE_ACCOUNT);
    }
    
	/**
	 * Start system activation
	 */
    private void startSystemActivateActivity() {
        // Starts activation only over Wi-Fi; otherwise a dialog offers the Wi-Fi picker. The
        // activity's result comes back through onActivityResult with
        // REQ_ID_START_ACTIVITY_SYSYTEM_ACTIVATE.
        if (SolsConnectivityChecker.getInstance().isWifiConnected(getActivity())) {
            Intent intent = new Intent(getActivity(), SolsSystemActivationActivity.class);
            launchActivityWithResult(intent, REQ_ID_START_ACTIVITY_SYSYTEM_ACTIVATE);
        } else {	
            mHandlerForDialog.sendEmptyMessage(ModalDialogType.WIFI_CONNECT_BEFORE_SYSTEM_ACTIVATE);
        }
    }
	
	/**
     * @param showWaitDialog True to show wait dialog, False otherwise.
     */
    private void startRequrePassword(boolean showWaitDialog) {
        // Posts the wait dialog first. Stored credentials are loaded only when either field is
        // still null, so a password typed earlier in this fragment is reused.
        mHandlerForDialog.sendEmptyMessage(ModalDialogType.PROGRESS_DIALOG_WAIT);
        
        if (mUserId == null || mPasswd == null) {
            loadSignInAccountInfo(true); // spec: force using SETTINGS_SINGIN_PASSWORD as password when mPasswd == null.
        }
        
        startAyncThread(SolsCommand.CHECK_REMEMBER_PASSWORD_SETTING); 
	}
    
	/**
	 * Start Terms of Service
	 */
    private void startLegalActivity() {
        Intent intent = new Intent("ACTION_SOLS_SHOW_CAM");
        intent.addCategory("CATEGORY_LEGAL_TERMS");
        launchActivity(intent);
    }

    private void startOpenSourceLicenses() {
        // Reads the resource only while nothing is cached, so after one successful read the dialog
        // opens without decompressing again.
        if (mOssString == null) {
            final StringBuilder ossText = getOssText();
            if (ossText != null) {
                mOssString = ossText.toString();
            }
        }
        
        // A null here means the read failed or the text was empty, so a toast is shown instead of
        // the dialog.
        if (mOssString == null) {
            showError();
        } else if (!mDestroyed) {
            showDialog(ModalDialogType.SHOW_OPEN_SOURCE_LICENSES);
        }
    }
    
	/**
	 * Method for changing AutoSignIn
	 */
    private void startChangeAutoSignInSetting() {
        // Stays disabled until the save result re-enables it, so a second tap cannot start another
        // save in the meantime.
        mCheckBoxPref_AutoSignIn.setEnabled(false);
        startAyncThread(SolsCommand.SET_AUTOSIGNIN_SETTING);
    }
    
    // Shows the dialog through the hosting activity
    private void showDialog(int dialogId) {
        final SolsBaseActivity activity = (SolsBaseActivity) getActivity();
        if (activity != null) {
            // The password dialog is a SolsPasswordDialogFragment built here and handed to the
            // host with its id; every other id goes to the host by id alone. Nothing happens when
            // no activity is attached.
            if (dialogId == ModalDialogType.DIALOG_AUTHENTICATE_PASSWORD) {
                activity.showDialogIfPossible(dialogId, createPasswordDialog(dialogId));
            } else {
                activity.showDialogIfPossible(dialogId);
            }
        }    
    }

    
    // Closes the dialog through the hosting activity
    private void removeDialog(int dialogId) {
        final SolsBaseActivity activity = (SolsBaseActivity) getActivity();
        if (activity != null) {
            activity.closeDialog(dialogId);
        }
    }   

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only results of system activation. Codes 49, 50, 51 and 112 go to the host
        // unchanged, and all others are ignored.
        if (requestCode == REQ_ID_START_ACTIVITY_SYSYTEM_ACTIVATE) {
            switch (resultCode) {
                case 49:
                case 50:
                case 51:
                case 112:
                    mListener.finishActivityWithResult(resultCode);
                    break;
                default:
                    break;
            }
        }
    }
	
	/**
	 * Launching an activity. 
	 * @param intent
	 */
	public void launchActivity(Intent intent) {
	    // Skipped after onDetach. An intent without a handler is logged rather than thrown;
	    // launchActivityWithResult below does not catch ActivityNotFoundException.
	    try {
	        if ( !mDestroyed ) {
	            mStarter.startActivity(getActivity(), intent);
	        }
	    } catch (ActivityNotFoundException e) {
	        Log.e(TAG, "Activity not found: "+e);
	    }
	}
	
    /**
     * Launching an activity with a result.
     * @param arg0 intent
     * @param arg1 request code
     */
	public void launchActivityWithResult(Intent arg0, int arg1) {
	    if ( !mDestroyed ) {
	        mStarter.startActivityForResult(getActivity(), arg0, arg1);
	    }
	}
	
	/** Retrieving the network setting */
	private void retrieveWifiOnlySetting() {
	    
	    final boolean prevWifiOnly = SolsOperatorConfig.isRestrictedToWiFiOnly(getActivity().getApplicationContext(), SolsOperatorConfig.Usecase.PREVIEW);
        final boolean commWifiOnly = SolsOperatorConfig.isRestrictedToWiFiOnly(getActivity().getApplicationContext(), SolsOperatorConfig.Usecase.COMMERCIAL);
        
        // Nothing to read when both use cases are Wi-Fi only, because onCreate removed both items.
        if (prevWifiOnly && commWifiOnly) {
            // If all usecase are via WiFi network, then no needs to retrieve the status
            return;
        }
        
        final Handler handler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                // Applies the result map and re-enables both items; enablePreference skips any
                // item onCreate removed.
                if (msg.what == SolsCommand.GET_NETWORKTYPE_SETTING) {
                    final Map<Integer, SolsOperatorSettingsMgr.NetworkType> setting = (Map<Integer, SolsOperatorSettingsMgr.NetworkType>) msg.obj;
                    updateWifiOnlySetting(setting);
                    enableWifiOnlySetting(true);
                }
            }
        };
        
        // Builds a bit mask of the use cases to read: trailer 0x1, commercial 0x2. Example:
        // trailer restricted and commercial not gives 0x2; neither restricted gives 0x3.
        int type = 0;
        if (!prevWifiOnly) {
            type |= SolsCommand.NETWORKTYPE_TYPE_TRAILER;
        }
        if (!commWifiOnly) {
            type |= SolsCommand.NETWORKTYPE_TYPE_COMMERCIAL;
        }
        
        // Keeps the items disabled while the read is in flight.
        enableWifiOnlySetting(false);
	    SolsOperatorSettingsMgr.getWifiOnlySettingAsync(getActivity(), type, handler);
	}
	
	/** Update the networktype setting */
    private void updateWifiOnlySetting(Map<Integer, SolsOperatorSettingsMgr.NetworkType> setting) {
	    
        SolsOperatorSettingsMgr.NetworkType type;
        // Only keys present in the result change the boxes. ANY is shown as checked, matching the
        // save jobs, where checked means any network.
        if (setting.containsKey(SolsCommand.NETWORKTYPE_TYPE_TRAILER)) {
            type = setting.get(SolsCommand.NETWORKTYPE_TYPE_TRAILER);
            setCheckPreference(PREF_WIFIONLY_CON_FOR_TRAILER, (type == SolsOperatorSettingsMgr.NetworkType.ANY));
        }
        if (setting.containsKey(SolsCommand.NETWORKTYPE_TYPE_COMMERCIAL)) {
            type = setting.get(SolsCommand.NETWORKTYPE_TYPE_COMMERCIAL);
            setCheckPreference(PREF_WIFIONLY_CON_FOR_COMMERCIAL, type == SolsOperatorSettingsMgr.NetworkType.ANY);
        }
	}
	
	private void enableWifiOnlySetting(boolean enable) {
	    // Locks or unlocks both Wi-Fi items together while their values are unknown or being read.
	    enablePreference(PREF_WIFIONLY_CON_FOR_TRAILER, enable);
        enablePreference(PREF_WIFIONLY_CON_FOR_COMMERCIAL, enable);
	}
	
    /** Update the storage location setting */
    private void updateStorageLocationSetting() {
        // Applies the locally stored choice on each resume; if onCreate removed the item, this
        // does nothing.
        final Context context = this.getActivity().getApplicationContext();
        final boolean isChecked = SolsSettingsMgr.getShowStorageLocationSetting(context);
        setCheckPreference(PREF_STORAGE_LOCATION, isChecked);
    }
    
    /**
     * Tolerates keys whose item onCreate removed.
     */
    private void enablePreference(String key, boolean enable) {
        final Preference pref = findPreference(key);
        if (pref != null) {
            pref.setEnabled(enable);
        }
    }
    
    private void setCheckPreference(String key, boolean checked) {
        final CheckBoxPreference pref = (CheckBoxPreference) findPreference(key);
        if (pref != null) {
            pref.setChecked(checked);
        }
    }

	/**
	 * An empty or null entry shows ERROR_INCORRECT_PASSWORD_NEED_TO_INPUT, whose OK reopens this
	 * dialog. Otherwise the user id is reloaded, the typed password replaces any stored one, and
	 * the password check runs behind the CHALLENGING_PASSWORD spinner. Cancel is only tracked.
	 */
	private SolsDialogFragment createPasswordDialog(final int id) {
	    final SolsPasswordDialogFragment.IListener listener = new SolsPasswordDialogFragment.IListener() {
            
            @Override
            public void onAuthenticate(String passwd) {
                if( passwd != null && !passwd.isEmpty()) {
                    loadSignInAccountInfo(false); // spec: force using inputted password; do not use stored password.
                    mPasswd = passwd;
                    startProgressDialogWithAsyncThread(ModalDialogType.CHALLENGING_PASSWORD, SolsCommand.DIALOG_AUTHENTICATE_PASSWORD);
                } else {
                    mHandlerForDialog.sendEmptyMessage(ModalDialogType.ERROR_INCORRECT_PASSWORD_NEED_TO_INPUT);
                }
            }
            
            @Override
            public void onCancel() {
                GASessionManager.getInstance().trackEvent(
                        "result of password dialog",
                        "Cancel");
            }
        };
        return SolsPasswordDialogFragment.newInstance(id, listener);
	}
	
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Updating the UI setting (Wi-Fi / storage location)
        final boolean isMobileNWSupported = SolsConnectivityChecker.getInstance().isMobileNetworkSupported(getActivity());
        // Without mobile network support, onCreate removed the Wi-Fi items, so they are not read.
        if (isMobileNWSupported) {
            retrieveWifiOnlySetting();
        }
        updateStorageLocationSetting();
    }
    
    /** Dialog ids */
    private static class ModalDialogType {

        /**
         * Dialog ids passed to the host and to onCreateDialogFragment. Some of them share numeric
         * values with finishActivityWithResult codes, but the code does not link the two.
         */
        private static final int DIALOG_AUTHENTICATE_PASSWORD = 4;
        private static final int NOTE_REMOVE_ACCOUNT_FROM_DEVICE = 5;
        private static final int DIALOG_REQUIRE_PASSWD = 7;
        private static final int SHOW_OPEN_SOURCE_LICENSES = 9;
        private static final int CONFIRM_DELETE_ACCOUNT = 10;
        private static final int ALLOW_DATA_FOR_TRAILER = 11;
        private static final int ALLOW_DATA_FOR_COMMERCIAL = 12;
        private static final int COMPLETE_DELETE_ACCOUNT = 17;
        private static final int ERROR_INVALID_ACCOUNT = 48;
        private static final int ERROR_SUSPENDED_ACCOUNT = 51;
        private static final int ERROR_UNKNOWN = 52;
        private static final int ERROR_INCORRECT_PASSWORD_NEED_TO_INPUT = 64;
        private static final int ERROR_INCORRECT_PASSWORD = 65;
        private static final int ERROR_NETWORK = 80;
        private static final int ERROR_SUSPENDED_DEVICE = 112;
        private static final int ERROR_CHILD_USER = 128;
        private static final int PROGRESS_DIALOG_WAIT = 256;
        private static final int CHALLENGING_PASSWORD = 257;
        private static final int WIFI_CONNECT_BEFORE_SYSTEM_ACTIVATE = 512;
        private static final int WARN_REQUIRE_PASSWD = 8193;
        
    }
    /** Ids of the asynchronous commands and of the views that follow authentication */
    private static class SolsCommand {

        /**
         * Job ids travel in Message.what, while mNextView values are compared separately, so
         * SHOW_REQURE_PASSWORD sharing 6 with CHECK_REMEMBER_PASSWORD_SETTING does not collide.
         * DIALOG_AUTHENTICATE_PASSWORD has the same value as the dialog id of that name.
         */
        private static final int CHECK_REMEMBER_PASSWORD_SETTING = 6;
        private static final int SET_WALLET_OPTIONS = 7;
        private static final int DELETE_ACCOUNT = 10;
        private static final int DIALOG_AUTHENTICATE_PASSWORD = 4;
        private static final int WIFIONLY_CON_FOR_TRAILER = 160;
        private static final int WIFIONLY_CON_FOR_COMMERCIAL = 161;
        private static final int GET_NETWORKTYPE_SETTING = 100;
        private static final int SET_AUTOSIGNIN_SETTING = 145;
        
        /**
         * Bit flags combined in retrieveWifiOnlySetting and used as keys of the map it returns;
         * each save job passes its single flag.
         */
        private static final int NETWORKTYPE_TYPE_TRAILER    = 0x00000001;
        private static final int NETWORKTYPE_TYPE_COMMERCIAL = 0x00000002;
        
        private static final int SHOW_ACCOUNT_MANEGEMENT = 4097;
        private static final int SHOW_BILLING_INFO = 4096;
        private static final int SHOW_REQURE_PASSWORD = 6;
        private static final int REDEEM_VOUCHER_CODE = 4098;
    }
}
