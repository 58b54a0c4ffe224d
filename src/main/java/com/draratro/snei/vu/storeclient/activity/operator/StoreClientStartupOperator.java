/*
 * Runs the startup checks of the store client screen and hands the outcome to an IHandler.
 * operate() either reports completion asynchronously through DelayNotifier when the app is already
 * validated, or blocks on a not-owner or old-app dialog, or calls doOperate(), which starts cache
 * loading. The StoreClientCacheCreator.IListener callbacks then show the moved-to-SD or data-usage
 * warnings, or go on to createSession(). The session result arrives in StartupListener, which
 * reports completion, cancellation or an error dialog. Dialog ids, creation and button handling
 * are routed through the base StoreClientSessionOperator, and most dialogs end by finishing the
 * activity through the handler.
 */
package com.draratro.snei.vu.storeclient.activity.operator;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.draratro.snei.np.android.account.intent.NpAccountIntentCreator;
import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsConnectivityChecker;
import com.draratro.snei.vu.common.SolsUserManagerWrapper;
import com.draratro.snei.vu.common.config.SolsOperatorConfig;
import com.draratro.snei.vu.common.dialog.SolsAlertDialogBuilder;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;
import com.draratro.snei.vu.common.sessionmanager.SessionMgrGuestInfoHandler;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsColumns;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.storeclient.activity.dialog.StoreClientDialogInterfaceListenerWrapper;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.storeclient.application.StoreClientApplicationInfoChecker;
import com.draratro.snei.vu.storeclient.model.StoreClientSearchHistoryTransferrer;
import com.draratro.snei.vu.tracker.GASessionManager;

/**
 * Each user-facing step ends in one of three ways: a handler callback (onStartupCheckCompleted or
 * onStartupCheckFailed), a dialog whose buttons continue or finish, or an activity launched
 * through the handler.
 */
