package com.draratro.snei.vu.storeclient.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.SearchView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsBaseActivity;
import com.draratro.snei.vu.common.SolsConnectivityChecker;
import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.dialog.SolsAlertDialogBuilder;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.common.settingui.SolsAccountEntryActivity;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientConfirmPasswordOperator;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientCreateSessionOperator;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientOperator;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientSessionOperator;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientStartupOperator;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientSwitchToGuestSessionOperator;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientSwitchToUserSessionOperator;
import com.draratro.snei.vu.storeclient.activity.reservedintent.IStoreClientReservedIntentTranslator;
import com.draratro.snei.vu.storeclient.activity.reservedintent.StoreClientReservedCamIntentTranslator;
import com.draratro.snei.vu.storeclient.activity.reservedintent.StoreClientReservedIntentTranslatorRetriever;
import com.draratro.snei.vu.storeclient.activity.utility.StoreClientShareInfoLauncher;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.storeclient.application.StoreClientValidityChecker;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientBrowseRetriever;
import com.draratro.snei.vu.storeclient.utility.StoreClientAccountInfo;
import com.draratro.snei.vu.storeclient.utility.StoreClientCacheAccessor;
import com.draratro.snei.vu.storeclient.utility.StoreClientLoadingUtil;
import com.draratro.snei.vu.storeclient.utility.StoreClientLogger;
import com.draratro.snei.vu.tracker.GASessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for the Store Client application activity. All Activity used in this
 * application must extend this class.
 */