public class StoreClientStartupOperator
extends StoreClientSessionOperator<StoreClientStartupOperator.IHandler>
implements StoreClientCacheCreator.IListener
{
    /**
     * Local request code for the uninstall activity; it is passed through getRequestCode when
     * launching and compared after restoreRequestCode in onActivityResult, so the two must stay
     * paired.
     */
    private static final int REQCODE_DELETE_OLD_VU_APP = 0x08000001;//134217729

    /**
     * Package probed by canShowOldAppFoundWarning and targeted by launchOldAppUninstaller.
     */
    private static final String OLD_VU_APP_NAME = "com.sonyericsson.android.snp";

    /**
     * Non-null only while an asynchronous completion message is pending, so it doubles as the
     * pending flag checked by operate() and notifyCompleteDelayed().
     */
    private DelayNotifier mDelayNotifier = null;
    /**
     * Set by doOperate() and cleared in onRelease(); onRelease() stops any loading still in
     * progress.
     */
    private StoreClientCacheCreator mCacheCreator = null;

    /**
     * Constructor
     * @param app instance of the application context.
     * @param context
     * @param handler
     * @param requestCodeBase
     */
    public StoreClientStartupOperator(StoreClientApplication app,
            Context context,
            IHandler handler,
            int requestCodeBase) {
        super(app, context, handler, requestCodeBase);
    }

    /**
     * Create session creator instance for startup.
     * @param app
     * @param requestCodeBase
     * @return
     */
    @Override
    protected StoreClientSessionCreator doCreateSessionCreator(StoreClientApplication app, int requestCodeBase) {
        /* get base information from DB */
        String cur_country = null;
        String cur_language = null;
        // Stays -1 when no age row exists or its value does not parse, unless the guest fallback
        // below replaces it.
        int cur_age = -1;
        Cursor cursor = null;
        Uri uri = SolsSettingsColumns.CONTENT_URI_USER_ACCOUNT;

        // Signed-in users read from the user-account settings URI; an empty or null ID switches
        // the query to the guest-account URI.
        String id = SolsSettingsMgr.getSignInID(getContext());
        // Check whether SignInId exists or not.
        // Use the guest account settings, if no sign in ID exists.
        if (TextUtils.isEmpty(id)) {
            // Set Uri for Guest Account content uri.
            uri = SolsSettingsColumns.CONTENT_URI_GUEST_ACCOUNT;
        }

        // The finally block closes the cursor even if a read throws, and a null cursor simply
        // leaves all three values at their defaults.
        try {
            cursor = getContext().getContentResolver().query(uri,
                SolsSettingsColumns.createSolsSettingsColumnsCursor(), null,
                null, null);

            if (cursor != null) {
                // Rows are read in order, so when two keys map to the same field (for example both
                // 11 and 25 are present), the row read last wins.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // column 0 holds the key, column 1 the value
                    switch (cursor.getInt(0)) {
                    case 11:
                    case 25:
                        // country
                        cur_country = cursor.getString(1);
                        break;
                    case 12:
                    case 26:
                        // language
                        cur_language = cursor.getString(1);
                        break;
                    case 23:
                    case 24:
                        // age
                        try {
                            // The value is parsed as a long and narrowed to int, so a value beyond
                            // int range keeps only its low 32 bits; text that does not parse
                            // leaves cur_age unchanged.
                            cur_age = (int) Long.parseLong(cursor.getString(1));
                        } catch (NumberFormatException e) {

                        }
                        break;

                    default:
                        // the invalid key is ignored.
                        break;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Guest data is used only when the settings gave no country; in that case it replaces
        // country and language together and overrides any age read above with 17.
        if (TextUtils.isEmpty(cur_country)) {
            SessionMgrGuestInfoHandler sessionMgrGuestInfoHandler = new SessionMgrGuestInfoHandler(getContext());
            if (sessionMgrGuestInfoHandler.isSetGuestInfo()) {
                cur_country = sessionMgrGuestInfoHandler.getCountry();
                cur_language = sessionMgrGuestInfoHandler.getLanguage();
                cur_age = 17;
            }
        }
        // The StartupListener passed here receives the session outcome; if guest info is not set
        // either, country and language reach the creator as null and age as -1.
        return new StoreClientSessionCreatorForStartup(
        app,
        requestCodeBase,
        new StartupListener(),
        false,
        cur_country,
        cur_language,
        cur_age);
    }

    /**
     * Checks run in a fixed order: an already-validated app skips everything, then the multi-user
     * check, then the old-app check, and only then cache loading; the first match wins and the
     * rest are skipped.
     */
    @Override
    public boolean operate() {
        boolean ret = true;
        // A repeat call while a notifier message is still pending does nothing and still returns
        // true, so completion is reported once.
        if (getApp().isAlreadyValidate()) {
            // Notify the completion asynchronously.
            if (mDelayNotifier == null) {
                mDelayNotifier = new DelayNotifier();
                // Posting through the Handler defers onStartupCheckCompleted() until the current
                // call stack returns, instead of calling the handler from inside operate().
                mDelayNotifier.obtainMessage(0, this).sendToTarget();
                onShowProgressIndicator();
            }
        } else if (canShowNotOwnerAccountError()) {
            showDialog(DialogId.NOT_OWNER_ACCOUNT.id());
        } else if (canShowOldAppFoundWarning()) {
            showDialog(DialogId.OLD_VU_APP_FOUND.id());
        } else {
            ret = doOperate();
        }
        return ret;
    }

    /**
     * Also reached from the old-app dialog's cancel path and from onActivityResult, so it starts
     * account monitoring and cache loading without re-running the owner and old-app checks.
     */
    protected boolean doOperate() {
        // start account manager intent receiver.
        getApp().startMonitorAccountManager();
        // A fresh creator replaces any previous one; its result arrives in onCompleted() or
        // onErrorOccurred() on this instance.
        mCacheCreator = new StoreClientCacheCreator(getContext(), this);

        // the result is notified to onCompleted() or onErrorOccurred().
        mCacheCreator.startLoadingCache(getApp());

        onShowProgressIndicator();
        return true;
    }

    /**
     * Release objects.
     */
    @Override
    protected void onRelease() {
        // Stopping the loader first keeps a late cache result from driving dialogs after release.
        if (mCacheCreator != null) {
            mCacheCreator.stopLoadingCache();
        }
        // Clearing the notifier turns any message still queued in DelayNotifier into a no-op,
        // because notifyCompleteDelayed() checks this field.
        mDelayNotifier = null;
        mCacheCreator = null;

        super.onRelease();
    }

    /**
     * All three conditions must hold: mobile network support, the operator config enabling the
     * warning, and the user's own show-warning setting; evaluation stops at the first false.
     */
    protected boolean canShowUsageWarning() {
        return SolsConnectivityChecker.getInstance().isMobileNetworkSupported(getApp())
                && SolsOperatorConfig.isShownDataUsageWarning(getApp())
                && SolsSettingsMgr.getShowUsageWarningSetting(getApp());
    }

    /**
     * True only when the user has not turned the warning off and the checker reports the app is
     * not on internal storage.
     */
    protected boolean canShowAppMovedToSdWarning() {
        if (SolsSettingsMgr.getShowAppMovedToSdWaringSetting(getApp())) {
            StoreClientApplicationInfoChecker checker =
                    StoreClientApplicationInfoChecker.newInstance(getApp());
            if (!checker.isInstalledInternalStorage(getContext())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only on a multi-user device when the current user is not the owner.
     */
    private boolean canShowNotOwnerAccountError() {
        SolsUserManagerWrapper wrapper = SolsUserManagerWrapper.newInstance(getApp());
        return wrapper.isSupportMultipleUsers(getContext())
                && !wrapper.isOwner(getContext());
    }

    /**
     * A missing package throws NameNotFoundException and yields false; when the package is
     * installed, it yields true only if its flags include FLAG_EXTERNAL_STORAGE.
     */
    protected boolean canShowOldAppFoundWarning() {
        try {
            ApplicationInfo info = getContext().getPackageManager()
                    .getApplicationInfo(OLD_VU_APP_NAME, PackageManager.GET_UNINSTALLED_PACKAGES);
            // The mask comparison tests the single FLAG_EXTERNAL_STORAGE bit and ignores all other
            // flags.
            if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            /* do nothing */
        }
        return false;
    }

    /**
     * Create dialog.
     *
     * @see StoreClientSessionOperator#onCreateDialogFragment(int, android.os.Bundle, com.draratro.snei.vu.common.dialog.SolsDialogFragment)
     */
    @Override
    public Dialog onCreateDialogFragment(int dlgId, Bundle args, SolsDialogFragment target) {
        // Ids that do not map to this class's DialogId enum (anything outside 12288 to 12296) are
        // handed to the base class.
        DialogId id = DialogId.get(dlgId);
        return null != id ? onCreateDialog(id, args, target) :
            super.onCreateDialogFragment(dlgId, args,target);
    }

    /**
     * Returns null for an enum value with no case, which cannot happen with the current nine
     * values since each has a case.
     */
    private Dialog onCreateDialog(DialogId dlgId, Bundle args, SolsDialogFragment target) {
        Dialog ret = null;
        switch (dlgId) {
        case USAGE_WARNING:
            GASessionManager.getInstance().trackPageView("entry/datausagewarn", getContext());
            ret = createUsageWarningDialog(target);
            break;

        case APP_MOVED_WARNING:
            ret = createAppMovedToSdWarningDialog(target);
            break;

        case NPAM_NOT_FOUND:
            ret = createAccMgrNotFoundDialog(target);
            break;

        case NPAM_UPDATE_NEEDED:
            ret = createAccMgrUpdateNeededDialog(target);
            break;

        case INVALID_CURRENT_LOCATION_BY_USER:
        case INVALID_CURRENT_LOCATION_BY_GUEST:
            ret = createInvalidCurrentLocationErrDialog(dlgId, target);
            break;

        case NOT_OWNER_ACCOUNT:
            GASessionManager.getInstance().trackPageView("entry/subuser", getContext());
            ret = createNotOwnerAccountErrorDialog(target);
            break;

        case OLD_VU_APP_FOUND:
            ret = createOldAppFoundDialog(target);
            break;

        case UNKNOWN_ERROR:
            // getInt returns 0 when the key is absent, so the boxed code is never null here and a
            // missing code shows as " (0x0)".
            Integer errorCode = args.getInt(getDlgArgKeyForError());
            ret = createUnknownErrDialog(errorCode, target);
            break;

        default:
            /* do nothing */
            break;
        }
        return ret;
    }

    /**
     * Event callback to show progress indicator.
     */
    @Override
    protected void onShowProgressIndicator() {
        getHandler().doShowProgressIndicator();
    }

    /**
     * Event callback to hide progress indicator.
     */
    @Override
    protected void onHideProgressIndicator() {
        getHandler().doHideProgressIndicator();
    }

    /**
     * Close all dialogs.
     */
    @Override
    protected void onCloseAllDialogs() {
        super.onCloseAllDialogs();
        // After the base class closes its own dialogs, every id of this class's enum is removed
        // too, whether or not it is showing.
        for (DialogId id : DialogId.values()) {
            removeDialog(id.id());
        }
    }

    /**
     * Receive the result of the invoked intent.
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean ret;
        // The uninstaller's result code is ignored: startup continues through doOperate() whether
        // or not the old app was removed.
        if (restoreRequestCode(requestCode) == REQCODE_DELETE_OLD_VU_APP) {
            // Check again.
            doOperate();
            ret = true;
        } else {
            ret = super.onActivityResult(requestCode, resultCode, data);
        }
        return ret;
    }

    /* StoreClientCacheCreator.IListener interface */
    /**
     * All cache loading has been completed.
     */
    @Override
    public void onCompleted() {
        // Warnings are shown one at a time: the moved-to-SD warning first, whose OK button then
        // checks the usage warning, so both dialogs can appear in sequence.
        if (canShowAppMovedToSdWarning()) {
            onHideProgressIndicator();
            showDialog(DialogId.APP_MOVED_WARNING.id());
        } else if (canShowUsageWarning()) {
            onHideProgressIndicator();
            showDialog(DialogId.USAGE_WARNING.id());
        } else {
            // Only after the search history transfer reports completion does the session start, so
            // createSession() never runs before the transfer finishes.
            StoreClientSearchHistoryTransferrer.ISearchTransferListener listener =
                    new StoreClientSearchHistoryTransferrer.ISearchTransferListener() {

                @Override
                public void onCompleteTransfer() {
                    createSession();
                }

            };
            StoreClientSearchHistoryTransferrer searchHistoryTransferrer =
                new StoreClientSearchHistoryTransferrer();
            searchHistoryTransferrer.transferSearchHistory(getContext(), listener);
        }
    }

    /**
     * An error occurred during cache loading.
     * @param errorType
     * @param errorCode
     */
    @Override
    public void onErrorOccurred(ErrorType errorType, int errorCode) {
        // Cache errors map to dialogs: the account-manager cases use this class's ids, network
        // errors use the base class id, and everything else becomes UNKNOWN_ERROR carrying the
        // numeric code.
        switch (errorType) {
        case NPAM_NOT_FOUND:
            showDialog(DialogId.NPAM_NOT_FOUND.id());
            break;

        case NPAM_UPDATE_NEEDED:
            showDialog(DialogId.NPAM_UPDATE_NEEDED.id());
            break;

        case NETWORK_ERROR:
            showDialog(StoreClientSessionOperator.DialogId.NETWORK_ERROR.id());
            break;

        default:
             //Unknown error and others
            Bundle args = new Bundle();
            args.putInt(getDlgArgKeyForError(), errorCode);
            showDialog(DialogId.UNKNOWN_ERROR.id(), args);
            break;
        }

    }

    /**
     * The body is inflated from a layout so the dialog can hold the "don't show again" checkbox
     * next to the message.
     */
    private Dialog createAppMovedToSdWarningDialog(SolsDialogFragment target) {
        View dialogBody = LayoutInflater.from(getContext())
                .inflate(R.layout.storeclient_moved_to_sd_dlg_layout, null);
        final CheckBox chkBox = (CheckBox)dialogBody.findViewById(R.id.moved_to_sd_dlg_checkbox);

        DialogInterface.OnClickListener positiveListener =
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The stored flag is the inverse of the checkbox: a checked box saves false, which
                // makes canShowAppMovedToSdWarning() return false next time.
                SolsSettingsMgr.setShowAppMovedToSdWarningSetting(getApp(),
                        !chkBox.isChecked());

                // Continues exactly as onCompleted() would after this warning, but it skips the
                // search history transfer and calls createSession() directly.
                if (canShowUsageWarning()) {
                    showDialog(DialogId.USAGE_WARNING.id());
                } else {
                    createSession();
                }
            }
        };

        StoreClientDialogInterfaceListenerWrapper negativeListener =
                new StoreClientDialogInterfaceListenerWrapper() {
            @Override
            public void onHandle(DialogInterface dialog, boolean isCanceled, int which) {
                // The same listener serves the negative button and cancel; only the button press
                // opens the app detail settings, and both paths finish the activity.
                if (!isCanceled) {
                    launchAppDetailSetting();
                }
                getHandler().doFinishActivity();
            }
        };

        // The null message slot means the inflated body carries the dialog's text content.
        return createAlertDialog(
                R.string.sols_strings_dialog_title_app_on_sdcard_txt,
                null,
                R.string.sols_strings_button_ok_txt,
                R.string.sols_strings_button_appinfo_txt,
                dialogBody,
                positiveListener,
                negativeListener,
                negativeListener,
                target);
    }

    /**
     * The checkbox starts unchecked, so accepting without touching it keeps the warning enabled.
     */
    private Dialog createUsageWarningDialog(SolsDialogFragment target) {
        final CheckBox chkBox = createCheckBox(false,
                R.string.sols_strings_never_show_again_txt);

        int title = R.string.sols_strings_data_usage_warning_dialog_title_txt;
        int message = R.string.sols_strings_data_usage_warning_txt;

        DialogInterface.OnClickListener positiveListener =
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves !checked as the show-warning setting, so ticking the box turns off
                // canShowUsageWarning() for later starts.
                SolsSettingsMgr.setShowUsageWarningSetting(getApp(),
                        !chkBox.isChecked());
                createSession();
            }
        };

        // Used for both the negative button and cancel, so either one finishes the activity
        // without saving the checkbox state.
        StoreClientDialogInterfaceListenerWrapper negativeListener =
                new StoreClientDialogInterfaceListenerWrapper() {
            @Override
            public void onHandle(DialogInterface dialog, boolean isCanceled, int which) {
                // finish "withOUT doing any thing" regardless of isCanceled
                getHandler().doFinishActivity();
            }
        };

        return createAlertDialog(
                title,
                message,
                chkBox,
                positiveListener,
                negativeListener,
                negativeListener,
                target);
    }

    /**
     * Overrides the base network error dialog so that this screen offers the offline collection
     * instead.
     */
    @Override
    protected Dialog createNetworkErrDialog(SolsDialogFragment target) {
        int title = R.string.sols_strings_offline_mode_dialog_title_txt;
        int message = R.string.sols_strings_offline_mode_move_to_movie_dialog_message_mvideos_txt;

        return createDialogToLaunchOfflineList(title, message, target);
    }

    /**
     * Same offline-list dialog as the network error case, with maintenance title and text.
     */
    @Override
    protected Dialog createServerMaintenanceDialog(SolsDialogFragment target) {
        int title = R.string.sols_strings_dialog_title_server_maintenance_txt;
        int message = R.string.sols_strings_dialog_content_server_maintenance_offline_move_to_movie_mvideos_txt;

        return createDialogToLaunchOfflineList(title, message, target);
    }

    /**
     * The user variant has one message; the guest variant chooses between two messages based on
     * the inherited mIsDefaultCountryUsed flag.
     */
    private Dialog createInvalidCurrentLocationErrDialog(DialogId dlgId, SolsDialogFragment target) {
        int title = R.string.sols_strings_error_no_service_exists_dialog_title_txt;
        int message;
        if (dlgId == DialogId.INVALID_CURRENT_LOCATION_BY_USER) {
            message = R.string.sols_strings_dialog_content_country_diff_user_move_to_movie_mvideos_txt;
        } else {
            if (mIsDefaultCountryUsed) {
                message = R.string.sols_strings_dialog_content_country_diff_guest_sim_move_to_movie_mvideos_txt;
            } else {
                message = R.string.sols_strings_dialog_content_country_diff_guest_nosim_move_to_movie_mvideos_txt;
            }
        }

        return createDialogToLaunchOfflineList(title, message, target);
    }

    /**
     * Shared by the network, maintenance and invalid-location dialogs: OK launches the offline
     * collection and then finishes, while cancel and the negative button only finish.
     */
    private Dialog createDialogToLaunchOfflineList(int title, int message, SolsDialogFragment target) {
        DialogInterface.OnClickListener positiveListener =
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchToShowOfflineList();
                getHandler().doFinishActivity();
            }
        };

        StoreClientDialogInterfaceListenerWrapper negativeListener =
                new StoreClientDialogInterfaceListenerWrapper() {
            @Override
            public void onHandle(DialogInterface dialog, boolean isCanceled, int which) {
                // finish "withOUT doing any thing" regardless of isCanceled
                getHandler().doFinishActivity();
            }
        };

        return createAlertDialog(
                title,
                message,
                positiveListener,
                negativeListener,
                negativeListener,
                target);
    }

    /**
     * Opens the system app-details screen for this package so the user can move the app back from
     * the SD card.
     */
    private void launchAppDetailSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:" URI from this app's own package name, which the settings screen uses
        // to pick the app.
        intent.setData(Uri.fromParts("package", getApp().getPackageName(), null));
        getHandler().doStartActivity(intent);
    }

    private void launchToShowOfflineList(){
        Intent intentForMyCollection = new Intent();
        intentForMyCollection.setAction("com.sonyericsson.video.action.SHOW_COLLECTION");
        getHandler().doStartActivity(intentForMyCollection);
    }

    /**
     * Started for a result so that onActivityResult can resume startup when the uninstaller
     * returns.
     */
    private void launchOldAppUninstaller() {
        Intent intent =  new Intent();
        intent.setAction(Intent.ACTION_DELETE);
        intent.setData(Uri.fromParts("package", OLD_VU_APP_NAME, null));
        // getRequestCode combines the local constant with this operator's request code base, and
        // onActivityResult maps it back with restoreRequestCode.
        getHandler().doStartActivityForResult(intent, getRequestCode(REQCODE_DELETE_OLD_VU_APP));
    }

    /**
     * The OK button's label is formatted into the message so the text can name the button that
     * opens the store.
     */
    private Dialog createAccMgrNotFoundDialog(SolsDialogFragment target) {
        int title = R.string.sols_strings_dialog_title_acc_mgr_install_txt;
        String message =
                getContext().getString(R.string.sols_strings_psv_acc_mgr_required_txt,
                getContext().getString(R.string.sols_strings_button_ok_txt));
        return createAccMgrNavigateToGooglePlayDialog(title, message, target);
    }

    private Dialog createAccMgrUpdateNeededDialog(SolsDialogFragment target) {
        int title = R.string.sols_strings_dialog_title_acc_mgr_verup_txt;
        String message = getContext().getString(R.string.sols_strings_dialog_content_acc_mgr_verup_txt);
        return createAccMgrNavigateToGooglePlayDialog(title, message, target);
    }

    /**
     * Both buttons end the activity: OK first opens the offline collection, while cancel and the
     * negative button just finish.
     */
    @Override
    protected Dialog createUnknownErrDialog(Integer errorCode, SolsDialogFragment target) {
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchToShowOfflineList();
                getHandler().doFinishActivity();
            }
        };

        StoreClientDialogInterfaceListenerWrapper negativeListener = new StoreClientDialogInterfaceListenerWrapper() {
            @Override
            public void onHandle(DialogInterface dialog, boolean isCanceled, int which) {
                // finish "withOUT doing any thing" regardless of isCanceled
                getHandler().doFinishActivity();
            }
        };

        /* create error dialog */
        SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(getContext(), target);

        builder.setTitle(R.string.sols_strings_error_unknown_error_dialog_title_txt);

        String message = getContext().getResources().getString(
                R.string.sols_strings_error_offline_mode_move_to_movie_unknown_error_mvideos_txt);

        // The code is appended in hexadecimal: 255 becomes " (0xff)" and -1 becomes "
        // (0xffffffff)", since toHexString treats the value as unsigned.
        if (errorCode != null) {
            message += " (0x" + Integer.toHexString(errorCode) + ")";
        }
        builder.setMessage(message);

        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setView(null);
        builder.setPositiveButton(R.string.sols_strings_button_ok_txt, positiveListener);
        builder.setNegativeButton(R.string.sols_strings_button_cancel_txt, negativeListener);
        builder.setOnCancelListener(negativeListener);

        return builder.create();
    }

    /**
     * Used by both account-manager dialogs: OK opens the store page from NpAccountIntentCreator
     * and finishes the activity, and cancel or the negative button only finish.
     */
    private Dialog createAccMgrNavigateToGooglePlayDialog(int title, String message, SolsDialogFragment target) {
        DialogInterface.OnClickListener positiveListener =
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Create the intent to open Google Play.
                Intent intent = NpAccountIntentCreator.createIntentForGooglePlay();
                getHandler().doStartActivity(intent);
                // Finish VU app.
                getHandler().doFinishActivity();
            }
        };

        StoreClientDialogInterfaceListenerWrapper negativeListener =
                new StoreClientDialogInterfaceListenerWrapper() {
            @Override
            public void onHandle(DialogInterface dialog, boolean isCanceled, int which) {
                // Finish VU app.
                getHandler().doFinishActivity();
            }
        };

        // create error dialog
        SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(getContext(), target);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setPositiveButton(R.string.sols_strings_button_ok_txt, positiveListener);
        builder.setNegativeButton(R.string.sols_strings_button_cancel_txt, negativeListener);
        builder.setOnCancelListener(negativeListener);

        return builder.create();
    }

    /**
     * One listener serves both the button and cancel, so a non-owner user has no way through
     * startup other than closing the screen.
     */
    private Dialog createNotOwnerAccountErrorDialog(SolsDialogFragment target) {
        int titleId = R.string.sols_strings_dialog_title_notes_txt;
        int messageId = R.string.sols_strings_dialog_content_2nduser_unsupport_txt;
        StoreClientDialogInterfaceListenerWrapper listener =
                new StoreClientDialogInterfaceListenerWrapper() {
            @Override
            public void onHandle(DialogInterface dialog, boolean isCanceled, int which) {
                // finish "withOUT doing any thing" regardless of isCanceled
                getHandler().doFinishActivity();
            }
        };

        // This overload takes two listeners, unlike the offline-list dialog which takes a separate
        // positive listener.
        return createAlertDialog(titleId, messageId, listener, listener, target);
    }

    /**
     * OK starts the uninstaller, whose return resumes startup in onActivityResult; there is no
     * negative button, so backing out reaches the cancel listener.
     */
    private Dialog createOldAppFoundDialog(SolsDialogFragment target) {
        int title = R.string.sols_strings_dialog_title_notes_txt;

        DialogInterface.OnClickListener positiveListener =
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchOldAppUninstaller();
            }
        };

        // Cancelling skips the uninstall and continues into cache loading through doOperate(), so
        // the old app only produces a warning and never blocks startup.
        StoreClientDialogInterfaceListenerWrapper negativeListener = new StoreClientDialogInterfaceListenerWrapper() {
            @Override
            public void onHandle(DialogInterface dialog, boolean isCanceled, int which) {
                // "doOperate" regardless of isCanceled
                doOperate();
            }
        };

        String message = getContext().getString(R.string.sols_strings_psv_old_version_exist_txt,
                getContext().getString(R.string.sols_strings_button_ok_txt));

        /* create dialog */
        SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(getContext(), target);

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setPositiveButton(R.string.sols_strings_button_ok_txt, positiveListener);
        builder.setOnCancelListener(negativeListener);

        return builder.create();
    }

    /**
     * Runs on the Handler's thread; a null field means the operator was released or already
     * notified, so nothing is reported.
     */
    private void notifyCompleteDelayed() {
        if (mDelayNotifier != null) {
            // The field is cleared before the callback so a re-entrant operate() call can post a
            // new notification.
            mDelayNotifier = null;
            getHandler().onStartupCheckCompleted();
        }
    }

    /**
     * When the welcome-screen setting is on, guest information input is launched instead of
     * starting a session; otherwise the base class's session creator starts and the progress
     * indicator is shown again, since the warning paths hide it.
     */
    private void createSession() {
        if (SolsSettingsMgr.getShowWelcomeScreen(getContext())) {
            launchToInputGuestInformation(33554434);
        } else {
            getCreator().createSession();
            onShowProgressIndicator();
        }
    }

    /**
     * One key shared by onErrorOccurred (writing) and onCreateDialog (reading), so the error code
     * reaches the UNKNOWN_ERROR dialog.
     */
    private String getDlgArgKeyForError() {
        return "DIALOG_ARG_ERROR_CODE";
    }

    // Handler to notify the completion of the startup check asynchronously.
    static class DelayNotifier extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The operator travels in msg.obj instead of a field, so the static handler keeps no
            // reference to it beyond the queued message.
            StoreClientStartupOperator op = (StoreClientStartupOperator) msg.obj;
            op.notifyCompleteDelayed();
        }

    }

    /***************************************
     *
     * Dialog ID
     *
     ***************************************/
    enum DialogId {
        USAGE_WARNING,
        APP_MOVED_WARNING,
        NPAM_NOT_FOUND,
        NPAM_UPDATE_NEEDED,
        INVALID_CURRENT_LOCATION_BY_USER,
        INVALID_CURRENT_LOCATION_BY_GUEST,
        OLD_VU_APP_FOUND,
        UNKNOWN_ERROR,
        NOT_OWNER_ACCOUNT;

        /**
         * Ids are the ordinal offset by 12288: USAGE_WARNING is 12288 and NOT_OWNER_ACCOUNT is
         * 12296, so reordering or inserting constants changes every later id.
         */
        public int id() {
            return (this.ordinal() + 12288);
        }

        /**
         * Linear scan over all values; returns null for an unknown id, which
         * onCreateDialogFragment treats as a base-class dialog.
         */
        public static DialogId get(int id) {
            DialogId ret = null;
            for (DialogId dialogId : DialogId.values()) {
                if (dialogId.id() == id) {
                    ret = dialogId;
                    break;
                }
            }
            return ret;
        }
    }

    /**
     * Receives the outcome of the session created by createSession() and turns it into handler
     * callbacks or dialogs.
     */
    public class StartupListener extends UserSessionListener {

        @Override
        protected void doHandleSucceeded() {
            // A successful session is the end of startup checking, reported straight to the
            // handler without the DelayNotifier step.
            getHandler().onStartupCheckCompleted();
        }

        @Override
        protected void doHandleCancelled() {
            // The indicator is hidden first so that the handler's failure handling is not covered
            // by it.
            onHideProgressIndicator();
            getHandler().onStartupCheckFailed(true);
        }

        @Override
        protected void doHandleError(StoreClientSessionCreator.IListener.Error error) {
            // Store-level errors use base-class dialog ids and location errors use this class's
            // ids, which route to createInvalidCurrentLocationErrDialog; unlisted errors fall back
            // to the base UNKNOWN_ERROR.
            switch (error) {
            case NOTSUPPORTED:
                showDialog(StoreClientSessionOperator.DialogId.NOSTORE_ERROR);
                break;
            case SERVER_MAINTENANCE:
                showDialog(StoreClientSessionOperator.DialogId.SERVER_MAINTENANCE);
                break;
            case INVALID_CURRENT_LOCATION_BY_USER:
                showDialog(DialogId.INVALID_CURRENT_LOCATION_BY_USER.id());
                break;
            case INVALID_CURRENT_LOCATION_BY_GUEST:
                showDialog(DialogId.INVALID_CURRENT_LOCATION_BY_GUEST.id());
                break;
            case NETWORK_ERROR:
                showDialog(StoreClientSessionOperator.DialogId.NETWORK_ERROR);
                break;
            default:
                showDialog(StoreClientSessionOperator.DialogId.UNKNOWN_ERROR);
                break;
            }
        }
    }

    /**
     * Handler interface.
     */
    public interface IHandler
    extends StoreClientSessionOperator.IHandler {
        /**
         * Show the dialog indicating progress.
         */
        public void doShowProgressIndicator();

        /**
         * Hide the dialog indicating progress.
         */
        public void doHideProgressIndicator();

        /**
         * Event callback when startup checks are completed.
         */
        public void onStartupCheckCompleted();

        /**
         * Event callback when startup checks are failed.
         *
         * @param isCancelled is true when the startup was cancelled.
         */
        public void onStartupCheckFailed(boolean isCancelled);

    }

}