public abstract class StoreClientBaseActivity extends SolsBaseActivity
    implements StoreClientApplication.ILauncherListener, SearchView.OnQueryTextListener,
    SearchView.OnSuggestionListener {

    /**
     * Represents STARTUP CHECK OPERATOR KEY.
     */
    protected static final int OPERATORKEY_STARTUPCHECK = 4096;

    /**
     * Represents CREATE SESSION OPERATOR KEY.
     */
    protected static final int OPERATORKEY_CREATESESSION = 4097;

    /**
     * Represents the request code for the settings screen.
     */
    protected static final int REQCODE_SETTINGS = 0x0100_0001;

    /**
     * Represents the request code for the redeem screen.
     */
    protected static final int REQCODE_REDEEM = 0x0100_0002;

    /**
     * Represents STORECLIENT ALREADY USERSESSION CREATED.
     */
    protected static final int STORECLIENT_ALREADY_USERSESSION_CREATED = -1;

    /**
     * Represents STORECLIENT ALREADY GUESTSESSION CREATED.
     */
    protected static final int STORECLIENT_ALREADY_GUESTSESSION_CREATED = -1;

    /**
     * Represents STORECLIENT USERSESSION CREATING.
     */
    protected static final int STORECLIENT_USERSESSION_CREATING = 0;

    /**
     * Represents STORECLIENT USERSESSION CREATE IGNORED.
     */
    protected static final int STORECLIENT_USERSESSION_CREATE_IGNORED = 1;

    /**
     * Represents STORECLIENT GUESTSESSION CREATING.
     */
    protected static final int STORECLIENT_GUESTSESSION_CREATING = 0;

    /**
     * Represents STORECLIENT GUESTSESSION CREATE IGNORED.
     */
    protected static final int STORECLIENT_GUESTSESSION_CREATE_IGNORED = 1;

    /**
     * Represents STORECLIENT STARTUP TYPE NONE.
     */
    public static final int STORECLIENT_STARTUP_TYPE_NONE = 0;

    /**
     * Represents STORECLIENT STARTUP TYPE UPDATE.
     */
    public static final int STORECLIENT_STARTUP_TYPE_UPDATE = 1;

    /**
     * Represents STORECLIENT STARTUP TYPE VALIDATION.
     */
    public static final int STORECLIENT_STARTUP_TYPE_VALIDATION = 2;

    /**
     * Represents STORECLIENT STARTUP TYPE ALL.
     */
    public static final int STORECLIENT_STARTUP_TYPE_ALL = STORECLIENT_STARTUP_TYPE_UPDATE
        | STORECLIENT_STARTUP_TYPE_VALIDATION;

    // dialog id
    private static final int DLGID_CONFIRM_DELETE_ALL = 0x0000_1001;

    /**
     * Holds at most one operator per key. OPERATORKEY_CREATESESSION is shared by session creation,
     * the user and guest switches and password confirmation, so only one of these can run at a
     * time.
     */
    private Map<Integer, StoreClientOperator<?>> mOperators =
        new HashMap<Integer, StoreClientOperator<?>>();

    private AlertDialog mIgnoredAlertDlg = null;

    private final StoreClientAccountInfo mAccountInfoCache = new StoreClientAccountInfo();

    private AlertDialog mAlertDlg = null;

    private DelayNotifier mDelayNotifier = null;

    private MenuItem mSearchMenu = null;

    private SparseArray<Parcelable> mSearchViewContainer = null;

    private StoreClientLoadingUtil.LoadingListener mLoadingLitener =
        new StoreClientLoadingUtil.LoadingListener() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onLoadingIconStart(int iconId) {
            onShowLoadingIndicator(iconId);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onLoadingIconStop(int iconId) {
            onHideLoadingIndicator(iconId);
        }
    };

    // loading util
    /**
     * Utility to show and hide the loading indicator.
     */
    protected StoreClientLoadingUtil mLoadingUtil = null;

    // cstr.
    protected StoreClientBaseActivity() {
    }

    /**
     * Creates the screen, from onCreate after its cache checks.
     *
     * @param savedInstanceState The saved instance state.
     */
    protected abstract void doCreate(Bundle savedInstanceState);

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState The saved instance state.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // onCreate() is final; subclasses initialise in doCreate(), which runs after the cache
        // checks below.
        super.onCreate(savedInstanceState);
        // Created before doCreate() so subclasses can show the loading indicator while creating.
        mLoadingUtil = StoreClientLoadingUtil.newInstance(
            getStoreApplication(), mLoadingLitener);
        Intent intent = getIntent();
        StoreClientLogger.d(this, "onCreate : " + intent);
        // Clean reserved intent is launched from Application History.
        if (isLaunchedFromHistory(intent)) {
            // A task relaunched from recent apps carries its old extras; removing the reserved
            // data keeps the reserved action from running a second time.
            StoreClientReservedIntentTranslatorRetriever.clean(intent);
        }
        // if it returns home from other app, it should not clear the cache.
        boolean changeEntryFlag = getIntent().getBooleanExtra("CHANGE_ENTRY_INTO_HOME", false);
        // Caches are cleared only for a fresh creation at the task root with no
        // CHANGE_ENTRY_INTO_HOME flag. Recreation after rotation or process restore keeps them.
        if (!changeEntryFlag) {
            // the case that the intent is related with bottons. (no launcher or user)
            if (this.isTaskRoot()) {
                if (savedInstanceState == null) {
                    // if the threshold time has elapsed, cache is cleared.
                    if (getStoreApplication().isValidateTimeElapsed()) {
                        // clear cache
                        StoreClientCacheAccessor.clearAllCache(this);
                        // forcibly set the validity check flag to false.
                        getStoreApplication().setAlreadyValidateFlag(false);
                        // clear restriction flags of all the items
                        getStoreApplication().clearBannerProvider();
                    }
                }
            }
        }

        // Exceptions and OutOfMemoryError from doCreate() finish the activity instead of crashing;
        // other Errors still propagate. The launcher listener is registered even on abort, so the
        // remove in onDestroy() stays balanced.
        Throwable abortException = null;
        boolean isAborted = false;
        try {
            // to make configuration valid, call doCreate
            doCreate(savedInstanceState);
        } catch (OutOfMemoryError e) {
            abortException = e;
            isAborted = true;
        } catch (Exception e) {
            abortException = e;
            isAborted = true;
        } finally {
            // finish() also calls clean(), releasing anything doCreate() registered before it
            // failed.
            if (isAborted) {
                StoreClientLogger.e(this, "activity creation is aborted : " + abortException);
                // this will make isFinishing() return true.
                this.finish();
            }
        }

        ((StoreClientApplication)getApplication()).addForceLauncherListener(this);
    }

    /**
     * Called when this activity receives the new Content
     *
     * @param intent new intent to be set.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        StoreClientLogger.d(this, "onNewIntent : " + intent);

        // Replaces the intent so later getIntent() calls, such as reserved intent translation, see
        // the new one; onCreate() does not run again for it.
        setIntent(intent);
    }

    /**
     * Called when the activity gets back to foreground.
     */
    @Override
    protected void onResume() {
        // call the super class
        super.onResume();
        // display debug log.
        StoreClientLogger.d(this, "onResume");
        // if it has no valid session id, it transitions home.
        if (!getStoreApplication().getNpDealer().hasSession()
            && getStoreApplication().isAlreadyValidate()) {
            // post the finishing tasks again, though they may be done.
            clean();
            // restart application
            transitionHomeAndRestartSolsApp();
        } else {
            // Each resume posts again so that a startup notification skipped while the activity
            // was inactive or suspended gets another chance; extra posts are harmless.
            if (mDelayNotifier != null) {
                mDelayNotifier.post();
            }
        }
        // After the restart branch above this finds nothing, since clean() has already discarded
        // the deferred alert dialog through closeAllDialogs().
        showIgnoredDialogs();
    }

    /**
     * Called when the activity goes background.
     */
    @Override
    protected void onPause() {
        StoreClientLogger.d(this, "onPause");
        super.onPause();
    }

    /**
     * Called when this activity is detached from the current window. Subclasses must call up to
     * this class, if they override.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        StoreClientLogger.d(this, "onDetachedFromWindow()");

        // to prevent leak.
        dismissAlertDialog();
    }

    /**
     * Called when the activity instance is destroyed.
     */
    @Override
    protected final void onDestroy() {
        // display debug log.
        StoreClientLogger.d(this, "onDestroy");
        // release application's resources
        doDestroy();
        // finish all
        clean();

        // erases from Launcher Listener List
        ((StoreClientApplication)getApplication()).removeForceLauncherListener(this);

        // call the super class
        super.onDestroy();
    }

    /**
     * Called by the system when the device configuration changes while your activity is running.
     * Note that this will only be called if you have selected configurations you would like to
     * handle with the android:configChanges attribute in your manifest. If any configuration yet
     * present is changed, you will receive a call to onConfigurationChanged(Configuration) instead
     * of being restarted. This function is also called on orientation change.
     *
     * @param newConfig Configuration The device's current configuration. Cannot be null.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a search view needs re-inflating to fit the new window size.
        super.onConfigurationChanged(newConfig);

        // If the menu contains search view, it should be re-inflated to adapt the size for the
        // window. As for non-search view, it doesn't have to be re-inflated.
        if (mSearchMenu != null) {
            // Call onCreateOptionsMenu() and onPrepareOptionsMenu() to re-inflate the menu.
            invalidateOptionsMenu();
        }
    }

    /**
     * Releases the application's resources.
     */
    protected void doDestroy() {
    }

    /**
     * Request that the current activity be closed.
     */
    @Override
    public void finish() {

        // clean() also runs again from onDestroy(); the second pass finds no operators and no
        // dialogs, so running it twice is harmless.
        clean();
        super.finish();
    }

    /**
     * This method is to clean.
     */
    private void clean() {
        hideLoadingIndicator();
        // Must run before removeOperators(), because closeAllDialogs() asks every registered
        // operator to close its dialogs.
        closeAllDialogs();

        removeOperators();
        // Dropping the notifier makes any messages still queued for it fail the check in
        // handleMessage().
        mDelayNotifier = null;
    }

    /**
     * Add operator.
     *
     * @param key operator.
     * @param operator to operate.
     */
    protected void addOperator(int key, StoreClientOperator<?> operator) {

        // On a duplicate key the existing operator stays and the new one is not stored, so the
        // caller remains its only holder.
        if (isAddedOperator(key)) {
            StoreClientLogger.d(this, "operator is already added (key=" + key + ")");
        } else {
            // add operator to the list
            mOperators.put(key, operator);
        }
    }

    /**
     * Remove operator and release.
     *
     * @param key operator.
     */
    protected void removeOperator(int key) {

        // retrieve the instance
        StoreClientOperator<?> operator = mOperators.get(key);
        // release the instance
        if (operator != null) {
            operator.release();
        }
        // remove from list
        mOperators.remove(key);
    }

    /**
     * Is added operator in operator list.
     *
     * @param key operator.
     * @return boolean true if added the operator.
     */
    protected boolean isAddedOperator(int key) {
        // check list contains key
        return mOperators.containsKey(key);
    }

    /**
     * Remove all operators.
     */
    private void removeOperators() {

        // release all the operators
        for (StoreClientOperator<?> operator : mOperators.values()) {
            // release() must not add or remove operators while this loop runs, because changing a
            // HashMap during iteration over its values throws ConcurrentModificationException.
            operator.release();
        }
        // clear the list
        mOperators.clear();
    }

    /**
     * Execute the startup checking operation which includes the application updating and the
     * account validation.
     *
     * @param startupType The startup type.
     * @return int the result.
     */
    protected int doStartupCheck(int startupType) {
        // Returns -1 when a startup check is already registered, otherwise 0 once a new check has
        // been started.
        int ret = 0;
        if (isAddedOperator(OPERATORKEY_STARTUPCHECK)) {
            StoreClientLogger.d(this, "validity check has already started.");
            ret = -1;
        } else {
            // to make callbacks from storeclient-common
            StoreClientOperator<?> operator = onCreateStartupOperator(getStoreApplication(), this,
                new StartupHandler(), startupType);
            // adds to list
            addOperator(OPERATORKEY_STARTUPCHECK, operator);
            // start startup checking
            operator.operate();
        }
        return ret;
    }

    /**
     * Called when the startup check operator is created.
     *
     * @param application The application.
     * @param context The context.
     * @param handler The handler.
     * @param startupType The startup type.
     * @return StoreClientStartupOperator the new instance of startup operator.
     */
    protected StoreClientStartupOperator onCreateStartupOperator(StoreClientApplication application,
        Context context, StoreClientStartupOperator.IHandler handler, int startupType) {

        return new StoreClientStartupOperator(application, context, handler, startupType);
    }

    /**
     * The method is to send you notification of the fact that the data used for the initial
     * screen have been acquired. This callback maybe delayed, if a reserved intent is handled.
     */
    protected void onStartupSuccessful() {
    }

    /**
     * The method is to send you notification of the failure of the application activating.
     * And then, it just finishes the application.
     *
     * @param isCancelled the flag of cancelled
     */
    protected void onStartupFailed(boolean isCancelled) {
        hideLoadingIndicator();
        finish();
    }

    /**
     * The method is to translate the reserved intent.
     */
    private boolean translateReservedIntent() {
        boolean ret = false;

        // get the intent
        Intent intent = getIntent();
        // retrieves the reserved intent translator
        IStoreClientReservedIntentTranslator translator =
            StoreClientReservedIntentTranslatorRetriever.get(intent);
        if (translator == null) {
            // do nothing
        } else {
            // get the data
            Parcelable data = StoreClientReservedIntentTranslatorRetriever.getParcelable(intent);
            // clean the instance for intent
            StoreClientReservedIntentTranslatorRetriever.clean(intent);
            // get the translated information by the translator.
            IStoreClientReservedIntentTranslator.TranslatedInfo tInfo =
                translator.translate(this, data);
            // A null request code starts the activity without a result; a subclass may change the
            // translator's default code.
            Integer requestCode = onHandleTranslatedReservedIntent(translator, data,
                tInfo.requestCode);
            if (requestCode == null) {
                startActivity(tInfo.intent);
            } else {
                startActivityForResult(tInfo.intent, requestCode);
            }

            // Only creates the notifier and posts nothing, so onStartupSuccessful() is held back
            // until the next onResume() posts, normally after returning from the activity started
            // just above.
            mDelayNotifier = new DelayNotifier();

            ret = true;
        }
        return ret;
    }

    /**
     * The method is to handle the translated reserved intent.
     *
     * @param translator the translator.
     * @param data the notified data.
     * @param requestCode the default request code(nullable).
     * @return int the request code to specify(nullable).
     */
    @SuppressWarnings("unused")
    protected Integer onHandleTranslatedReservedIntent(IStoreClientReservedIntentTranslator
        translator, Parcelable data, Integer requestCode) {
        return requestCode;
    }

    /**
     * Suspend the startup checking delay notification that may be called.
     */
    protected void suspendStartupCheckingDelayNotification() {
        if (mDelayNotifier != null) {
            mDelayNotifier.suspend();
        }
    }

    /**
     * Resume the startup checking delay notification that may be called.
     */
    protected void resumeStartupCheckingDelayNotification() {
        if (mDelayNotifier != null) {
            mDelayNotifier.resume();
        }
    }

    /**
     * Check if the delay notification is still waiting.
     *
     * @return boolean true if waiting.
     */
    protected boolean isWaitingStartupCheckingDelayNotification() {
        // True means onStartupSuccessful() is still pending for a translated reserved intent.
        return mDelayNotifier != null ? true : false;
    }

    /**
     * Get application instance.
     *
     * @return StoreClientApplication The instance of application.
     */
    public StoreClientApplication getStoreApplication() {
        // The application must be a StoreClientApplication, or this cast throws.
        return (StoreClientApplication)getApplication();
    }

    /**
     * Get browse retriever instance.
     *
     * @return BrowseRetriever The browse retriever instance.
     */
    public StoreClientBrowseRetriever getBrowseRetriever() {
        return getStoreApplication().getBrowseRetriever();
    }

    // *************** auto select process *************
    /**
     * Method that automatically select authentication type.
     */
    public void createSessionAutoSelect() {


        // A request made while another session operation is running is dropped without calling
        // onCreateSessionAutoSelectComplete().
        if (isAddedOperator(OPERATORKEY_CREATESESSION)) {
            // already OperatorKey is added
        } else {
            boolean isHandleAsUnknownError = isHandledAutoSelectErrorAsUnknownError();
            // To auto select the option, create instance of operator
            StoreClientOperator<?> operator =
                new StoreClientCreateSessionOperator(getStoreApplication(), this,
                new AutoSelectHandler(), isHandleAsUnknownError);
            // add to operator list
            addOperator(OPERATORKEY_CREATESESSION, operator);
            // start operation
            operator.operate();
        }
    }

    /**
     * The method is to check whether it handles the auto select error in unknown error.
     * By default, it returns false.
     * If you override this, you can control whether it handles a session error in unknown error
     * or in itself.
     *
     * @return boolean true if handle as unknown error
     */
    protected boolean isHandledAutoSelectErrorAsUnknownError() {

        // default disabled.
        return false;
    }

    /**
     * An interface for create session.
     */
    class AutoSelectHandler extends OperatorHandler
        implements StoreClientCreateSessionOperator.IHandler {

        /**
         * cstr.
         */
        AutoSelectHandler() {
        }

        /**
         * Called when completed to create session
         *
         * @param isSuccess boolean true to complete with success
         */
        @Override
        public void onCreatedSession(boolean isSuccess) {
            // remove from list
            removeOperator(OPERATORKEY_CREATESESSION);
            // to restore your state
            StoreClientBaseActivity.this.onCreateSessionAutoSelectComplete(isSuccess);
        }
    }

    /**
     * Called when completed auto select.
     *
     * @param isSuccess boolean ture to complete with success
     */
    protected void onCreateSessionAutoSelectComplete(boolean isSuccess) {
        // implementation is for subclass
    }

    /**
     * Used to create and switch user session. It is created a session only when a guest session
     * id doesn't exist.
     *
     * @return int result. it's create session operation or not
     */
    protected int switchFromGuestToUserSession() {

        // calls method with the default operation
        return switchFromGuestToUserSession(doCreateSwitchToUserSessionOperatorHandler());
    }

    /**
     * Used to create and switch user session. It is created a session only when a guest session
     * id doesn't exist.
     *
     * @param switchHandler create session operator handler.
     * @return int result. it's create session operation or not
     *         (STORECLIENT_USERSESSION_CREATING...succees,
     *         STORECLIENT_USERSESSION_CREATE_IGNORED...ignored,
     *         STORECLIENT_ALREADY_USERSESSION_CREATED...fail)
     */
    protected int switchFromGuestToUserSession(
        StoreClientSwitchToUserSessionOperator.IHandler switchHandler) {


        // Returns 0 when started, 1 when another session operation already holds
        // OPERATORKEY_CREATESESSION, and -1 when operate() refused to start.
        int ret = STORECLIENT_USERSESSION_CREATING;
        // to prevent duplicate create session operation
        if (isAddedOperator(OPERATORKEY_CREATESESSION)) {
            ret = STORECLIENT_USERSESSION_CREATE_IGNORED;
        } else {
            // if no session id is valid, to create by operation
            StoreClientOperator<?> operator =
                new StoreClientSwitchToUserSessionOperator(getStoreApplication(), this,
                switchHandler);
            // adds to operator list
            addOperator(OPERATORKEY_CREATESESSION, operator);
            // operate
            boolean isStarted = operator.operate();
            // If operate() does not start, the entry is removed so later session requests are not
            // blocked; -1 is returned.
            if (!isStarted) {
                // remove
                removeOperator(OPERATORKEY_CREATESESSION);
                // error
                ret = STORECLIENT_ALREADY_USERSESSION_CREATED;
            }
        }
        return ret;
    }

    /**
     * Used to create switch to user session handler.  Default is switch handler.
     *
     * @return switch logic handler.
     */
    protected StoreClientSwitchToUserSessionOperator.IHandler
        doCreateSwitchToUserSessionOperatorHandler() {

        return new SwitchHandler();
    }

    /**
     * Called when completed for create user session.
     *
     * @param isSuccess boolean ture to complete with success
     */
    protected void onCreateUserSessionComplete(boolean isSuccess) {
        // implementation is for subclass
    }

    /**
     * Used to create and switch guest session.
     *
     * @param handler create session operator handler.
     * @return int to check the process.
     */
    protected int switchFromAutoGuestToGuestSession(
        StoreClientSwitchToGuestSessionOperator.IHandler handler) {


        // Same result values as the user-session switch: 0 started, 1 ignored, -1 not started.
        int ret = STORECLIENT_GUESTSESSION_CREATING;
        // to prevent duplicate create session operation
        if (isAddedOperator(OPERATORKEY_CREATESESSION)) {
            ret = STORECLIENT_GUESTSESSION_CREATE_IGNORED;
        } else {
            // if no session id is valid, to create by operation
            StoreClientOperator<?> operator =
                new StoreClientSwitchToGuestSessionOperator<>(
                getStoreApplication(), this, handler);
            // adds to operator list
            addOperator(OPERATORKEY_CREATESESSION, operator);
            // operate
            boolean isStarted = operator.operate();
            if (!isStarted) {
                // remove
                removeOperator(OPERATORKEY_CREATESESSION);
                // error
                ret = STORECLIENT_ALREADY_GUESTSESSION_CREATED;
            }
        }
        return ret;
    }

    /**
     * Called when completed for create guest session.
     *
     * @param isSuccess boolean ture to complete with success
     */
    protected void onCreateGuestSessionComplete(boolean isSuccess) {
        // implementation is for subclass
    }

    /**
     * The method is to clear all cache, to finish the current application, to come to home
     * activity and to restart the application.
     */
    protected void transitionHomeAndRestartSolsApp() {
        transitionHomeAndRestartSolsApp(null);
    }

    /**
     * The method is to clear all cache, to finish the current application, to come to home
     * activity and to restart the application with the intent.
     *
     * @param intent to re-start.
     */
    protected void transitionHomeAndRestartSolsApp(Intent intent) {
        // clear all cache.
        getBrowseRetriever().clearCache(StoreClientBrowseRetriever.ClearType.ALL, null);
        // forcibly set the validity check flag to false.
        getStoreApplication().setAlreadyValidateFlag(false);
        // clear restriction flags of all the items
        getStoreApplication().clearBannerProvider();
        // create if intent is null
        if (intent == null) {
            // Extras set by the caller are kept. setFlags() replaces all existing flags, so
            // NEW_TASK with CLEAR_TASK always applies and clears the whole task. The validate flag
            // is reset first, so the new home runs startup validation again.
            intent = new Intent();
        }

        // create component
        ComponentName cn = new ComponentName(this, StoreClientHomeActivity.class);
        // set component
        intent.setComponent(cn);
        // clear current activities
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // log
        StoreClientLogger.d(this, "Restart application. intent = " + intent);
        // start activity
        startActivity(intent);
    }

    /**
     * Method that application will be closed forcibly.
     */
    protected void forceApplicationClose() {
        // Show home.
        Intent intent = new Intent("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_HOME");
        // Requests are issued to close the application forcibly.
        intent.putExtra("REQUEST_FORCE_CLOSE", true);
        // Clear current activities.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Log
        StoreClientLogger.d(this, "Close application. intent = " + intent);
        // Start activity
        startActivity(intent);
    }

    /**
     * Check result and finish current activity with what is forced to sign in.
     *
     * @param requestCode The requested code.
     * @param resultCode The result code.
     * @param data Intent The intent data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // send the method to the running operator for the next operation.
        for (StoreClientOperator<?> operator : mOperators.values()) {

            // The first operator that returns true takes the result. HashMap order is unspecified,
            // so two operators claiming the same request code cannot rely on which one is asked
            // first.
            boolean isConsumed = operator.onActivityResult(requestCode, resultCode, data);
            if (isConsumed) {
                // in the case of the processed, stop the process.
                return;
            }
        }

        // For own request, the bit 0x1000_0000 is specified on.
        int hightBit = requestCode & 0x1000_0000;
        // set the default code
        int handlingKey = requestCode;
        // use the bit itself as the key if it is on.
        if (hightBit != 0) {
            // Every request code with bit 0x1000_0000 set goes to one case; for example
            // 0x1000_0005 and 0x3000_0000 both become 0x1000_0000, so the 0x2000_0000 case only
            // sees that exact value with this bit clear.
            handlingKey = 0x1000_0000;
        }

        switch (handlingKey) {
        case 0x1000_0000:
            if (resultCode == RESULT_CANCELED) {
                // do nothing.
            } else {
                finish();
            }
            break;
        // The redeem result needs no handling here. PasswordHandler also launches the account
        // management screen under REQCODE_REDEEM, so its result ends here as well.
        case REQCODE_REDEEM:
            break;
        case REQCODE_SETTINGS:
            // Home account settings.
            if (resultCode == 2) {
                // Close the application forcibly.
                forceApplicationClose();
            } else {
                // Checks if different account.
                StoreClientAccountInfo.DiffType diffType = mAccountInfoCache.check();
                // Compares against the snapshot taken by mAccountInfoCache.update() when settings
                // were opened; NONE means the same account, and the activity stays as it is.
                if (diffType != StoreClientAccountInfo.DiffType.NONE) {
                    String passwd = SolsSettingsMgr.getSignInPasswd(this);
                    if (passwd.isEmpty()) {
                        // Restart Home.
                        transitionHomeAndRestartSolsApp();
                    } else {
                        // Exec auto sign in with password if saved.
                        Intent intent = new Intent();
                        intent.putExtra("SKIP_MANUAL_SIGNIN", true);
                        transitionHomeAndRestartSolsApp(intent);
                    }
                }
            }
            break;
        case 0x2000_0000:
            StoreClientShareInfoLauncher.onActivityResult(this, resultCode, data);
            break;
        default:
            break;
        }

    }

    /**
     * This shows the dialogs not shown with the keys.
     */
    @Override
    protected void showIgnoredDialogs() {
        super.showIgnoredDialogs();

        if (mIgnoredAlertDlg != null) {

            // The field is cleared before showing because showAlertDialog() stores the dialog back
            // here if the activity is still inactive; if it is shown, it must not stay queued for
            // the next resume.
            AlertDialog dlg = mIgnoredAlertDlg;
            mIgnoredAlertDlg = null;
            showAlertDialog(dlg);
        }
    }

    /**
     * Create the dialog corresponding the parameter, which has already shown in the inner method.
     */
    @Override
    public Dialog onCreateDialogFragment(int id, Bundle args, SolsDialogFragment dialog) {

        Dialog ret = null;

        // check all the registered operator
        for (StoreClientOperator<?> operator : mOperators.values()) {

            // Operators get the first chance at a dialog id, then this class, then the superclass;
            // an operator using DLGID_CONFIRM_DELETE_ALL would take it over.
            ret = operator.onCreateDialogFragment(id, args, dialog);
            if (ret != null) {
                // if found, exit the loop
                break;
            }
        }

        if (ret == null) {
            // check in the inner method
            switch (id) {
            case DLGID_CONFIRM_DELETE_ALL:
                ret = createDeleteAllConfirmDialog(dialog);
                break;
            default:
                ret = super.onCreateDialogFragment(id, args, dialog);
                break;
            }
        }

        return ret;
    }

    /**
     * Check activity launched from Application History.
     *
     * @param intent The intent that was used to start.
     * @return boolean true if launched from history.
     */
    protected boolean isLaunchedFromHistory(Intent intent) {
        return ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
            == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
    }

    /**
     * Check if guest session.
     *
     * @return boolean true if not sign-in.
     */
    protected boolean isGuestSession() {
        return getStoreApplication().getNpDealer().isGuestSession();
    }

    /**
     * Check if recommendation functionality can be used.
     *
     * @return boolean true if available.
     */
    protected boolean isRecommendationValid() {
        return StoreClientValidityChecker.isRecommendationValid();
    }

    /**
     * Check if search functionality can be used.
     *
     * @return boolean true if available.
     */
    protected boolean isSearchValid() {
        // check availability
        return StoreClientValidityChecker.canSearch();
    }

    /**
     * Get account Id of application.
     *
     * @return long The account Id.
     */
    protected long getAccountId() {
        return StoreClientAccountInfo.getAccountId();
    }

    @Override
    public void invalidateOptionsMenu() {
        // If the menu contains search view, Retrieve its state, which can be discarded, in order to
        // avoid troubles caused by screen rotation. No view must be discarded because this
        // invalidateOptionMenu() is called before onCreateOptionMenu().
        if (mSearchMenu != null && mSearchViewContainer == null) {
            // State is saved only when nothing is pending, so a second invalidate before
            // onPrepareOptionsMenu() keeps the first snapshot. It has to be saved before super,
            // while the old action view still exists.
            mSearchViewContainer = new SparseArray<Parcelable>();
            mSearchMenu.getActionView().saveHierarchyState(mSearchViewContainer);
        }
        super.invalidateOptionsMenu();
    }

    /**
     * Set the common option menu.
     *
     * @param menu The menu.
     * @return boolean true to display the menu. false to hide.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // the menu is created only after the validity check has done.
        if (getStoreApplication().isAlreadyValidate()) {

            MenuInflater menuInflater = getMenuInflater();

            // Before validation nothing is inflated, yet true is still returned, so the menu stays
            // enabled for later invalidation.
            menuInflater.inflate(R.menu.storeclient_common_options_menu_items, menu);
            // Initialize the search view if present in order to get view IDs
            // assigned.
            if (isSearchValid()) {
                menuInflater.inflate(R.menu.storeclient_common_options_menu_search, menu);

                // The searchable info comes from this activity's component, so each subclass is
                // looked up under its own name.
                SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
                ComponentName cn = getComponentName();
                SearchableInfo searchableInfo = searchManager.getSearchableInfo(cn);
                // Set only when the search menu is inflated; a non-null value makes
                // onConfigurationChanged() rebuild the menu.
                mSearchMenu = menu.findItem(R.id.storeclient_menu_search);

                // The searchable info needs to be explicitly set regardless of whether
                // this attribute has been set in the manifest file.
                SearchView searchView = (SearchView)mSearchMenu.getActionView();
                // Set searchable info
                searchView.setSearchableInfo(searchableInfo);
                // To auto-complete keywords on the fly.
                searchView.setQueryRefinementEnabled(true);
                // Set listeners
                searchView.setOnQueryTextListener(this);
                searchView.setOnSuggestionListener(this);
            }

            if (doShowMovieTransitionMenu()) {
                createMovieTransitionMenu(menu);
            }
        }

        return true;
    }

    /**
     * Called when a panel's menu is opened by the user. Default behavior is just to call
     * onPrepareOptionsMenu().<br>
     * This method restores the state of the search view and updates the title of the account
     * menu because its current status depends on user's operation.
     *
     * @param menu The option menu.
     * @return The default implementation returns true. Return false to prevent the display of the
     *         option menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The saved state is applied once and then discarded.
        if (isSearchValid() && (mSearchMenu != null) && (mSearchViewContainer != null)) {
            mSearchMenu.getActionView().restoreHierarchyState(mSearchViewContainer);
            mSearchViewContainer = null;
        }

        // Change the display name of the menu item 'Account' based on whether the session
        // is a guest session.
        if (menu.findItem(R.id.storeclient_menu_account) != null) {
            // Found only when the common items were inflated, that is after validation.
            int name = isGuestSession() ?
                R.string.sols_strings_button_sign_in_txt : R.string.sols_strings_account_txt;
            (menu.findItem(R.id.storeclient_menu_account)).setTitle(name);
        }

        return true;
    }

    /**
     * Set the listener of option items.
     *
     * @param item The menu.
     * @return boolean true if handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        // An empty action means no analytics event is sent; the default branch leaves it empty on
        // purpose.
        String gaEventAction = "";

        switch (item.getItemId()) {
        case R.id.storeclient_menu_redeem:
            launchRedeemScreen();
            gaEventAction = "redeem voucher";
            break;
        case R.id.storeclient_menu_account:
            if (isGuestSession()) {
                gaEventAction = "sign in";
                // The result is ignored; if another session operation is running, the tap does
                // nothing.
                switchFromGuestToUserSession();
            } else {
                launchAccountManagement();
                gaEventAction = "open account management";
            }
            break;
        case R.id.storeclient_menu_myvideos: {
                // launch my collection
                Intent intentForMyCollection =
                    new Intent("com.sonyericsson.video.action.SHOW_COLLECTION");
                // If no activity handles this action, the default starter logs
                // ActivityNotFoundException instead of throwing.
                startActivity(intentForMyCollection);
                gaEventAction = "go my collection";
                break;
            }
        case R.id.storeclient_menu_wishlist: {
            // launch wish list
            startActivity(new Intent(this, StoreClientWishListActivity.class));
            gaEventAction = "open wish list";
            }
            break;
        case R.id.storeclient_menu_settings: {
                // keep the current account info to check for changes on return
                mAccountInfoCache.update();
                Intent intentForSetting = new Intent(this, SolsAccountEntryActivity.class);
                // The result comes back in onActivityResult() and is compared with the account
                // snapshot taken just above.
                this.startActivityForResult(intentForSetting, REQCODE_SETTINGS);
                gaEventAction = "open settings";
            }
            break;
        case R.id.storeclient_menu_help: {
            GASessionManager.getInstance().trackPageView("browse/help", this);
            // just launch web-page
            Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.support-site.example/support"));
            startActivity(intent);
            gaEventAction = "open help";
            }
            break;
        case R.id.storeclient_menu_legal: {
            // launch legal info
            Intent intentForLegal = new Intent("ACTION_SOLS_SHOW_CAM");
            intentForLegal.addCategory("CATEGORY_LEGAL_TERMS");
            startActivity(intentForLegal);
            gaEventAction = "open legal";
            }
            break;
        case R.id.storeclient_menu_movie: {
            // launch movie app
            PackageManager pm = getPackageManager();
            // Returns null when the package is not installed or has no launcher activity.
            Intent intentForMovie = pm.getLaunchIntentForPackage("com.sonyericsson.video");
            if (intentForMovie != null) {
                intentForMovie.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(intentForMovie);
            } else {
                SolsLog.w("Couldn't get the intent for Movie.");
            }
            gaEventAction = "go movie";
            }
            break;
        case R.id.storeclient_menu_search:
            gaEventAction = "open search";
            break;
        case R.id.storeclient_menu_clear_search_history:
            // The dialog itself is built in onCreateDialogFragment() under
            // DLGID_CONFIRM_DELETE_ALL.
            showDialogIfPossible(DLGID_CONFIRM_DELETE_ALL);
            gaEventAction = "clear search history";
            break;
        default:
            retValue =  super.onOptionsItemSelected(item);
        }

        sendGAEventOptionMenuSelected(gaEventAction);

        return retValue;
    }

    /**
     * Method that launches 'Account Management' screen by selecting from option list menu.
     */
    protected void launchAccountManagement() {
        // check start or not
        if (!isAddedOperator(OPERATORKEY_CREATESESSION)) {
            // to make callbacks from storeclient-common
            StoreClientOperator<?> operator =
                new StoreClientConfirmPasswordOperator(getStoreApplication(), this,
                new PasswordHandler("CATEGORY_ACCOUNT_MANAGEMENT_HOME"));
            // Ignored as well if any session operation is running, since all of them share this
            // key.
            addOperator(OPERATORKEY_CREATESESSION, operator);
            operator.operate();
        }
    }

    /**
     * Called when the user selects a suggestion from the suggestion list by using the trackball,
     * d-pad, or some other navigational input supported by the device.<br>
     * return true if the listener has consumed the event, false otherwise.
     *
     * @param position of the suggestion in the list.
     * @return boolean always false.
     */
    @Override
    public boolean onSuggestionSelect(int position) {

        // No response
        return false;
    }

    /**
     * Called when a suggestion was clicked.
     *
     * @param position The position of the suggestion in the list.
     * @return true if the listener has consumed the callback, false otherwise.
     */
    @Override
    public boolean onSuggestionClick(int position) {
        boolean ret = true;
        if (mSearchMenu == null) {
            // if the search view is invalid, it ignore the action
            ret = false;
        } else {
            // It needs to refer to the suggestions adapter of the search view to get the
            // query of the clicked suggestion.
            SearchView searchView = (SearchView)mSearchMenu.getActionView();
            CursorAdapter adapter = searchView.getSuggestionsAdapter();
            Cursor cursor = adapter.getCursor();
            // A missing cursor or an out-of-range position is ignored, but true is still returned,
            // so the SearchView does not launch its own intent.
            if ((cursor != null) && cursor.moveToPosition(position)) {
                int columnIndex =
                    cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY);
                String query = cursor.getString(columnIndex);
                if (TextUtils.isEmpty(query)) {
                    // query is empty ignore this
                } else {
                    doSearch(cursor.getString(columnIndex));
                }
            }
        }
        return ret;
    }

    /**
     * This method is called when the user submits the query. This could be due to a key press on
     * the keyboard or due to pressing a submit button. The listener can override the standard
     * behavior by returning true to indicate that it has handled the submit request. Otherwise
     * return false to let the SearchView handle the submission by launching any associated intent.
     *
     * @param query the query text that is to be submitted
     * @return true if the query has been handled by the listener, false to let the SearchView
     *         perform the default action.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // keyword is entered
        doSearch(query);
        // Returning true stops the SearchView from launching its default search intent, since
        // doSearch() already started the result screen.
        return true;
    }

    /**
     * Called when the query text is changed by the user.
     *
     * @param newText the new content of the query text field.
     * @return false if the SearchView should perform the default action of showing any suggestions
     *         if available, true if the action was handled by the listener.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // show auto complete.
        return false;
    }

    /**
     * Called when the magnifying glass search icon is presented.
     *
     * @return boolean true if the search is available.
     */
    @Override
    public boolean onSearchRequested() {
        boolean val = true;

        // The search view is expanded only when the menu exists; true is returned even if it has
        // not been created yet.
        if (!getStoreApplication().isAlreadyValidate() || !isSearchValid()) {
            // if the application is not valid, it ignores this event.
            val = false;
        } else {
            // if the menu is valid, to expand the search action
            if (mSearchMenu != null) {
                if (!mSearchMenu.isActionViewExpanded()) {
                    mSearchMenu.expandActionView();
                }
            }
        }
        return val;
    }

    /**
     * The method is to collapse the view of search.
     */
    protected void collapseSearchView() {

        if (mSearchMenu != null) {
            mSearchMenu.collapseActionView();
        }
    }

    /**
     * {@inheritDoc}.
     *
     * @param intent the intent to be opened.
     */
    @Override
    public void startActivity(Intent intent) {
        // Every start goes through a starter obtained from the application factory, so the
        // starting behaviour can be swapped without touching subclasses.
        StoreClientActivityStarter asl = StoreClientActivityStarter.newInstance(
            getStoreApplication());
        asl.startActivity(this, intent);
    }

    /**
     * {@inheritDoc}.
     *
     * @param intent the intent to be opened.
     * @param requestCode code for the returned result.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        StoreClientActivityStarter asl = StoreClientActivityStarter.newInstance(
            getStoreApplication());
        asl.startActivityForResult(this, intent, requestCode);
    }

    /**
     * {@inheritDoc}.
     *
     * @param fragment the intent to be opened.
     * @param intent the intent to be opened.
     * @param requestCode if >= 0, this code will be returned in onActivityResult() when the
     *            activity exits.
     * @param options additional options for how the Activity should be started.
     */
    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode,
        Bundle options) {
        StoreClientActivityStarter asl = StoreClientActivityStarter.newInstance(
            getStoreApplication());
        asl.startActivityFromFragment(this, fragment, intent, requestCode, options);
    }

    /**
     * This is really startActivity(Intent).
     *
     * @param intent the intent to start activity with.
     */
    // this is accessed only by StoreClientActivityStarter
    @SuppressWarnings("deprecation")
    private void doStartActivity(Intent intent) {
        // Calls the base implementation directly; going through this class's override would loop
        // back into the starter.
        super.startActivity(intent);
    }

    /**
     * This is really startActivityForResult(Intent, int).
     *
     * @param intent the intent to start activity with.
     * @param requestCode code for the returned result.
     */
    // this is accessed only by StoreClientActivityStarter
    @SuppressWarnings("deprecation")
    private void doStartActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * This is really startActivityFromFragment(Fragment, Intent, int, Bundle).
     *
     * @param fragment the intent to start activity with.
     * @param intent the intent to start activity with.
     * @param requestCode if >= 0, this code will be returned in onActivityResult() when the
     *            activity exits.
     * @param options additional options for how the Activity should be started.
     */
    // this is accessed only by StoreClientActivityStarter
    @SuppressWarnings("deprecation")
    private void doStartActivityFromFragment(Fragment fragment, Intent intent, int requestCode,
        Bundle options) {
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    /**
     * Enables the home button of the action bar and refreshes the option menu.
     */
    protected void createGoHomeButton() {

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        invalidateOptionsMenu();
    }

    /**
     * Method that handles BrowseMW error.<br>
     * It retries session creation automatically if the error code is 102.<br>
     * It shows an error dialog with a retry button in other cases.
     *
     * @param errorCodeStr The error code.
     */
    public void doHandleBrowseMWError(int errorCodeStr) {
        // When the activity is inactive the error is dropped, not deferred like alert dialogs.
        StoreClientLogger.e(this, "doHandleBrowseMWError(" + errorCodeStr + ")");
        // if it is displaying, it executes next process.
        if (isActive()) {
            // branch from error code
            if (errorCodeStr == 102) {
                // create the session again automatically.

                createSessionAutoSelect();

            } else {
                // The indicator state is captured before it is hidden, so Retry can restore it.
                // Cancel leaves it hidden.
                boolean isShownLoadingIndicator = isLoadingIndicatorShowing();
                // displays alert dialog
                AlertDialog alertDialog = new SolsAlertDialogBuilder(this)
                    .setTitle(R.string.sols_strings_dialog_title_notes_txt)
                    .setMessage(R.string.sols_strings_error_retrieving_data_txt)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setPositiveButton(R.string.sols_strings_button_retry_txt,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isShownLoadingIndicator) {
                                    showLoadingIndicator();
                                }
                                // Retry reuses the auto-select completion hook so subclasses
                                // reload their data the same way.
                                onCreateSessionAutoSelectComplete(true);
                            }
                        })
                    .setNegativeButton(R.string.sols_strings_button_cancel_txt, null)
                    .create();
                // show dialog
                if (isShownLoadingIndicator) {
                    hideLoadingIndicator();
                }
                showAlertDialog(alertDialog);
            }
        }
    }

    /**
     * To show the dialog. If the state of the activity is not visible, it keeps the dialog for
     * next chance.
     *
     * @param dialog alert dialog
     */
    protected void showAlertDialog(AlertDialog dialog) {
        if (canShowDialog()) {
            if (!isActive()) {
                // While inactive, only one deferred dialog is kept; a later request replaces an
                // earlier one that has not been shown yet.
                mIgnoredAlertDlg = dialog;
            } else {
                if (mAlertDlg != null) {
                    // The old dialog's dismiss listener is removed before dismissing it. Otherwise
                    // that listener could run after mAlertDlg points to the new dialog and set the
                    // field back to null.
                    StoreClientLogger.d(this, "dialog has already been displayed. it is closed.");
                    dismissAlertDialog();
                }
                // set listener
                DialogInterface.OnDismissListener listener =
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Clears the field when the dialog closes on its own, so
                            // showAlertDialog() does not try to dismiss a closed dialog.
                            mAlertDlg = null;
                        }
                    };
                mAlertDlg = dialog;
                // This replaces any dismiss listener the caller set on the dialog, because a
                // Dialog holds only one.
                mAlertDlg.setOnDismissListener(listener);
                // display the dialog
                mAlertDlg.show();
            }
        }
    }

    /**
     * To dismiss the dialog.
     */
    protected void dismissAlertDialog() {

        if (mAlertDlg != null) {
            mAlertDlg.setOnDismissListener(null);
            mAlertDlg.dismiss();
            mAlertDlg = null;
        }
        if (mIgnoredAlertDlg != null) {
            mIgnoredAlertDlg.setOnDismissListener(null);
            mIgnoredAlertDlg.dismiss();
            mIgnoredAlertDlg = null;
        }
    }

    /**
     * To show the loading indicator.
     */
    protected void showLoadingIndicator() {

        // mLoadingUtil is null until onCreate() has set it, so calls made earlier do nothing.
        if (mLoadingUtil != null) {
            mLoadingUtil.start(R.id.storeclient_loading_indicator);
        }
    }
    /**
     * To hide the loading indicator.
     */
    protected void hideLoadingIndicator() {

        if (mLoadingUtil != null) {
            mLoadingUtil.stop();
        }
    }

    /**
     * @see StoreClientLoadingUtil.LoadingListener
     */
    protected void onShowLoadingIndicator(int progressIconId) {
        // Looks the id up in the current content view; if it is absent, nothing happens.
        View view = findViewById(progressIconId);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
    /**
     * @see StoreClientLoadingUtil.LoadingListener
     */
    protected void onHideLoadingIndicator(int progressIconId) {
        View view = findViewById(progressIconId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * To check whether the loading icon is displaying.
     *
     * @return boolean true if its is showing
     */
    protected boolean isLoadingIndicatorShowing() {

        boolean ret = false;
        if (mLoadingUtil != null) {
            ret = mLoadingUtil.isActive();
        }
        return ret;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected void closeAllDialogs() {

        // to close all the dialogs in operators
        for (StoreClientOperator<?> operator : mOperators.values()) {
            // Operator dialogs first, then alert dialogs, which showDialog does not manage, then
            // the superclass.
            operator.closeAllDialogs();
        }
        // alerts dialog is out of management by showDialog.
        dismissAlertDialog();
        // to call the super
        super.closeAllDialogs();
    }

    /**
     * Method that launches 'Redeem Voucher' screen by selecting from option list menu.
     */
    protected void launchRedeemScreen() {

        // to switch user session if it's guest session.
        if (isGuestSession()) {
            // A guest signs in first, and SwitchHandlerForRedeem opens the redeem screen on
            // success; the return value is ignored.
            switchFromGuestToUserSession(new SwitchHandlerForRedeem());
        } else {
            // check start or not
            if (!isAddedOperator(OPERATORKEY_CREATESESSION)) {
                // to make callbacks from storeclient-common
                StoreClientOperator<?> operator = new StoreClientConfirmPasswordOperator(
                    getStoreApplication(), this,
                    new PasswordHandler("CATEGORY_REDEMPTION_VOUCHER_CODE"));
                // A request made while another session operation is running is ignored.
                addOperator(OPERATORKEY_CREATESESSION, operator);
                operator.operate();
            }
        }

    }

    @Override
    public void notifyForceLaunchHome() {
        // do nothing.
    }

    /**
     * Get reserved intent for after sign-in.
     *
     * @return Intent The reserved intent.
     */
    protected Intent createReservedIntent() {
        // Null makes doRestartApp() fall back to an empty intent.
        return null;
    }

    /**
     * Send option menu that is selected by user.
     *
     * @param actionObject field for action object.
     * @param labelObject field for label object.
     */
    protected void sendGAEventOptionMenuSelected(String actionObject, String labelObject) {

        // Both values must be non-empty for an event to be sent.
        if (actionObject.length() > 0 && labelObject.length() > 0) {
            GASessionManager.getInstance().trackEvent(
                "Option menu selected",
                actionObject, labelObject);
        }
    }

    /**
     * Send option menu that is selected by user.
     *
     * @param actionObject field for action object.
     */
    protected void sendGAEventOptionMenuSelected(String actionObject) {

        if (actionObject.length() > 0) {
            GASessionManager.getInstance().trackEvent(
                "Option menu selected", actionObject);
        }
    }

    /**
     * Create menu item to transition a movie app.
     *
     * @param menu The menu to add.
     * @return MenuItem the created menu item, or null if the movie app is not found.
     */
    protected MenuItem createMovieTransitionMenu(Menu menu) {


        // The item is inflated before the lookup, so if the app is missing it stays in the menu
        // with its resource title and icon while null is returned.
        getMenuInflater().inflate(R.menu.storeclient_common_options_menu_movie, menu);

        MenuItem menuItem = null;
        try {

            // Gets the application info for the movie app.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                "com.sonyericsson.video", 0);

            // Sets title of the movie transition menu.
            String appLabel = (String)getPackageManager().getApplicationLabel(
                appInfo);
            menuItem = menu.findItem(R.id.storeclient_menu_movie);
            // setTitle() returns the same item, so the reassignment keeps the reference.
            menuItem = menuItem.setTitle(appLabel);

            // Sets icon of the movie transition menu.
            Drawable iconDrawable = getPackageManager().getApplicationIcon(appInfo);
            Drawable[] drawables = {iconDrawable};
            // Wraps the app icon so its reported size is a fixed dimension, whatever the icon's
            // own size.
            LayerDrawable drawable = new LayerDrawable(drawables) {

                @Override
                public int getIntrinsicWidth() {
                    return getResources().getDimensionPixelSize(
                        R.dimen.storeclient_transition_movie_icon_size);
                }

                @Override
                public int getIntrinsicHeight() {
                    return getResources().getDimensionPixelSize(
                        R.dimen.storeclient_transition_movie_icon_size);
                }
            };

            menuItem.setIcon(drawable);

        } catch (PackageManager.NameNotFoundException e) {
            StoreClientLogger.e(this, "onCreateOptionsMenu: movie not found, " + e.toString());
        }

        return menuItem;
    }

    /**
     * To check whether should show the menu for movie transition.<br>
     * Default is false, If you want to show the movie transition menu,
     * you should override this method.
     *
     * @return boolean false if should not show
     */
    protected boolean doShowMovieTransitionMenu() {
        return false;
    }

    /**
     * To search the keyword.
     *
     * @param query keyword
     */
    private void doSearch(String query) {

        // stores the query in this application
        new SearchRecentSuggestions(this,
            "com.draratro.snei.vu.storeclient.contentprovider.StoreClientSearchHistoryProvider",
            1)
            .saveRecentQuery(query, null);
        // to generate the intent and to start it.
        Intent i = new Intent(this, StoreClientSearchResultActivity.class);
        i.setAction(Intent.ACTION_SEARCH);
        i.setType("text/plain");
        i.putExtra(SearchManager.QUERY, query);
        startActivity(i);
        // to collapse it
        collapseSearchView();
    }

    /**
     * The method is to create the delete all confirmation dialog.
     *
     * @param owner owner of the dialog.
     * @return Dialog the generated dialog.
     */
    private Dialog createDeleteAllConfirmDialog(SolsDialogFragment owner) {

        SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(this, owner);
        builder.setTitle(R.string.sols_strings_dialog_title_remove_history_all_txt);
        builder.setMessage(R.string.sols_strings_dialog_content_remove_history_all_txt);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setPositiveButton(R.string.sols_strings_button_ok_txt,
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    invalidateOptionsMenu();
                    getStoreApplication().clearSearchHistory();
                }
            });
        builder.setNegativeButton(R.string.sols_strings_button_cancel_txt, null);
        return builder.create();
    }

    /**
     * Specifically sign-in process for redeem voucher.
     */
    private class SwitchHandlerForRedeem extends SwitchHandler {

        /**
         * cstr.
         */
        private SwitchHandlerForRedeem() {
        }

        /**
         * Shows the redeem voucher code screen if switched successfully.
         *
         * @param isSuccess ture to result success
         */
        @Override
        public void onSwitchedToUserSession(boolean isSuccess) {

            // The operator is removed before starting the next screen so later session requests
            // are not blocked.
            removeOperator(OPERATORKEY_CREATESESSION);
            // confirm password dialog is unnecessary, it shows redeem voucher code screen.
            if (isSuccess) {
                // Intent for showing CAM screen about Redeem Voucher is created.
                Intent intent = new Intent("ACTION_SOLS_SHOW_CAM");
                // Specifies the CAM screen intended to be shown.
                intent.addCategory("CATEGORY_REDEMPTION_VOUCHER_CODE");
                // Displays CAM screen.
                startActivityForResult(intent, REQCODE_REDEEM);
            }
        }

        /**
         * When restart sign-in.
         *
         * @param reason restart reason
         */
        @Override
        public void doRestartApp(StoreClientSessionOperator.IHandler.RestartReason reason) {
            // to set data as reserved intent, for starting CAM.
            StoreClientReservedCamIntentTranslator.Data data =
                new StoreClientReservedCamIntentTranslator.Data();
            // category for CAM intent.
            data.category = "CATEGORY_REDEMPTION_VOUCHER_CODE";

            // The reserved CAM data survives the restart, and translateReservedIntent() opens the
            // redeem screen after the next startup check.
            Intent intent = new Intent();
            StoreClientReservedCamIntentTranslator.create(intent, data);
            // Only an account-age restart asks for sign-in with the saved password, matching
            // OperatorHandler.doRestartApp().
            if (reason == StoreClientSessionOperator.IHandler.RestartReason.ACCOUNT_AGE_DIFFERED) {
                intent.putExtra("SKIP_MANUAL_SIGNIN", true);
            }
            // restart
            transitionHomeAndRestartSolsApp(intent);
        }

        /**
         * Change return value.
         *
         * @param reason restart reason
         * @return boolean true if can show error
         */
        @Override
        public boolean canShowErrorBeforeRestart(
            StoreClientSessionOperator.IHandler.RestartReason reason) {
            // No error is shown before this restart.
            return false;
        }
    }

    /**
     * to switch to user session handler.
     */
    protected class SwitchHandler extends OperatorHandler
        implements StoreClientSwitchToUserSessionOperator.IHandler {

        /**
         * cstr.
         */
        protected SwitchHandler() {
        }

        /**
         * it redraws its screen.
         *
         * @param isSuccess ture to result success
         */
        @Override
        public void onSwitchedToUserSession(boolean isSuccess) {

            removeOperator(OPERATORKEY_CREATESESSION);
            // to restore the screen
            StoreClientBaseActivity.this.onCreateUserSessionComplete(isSuccess);
        }
    }

    /**
     * to excute the verify password dialog for move the screen.
     */
    private class PasswordHandler extends OperatorHandler
        implements StoreClientConfirmPasswordOperator.IHandler {

        /**
         * category.
         */
        private final String mCategory;

        /**
         * cstr.
         *
         * @param category type of the category
         */
        PasswordHandler(String category) {
            mCategory = category;
        }

        /**
         * Shows a screen selected by this class if user chooses 'Success' when verifies
         * account ID in Confirm Password screen.
         *
         * @param isSuccess ture to result success
         */
        @Override
        public void onConfirmedPassword(boolean isSuccess) {

            // to set the category name for google analytics
            String confirmCategoryName = isSuccess
                ? "Success"
                : "Cancel";
            // to generate the event for google analytics
            GASessionManager.getInstance().trackEvent(
                "result of password dialog",
                confirmCategoryName);
            // remove from list
            removeOperator(OPERATORKEY_CREATESESSION);

            // On success the CAM screen is started with REQCODE_REDEEM, whose result
            // onActivityResult() leaves unhandled.
            if (isSuccess) {
                // Intent for show CAM screen created.
                Intent intent = new Intent("ACTION_SOLS_SHOW_CAM");
                // specify category of CAM.
                intent.addCategory(mCategory);
                // CAM show.
                startActivityForResult(intent, REQCODE_REDEEM);
            }
        }

        @Override
        public void doRestartApp(StoreClientSessionOperator.IHandler.RestartReason reason) {
            // to set data as reserved intent, for starting CAM.
            StoreClientReservedCamIntentTranslator.Data data =
                new StoreClientReservedCamIntentTranslator.Data();
            // category for CAM intent.
            data.category = mCategory;

            // Unlike the redeem switch handler, no SKIP_MANUAL_SIGNIN flag is added for any
            // reason.
            Intent intent = new Intent();
            // retrieve
            StoreClientReservedCamIntentTranslator.create(intent, data);
            // restart
            transitionHomeAndRestartSolsApp(intent);
        }
    }

    /**
     * The class to start activity wrapper.
     */
    public static class StoreClientActivityStarter {
        /**
         * Create the instance through the factory of the application.
         *
         * @param app the application instance.
         * @return StoreClientActivityStarter the instance
         */
        public static StoreClientActivityStarter newInstance(StoreClientApplication app) {

            // The factory may return a subclass, and the private do* methods stay reachable
            // because this class is nested in the activity.
            return app.getFactory().create(StoreClientActivityStarter.class);
        }

        /**
         * Default constructor.
         */
        public StoreClientActivityStarter() {
        }

        /**
         * This is really startActivity(Intent) in Activity.
         *
         * @param activity the target activity.
         * @param intent the intent to start activity with.
         */
        public void startActivity(StoreClientBaseActivity activity, Intent intent) {

            // Only this variant catches ActivityNotFoundException. The for-result and fragment
            // variants let it propagate to the caller.
            try {
                activity.doStartActivity(intent);
            } catch (ActivityNotFoundException e) {
                StoreClientLogger.e(this, "Activity not found: " + e);
            }
        }

        /**
         * This is really startActivityForResult(Intent, int) in Activity.
         *
         * @param activity the target activity.
         * @param intent the intent to start activity with.
         * @param requestCode code for the returned result.
         */
        public void startActivityForResult(StoreClientBaseActivity activity, Intent intent,
            int requestCode) {
            activity.doStartActivityForResult(intent, requestCode);
        }

        /**
         * This is really startActivityFromFragment(Fragment, Intent, int, Bundle) in Activity.
         *
         * @param activity the target activity.
         * @param fragment the intent to start activity with.
         * @param intent the intent to start activity with.
         * @param requestCode if >= 0, this code will be returned in onActivityResult() when the
         *            activity exits.
         * @param options additional options for how the Activity should be started.
         */
        public void startActivityFromFragment(StoreClientBaseActivity activity, Fragment fragment,
            Intent intent, int requestCode, Bundle options) {
            activity.doStartActivityFromFragment(fragment, intent, requestCode, options);
        }
    }

    /**
     * The class is to handle the result of startup operation.
     */
    protected class StartupHandler extends OperatorHandler
        implements StoreClientStartupOperator.IHandler {

        @Override
        public void onStartupCheckCompleted() {

            // In the case of the first validation, it sends the analytics for connected network.
            if (!getStoreApplication().isAlreadyValidate()) {
                // The validate flag is still false only on the first successful check, so the
                // network type is reported once per validation cycle.
                String eventAction = null;
                if (SolsConnectivityChecker.getInstance().isWifiConnected(
                    getApplicationContext())) {
                    eventAction = "WiFi";
                } else {
                    eventAction = "Other";
                }
                GASessionManager.getInstance().trackEvent(
                    "Connected network type",
                    eventAction);
            }
            // to set the flag of the application's state that the validity check has done.
            getStoreApplication().setAlreadyValidateFlag(true);
            // Removed before the callbacks below so a subclass can start another startup check
            // from onStartupSuccessful(); doStartupCheck() would return -1 otherwise.
            removeOperator(OPERATORKEY_STARTUPCHECK);
            // to translate reserved intent.
            boolean isReserved = false;

            // it doesn't notify the startup success here when it processed the reserved intent.
            isReserved = translateReservedIntent();
            // When a reserved intent was started, onStartupSuccessful() is left to DelayNotifier.
            if (!isReserved) {
                onStartupSuccessful();
            }
        }

        @Override
        public void onStartupCheckFailed(boolean isCancelled) {
            // remove from list
            removeOperator(OPERATORKEY_STARTUPCHECK);
            // to call common
            onStartupFailed(isCancelled);
        }

        @Override
        public void doShowProgressIndicator() {
            showLoadingIndicator();
        }

        @Override
        public void doHideProgressIndicator() {
            hideLoadingIndicator();
        }
    }

    /**
     * Handler for operator.
     */
    protected class OperatorHandler extends OperatorHandlerBase
        implements StoreClientSessionOperator.IHandler {

        /**
         * cstr.
         */
        protected OperatorHandler() {
        }

        /**
         * Restart application.
         *
         * @param reason the reason why application is to be restarted.
         */
        @Override
        public void doRestartApp(StoreClientSessionOperator.IHandler.RestartReason reason) {
            // Only an account-age restart carries the reserved intent and the skip-manual-sign-in
            // flag; other reasons restart with an empty intent.
            if (reason == StoreClientSessionOperator.IHandler.RestartReason.ACCOUNT_AGE_DIFFERED) {
                // report reserved intent if possible
                Intent intent = createReservedIntent();
                if (intent == null) {
                    intent = new Intent();
                }
                intent.putExtra("SKIP_MANUAL_SIGNIN", true);
                transitionHomeAndRestartSolsApp(intent);
            } else {
                transitionHomeAndRestartSolsApp();
            }
        }

        @Override
        public void doFinishApp() {
            // Closes the whole application, not just this activity.
            forceApplicationClose();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean canShowErrorBeforeRestart(
            StoreClientSessionOperator.IHandler.RestartReason reason) {
            return true;
        }

        /**
         * To determine whether billing information input is requested at account creation.<br>
         * Default is false.
         *
         * @return boolean true if user wants to request billing information input at account
         *         creation.
         */
        @Override
        public boolean isBillingInfoInputOnCreateAccount() {
            return false;
        }
    }

    /**
     * The operator handler class base.
     */
    protected class OperatorHandlerBase implements StoreClientOperator.IHandler {

        /**
         * Start Activity.
         *
         * @param intent The intent to be started.
         */
        @Override
        public void doStartActivity(Intent intent) {
            // Goes through the overridden startActivity(), so operator starts also use the
            // starter.
            StoreClientBaseActivity.this.startActivity(intent);
        }

        /**
         * Start Activity for result.
         *
         * @param intent The intent to be started.
         * @param reqCode The request code.
         */
        @Override
        public void doStartActivityForResult(Intent intent, int reqCode) {
            StoreClientBaseActivity.this.startActivityForResult(intent, reqCode);
        }

        /**
         * Finish the activity.
         */
        @Override
        public void doFinishActivity() {
            StoreClientBaseActivity.this.finish();
        }

        /**
         * Show dialog.
         *
         * @param id The dialog ID.
         * @param args The bundle data.
         */
        @Override
        public void doShowDialog(int id, Bundle args) {
            StoreClientBaseActivity.this.showDialogIfPossible(id, args);
        }

        /**
         * Show dialog.
         *
         * @param id The dialog ID.
         * @param fragment The target fragment.
         */
        @Override
        public void doShowDialog(int id, DialogFragment fragment) {
            StoreClientBaseActivity.this.showDialogIfPossible(id, fragment);
        }

        /**
         * Remove dialog.
         *
         * @param id The dialog ID.
         */
        @Override
        public void doRemoveDialog(int id) {
            StoreClientBaseActivity.this.closeDialog(id);
        }

    }

    /**
     * The class to execute the next process when delayed.
     */
    private class DelayNotifier extends Handler {

        /**
         * Flag that indicates whether the delayed notification is suspended. While this flag is
         * on, the notification is not delivered until it is resumed.
         */
        private boolean mIsSuspended = false;

        /**
         * The method is to call onStartupSuccessful() of the activity.
         *
         * @param msg The message.
         */
        @Override
        public void handleMessage(Message msg) {
            // A message left over after clean() or after a newer notifier replaced this one is
            // dropped here, since only the current notifier may deliver the callback.
            if (mDelayNotifier != this) {
                StoreClientLogger.d(StoreClientBaseActivity.this,
                    "already released delay notifier");
            } else if (!isActive()) {
                // do nothing.
            } else if (mIsSuspended) {
                // wait for resume.
            } else {
                // Cleared before the callback so isWaitingStartupCheckingDelayNotification() is
                // already false inside onStartupSuccessful() and any further queued posts fall
                // into the first branch.
                mDelayNotifier = null;
                // transits to next activity.
                onStartupSuccessful();
            }
        }

        /**
         * Sets this handler to the paused state where any notification transiting to the next
         * activity must be delayed until the state is cancelled by the child class.
         */
        public void suspend() {
            mIsSuspended = true;
        }

        /**
         * Cancels the delaying.
         */
        public void resume() {
            // Re-posts only if a suspension was in effect; otherwise onResume() already takes care
            // of posting.
            if (mIsSuspended) {
                mIsSuspended = false;
                post();
            }
        }

        /**
         * Posts the notification message to this handler.
         */
        public void post() {
            // Each post queues a new message; repeats are filtered in handleMessage().
            obtainMessage(0).sendToTarget();
        }
    }

}
