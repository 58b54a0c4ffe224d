/*
 * Shows a purchase confirmation screen for one store item and drives its purchase through an
 * asynchronous commerce engine. onCreate reads the SKU, store type, title, thumbnail and packed
 * currency data from the launching intent, and onStart asks the engine to initialize. The engine's
 * callbacks then chain each next step: initialize leads to update, update fills the views and
 * enables the purchase button, and the button runs a geo filter check before the purchase is sent.
 * mWaitingProcess and mContinuosProcess record which engine step to resume after another page
 * returns or after a password sign-in. Server errors become dialogs that retry, sign in again or
 * finish with a result intent carrying ERROR_CODE, and a completed purchase posts a system
 * notification built just before it was sent.
 */
package com.draratro.snei.vu.commerce;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.api.StoreType;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.np.nativeclient.tlv.CurrencyInfoTLV;
import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.ConnectionHandler;
import com.draratro.snei.vu.common.CurrencyTranslator;
import com.draratro.snei.vu.common.GeoFilterHandler;
import com.draratro.snei.vu.common.GeoFilterInterface;
import com.draratro.snei.vu.common.SolsBaseActivity;
import com.draratro.snei.vu.common.SolsDeviceCapabilityChecker;
import com.draratro.snei.vu.common.SolsRatingClient;
import com.draratro.snei.vu.common.SolsStringUtil;
import com.draratro.snei.vu.common.SolsTextViewUtils;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.common.widget.SolsExpandableTextView;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.tracker.GASessionManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The class to provide purchase function
 */
public class CommerceUtilPurchaseActivity extends SolsBaseActivity implements CommerceUtilListener, CommerceUtilChangeReceiver {
    /*
     *  Constants Definition
     */
    private static final String CC_BR = "BR";
    private static final String KEY_EXTRA_IS_COPYRIGHT_EXPANDED = "KEY_EXTRA_IS_COPYRIGHT_EXPANDED";
    /**
     * Bit tested against the currency info's tax column flag in updateInformation; only when it is
     * set is a tax row inflated and filled.
     */
    private static final int TAX_COLUMN_VIDEO = 0x02;
    // Constant definition for Waiting Process
    private static final int PROCESS_NONE = 0;
    /**
     * Process IDs are stored in mWaitingProcess and mContinuosProcess and passed to
     * handleServerErrors, retryProcess and PasswdDlgCloseObserver. IDs 1 to 5 map to engine calls
     * in retryProcess; 6 to 8 only open the account, voucher or add-funds page after a password
     * check and never reach the engine.
     */
    private static final int PROCESS_INITIALIZE = 1;
    private static final int PROCESS_UPDATE = 2;
    private static final int PROCESS_PURCHASE = 3;
    private static final int PROCESS_SETWALLETOPTION = 4;
    private static final int PROCESS_GETWALLETOPTION = 5;
    private static final int PROCESS_ACCOUNT_MANAGEMENT = 6;
    private static final int PROCESS_REDEEM_VOUCHER = 7;
    private static final int PROCESS_ADD_FUNDS = 8;
    // Country codes using the "order and pay" wording
    private static final String[] CC_EU = {"FR", "DE", "IT", "ES", "GB", "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "FI",
            "GR", "HU", "IE", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "SE"};
    /*
     * Common
     */
    private CurrencyInfoTLV mCurrencyInfo = null;
    /**
     * Engine that runs initialize, update, purchase and the password confirmation calls, reporting
     * back through this class's CommerceUtilListener methods; it is released and set to null in
     * onDestroy.
     */
    private CommerceUtilEngine mCommerce = null;
    /**
     * Two separate loaders let the thumbnail download and the rating icon download run and be
     * cancelled independently.
     */
    private CommerceUtilAsyncImageLoader mImageLoader = null;
    private CommerceUtilAsyncImageLoader mRatingIcon = null;
    private CommerceUtilDialogMgr mDialogMgr = null;
    private CommerceUtilSigninMgr mSigninMgr = null;
    /**
     * Runs the asynchronous geo filter check that startPurchase needs before it calls doPurchase.
     */
    private GeoFilterHandler mGeoFilter = null;
    /**
     * Registered in onCreate; setting changes it observes arrive as receivedSettingChange, which
     * finishes the activity.
     */
    private CommerceUtilContentObserver mContentObsvr = null;
    // Constant definition for Sales Type Code
    private static final int SALES_TYPE_VOD = 1;
    /**
     * Sales type codes compared with getSalesType in updateInformation to choose the rent label
     * (1) or the own label (2); any other value hides the label.
     */
    private static final int SALES_TYPE_EST = 2;
    // Store Information
    private String mSkuId = null;
    /**
     * Falls back to the video store ID in extractInfoFromIntent when the intent carries no
     * STORETYPE extra.
     */
    private String mStoreType = null;
    /**
     * Holds the intent thumbnail, a downloaded image or the fallback drawable, so
     * onConfigurationChanged can put it back on the recreated view without loading again.
     */
    private Bitmap mThumbnail = null;
    /**
     * Set only by a successful initializeCompleted, then passed to every purchase call and to the
     * rating lookup.
     */
    private String mProductId = null;
    /**
     * Never null after extractInfoFromIntent: it is "" when no TITLE extra was given, and
     * updateInformation replaces it with the item's title.
     */
    private String mContentTitle = null;
    /**
     * Password sent with a purchase; the purchase button resets it to "", the password dialog
     * fills it, and updateCompleted saves it to settings when it differs from the stored one.
     */
    private String mConfirmPasswd = null;
    /**
     * Step to redo when this screen comes back from another page (checked in onResume), or, after
     * a session reconnect, the step initializeCompleted should run once initialize succeeds.
     */
    private int mWaitingProcess = PROCESS_NONE;
    /**
     * Step to continue once the password sign-in and setPasswordConfirmation have finished; set by
     * PasswdDlgCloseObserver and cleared in setPasswordConfirmationCompleted.
     */
    private int mContinuosProcess = PROCESS_NONE;
    /**
     * "Remember password" choice from the purchase password dialog, passed to
     * setPasswordConfirmation both directly and on retries.
     */
    private boolean mRememberPasswordStatus = false;
    /**
     * Keeps onStart from calling initialize again when the activity restarts after another page
     * was shown.
     */
    private boolean mStarted = false;
    /**
     * Set when the user has already been sent to the payment details page; the same missing-data
     * error then finishes the activity instead of asking again, and a successful initialize or
     * update clears it.
     */
    private boolean mAlreadyChecked = false;
    // destroyed status
    private boolean mIsDestroyed = false;
    // Notification
    private Notification mPurchasedNotify = null;
    // The first warning popup never-shown flag
    private boolean mWarningNeverShow = false;
    /*
     * Views
     */
    private Button mPurchaseButton = null;
    // Item Information
    private CommerceUtilPurchaseItemInfo mItemInfo = null;
    
    /*******************************************************************************
     * Overrides Activity Methods
     *******************************************************************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GASessionManager.getInstance().trackPageView("purchase/confirm", this);

        final String className = getClass().getSimpleName();
        CommerceUtilLog.printLog(className, "onCreate() start");

        setContentView(R.layout.commerceutil_purchaseactivity);
        setTitle(R.string.sols_strings_purchase_view_title_txt);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The helpers are created before anything that can fail, so exitActivity has a dialog
        // manager to close and onDestroy has every helper to release even when onCreate returns
        // early.
        mDialogMgr = CommerceUtilDialogMgr.newInstance(this);
        mSigninMgr = CommerceUtilSigninMgr.newInstance(this, mDialogMgr);
        mGeoFilter = new GeoFilterHandler(this);
        mImageLoader = new CommerceUtilAsyncImageLoader();
        mRatingIcon = new CommerceUtilAsyncImageLoader();
        mContentObsvr = new CommerceUtilContentObserver(this, new Handler());
        
        try {
            // Must run after setContentView because it writes the title and thumbnail into the
            // layout; missing extras or currency bytes surface as NullPointerException and finish
            // with code 216.
            extractInfoFromIntent();
        } catch (NativeClientException e) {
            CommerceUtilLog.printLog(Log.WARN, className, e.getMessage());
            exitActivity(0, 216); // intent information is invalid
            return;
        } catch (NullPointerException e) {
            CommerceUtilLog.printLog(Log.WARN, className, e.getMessage());
            exitActivity(0, 216); // intent information is invalid
            return;
        }
        
        try {
            // The activity itself is passed as the listener, so every engine result comes back
            // through the CommerceUtilListener overrides below.
            mCommerce = CommerceUtilEngineFactory.createCommerceUtilEngine(this, this);
        } catch (CommerceUtilException ex) {
            CommerceUtilLog.printLog(Log.WARN, className, ex.getMessage());
            exitActivity(0, 212);  // failed to create engine
            return;
        }

        // Without cached account information the screen finishes at once; views are built and the
        // observer registered only when the account is cached.
        if (!SolsSettingsMgr.isUserAccountInfoCached(this)) {
            CommerceUtilLog.printLog(Log.WARN, className, "User account is not cached");
            exitActivity(0, 212); //account information isn't cached
        } else {
            // From here on, any observed setting change finishes the purchase screen through
            // receivedSettingChange.
            mContentObsvr.regist(this);
            createViewControls();
            mIsDestroyed = false;
    
            CommerceUtilLog.printLog(className, "onCreate() end");
            if (savedInstanceState != null) {
                SolsExpandableTextView copyText = getCopyrightTextView();
                if (copyText != null) {
                    copyText.setDefaultBehavior(savedInstanceState.getBoolean(KEY_EXTRA_IS_COPYRIGHT_EXPANDED, false));
                }
            }
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        CommerceUtilLog.printLog(getClass().getSimpleName(), "onStart(%s)", mStarted);
        // The first start opens the wait dialog and initializes the engine without the
        // already-checked flag; later starts leave resumption to onResume and mWaitingProcess.
        if (mStarted == false) {
            mStarted = true;
            mDialogMgr.showWaitDialog(0);
            mCommerce.initialize(mSkuId, mStoreType, false);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        CommerceUtilLog.printLog(getClass().getSimpleName(), "onResume() WaitProc=" + mWaitingProcess);
        // After another page returns, INITIALIZE reruns initialize and UPDATE reruns update with
        // the saved password; any other pending step also reruns update when mAlreadyChecked is
        // set, and otherwise only closes the wait dialog and re-enables the purchase button.
        if (mWaitingProcess != PROCESS_NONE) {
            mDialogMgr.showWaitDialog();
            if (mWaitingProcess == PROCESS_INITIALIZE) {
                mCommerce.initialize(mSkuId, mStoreType, mAlreadyChecked);
            } else if (mWaitingProcess == PROCESS_UPDATE || mAlreadyChecked) {
                mCommerce.update(SolsSettingsMgr.getSignInPasswd(this), mAlreadyChecked);
            } else {
                mDialogMgr.closeWaitDialog();
                mPurchaseButton.setClickable(true);
            }
            
            // Cleared so a later resume, for example after a system dialog, does not repeat the
            // same engine call.
            mWaitingProcess = PROCESS_NONE;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        
    }
    
    @Override
    protected void onDestroy() {
        CommerceUtilLog.printLog(getClass().getSimpleName(), "onDestroy()");
        // Set first so a purchaseCompleted that arrives after this point only posts the
        // notification and touches none of the views released below.
        mIsDestroyed = true;
        if (mCommerce != null) {
            mCommerce.release();
            mCommerce = null;
        }
        if (mContentObsvr != null) {
            mContentObsvr.cleanup();
            mContentObsvr = null;
        }
        if (mImageLoader != null) {
            mImageLoader.cancelTask();
            mImageLoader = null;
        }
        if (mRatingIcon != null) {
            mRatingIcon.cancelTask();
            mRatingIcon = null;
        }
        if (mGeoFilter != null) {
            mGeoFilter.cancel();
            mGeoFilter = null;
        }
        if (mSigninMgr != null) {
            mSigninMgr.cleanup();
            mSigninMgr = null;
        }
        if (mDialogMgr != null) {
            mDialogMgr.closeWaitDialog();
            mDialogMgr.cleanup();
            mDialogMgr = null;
        }
        mThumbnail = null;
        mPurchaseButton = null;
        mCurrencyInfo = null;
        mSkuId = null;
        mStoreType = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        CommerceUtilLog.printLog(getClass().getSimpleName(), "onCreateOptionsMenu()");
        getMenuInflater().inflate(R.menu.commerce_common_options_menu_items, menu);
        // Accounts at level 2 lose the add-funds item; the same level hides the wallet frame in
        // setWalletInformation and changes several error dialogs.
        if (mSigninMgr.getAccountLevel() == 2L) {
            menu.removeItem(R.id.commerce_menu_add_funds);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final String className = getClass().getSimpleName();
        CommerceUtilLog.printLog(className, "onOptionsItemSelected(0x%x)", item.getItemId());

        boolean retValue = true;
        String gaEventAction = null;
        // Redeem, account and add-funds entries go through a possible password check before their
        // page opens, while help and legal open directly; only these five items are tracked, and
        // any other item, such as home, goes to the superclass.
        switch (item.getItemId()) {
            case R.id.commerce_menu_redeem:
                gotoCamPageWithCheckPasswd(R.id.commerce_menu_redeem);
                gaEventAction = "redeem voucher";
                break;
            case R.id.commerce_menu_account:
                gotoCamPageWithCheckPasswd(R.id.commerce_menu_account);
                gaEventAction = "open account management";
                break;
            case R.id.commerce_menu_add_funds:
                gotoCamPageWithCheckPasswd(R.id.commerce_menu_add_funds);
                gaEventAction = "add funds to wallet";
                break;
            case R.id.commerce_menu_help:
                CommerceUtilCommons.goToHelpPage(this);
                gaEventAction = "open help";
                break;
            case R.id.commerce_menu_legal:
                CommerceUtilCommons.goToLegal(this);
                gaEventAction = "open legal";
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        if (gaEventAction != null) {
            GASessionManager.getInstance().trackEvent("Option menu selected", gaEventAction);
        }

        return retValue;
    }

    @Override
    public void onBackPressed() {
        CommerceUtilLog.printLog(getClass().getSimpleName(), "onBackPressed()");
        // Back finishes with result -1 and code 219, the same as the cancel button, instead of the
        // default back handling.
        exitActivity(-1, 219);
    }

    @Override
    public boolean onSearchRequested() {
        // do nothing
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean isExpanded = false;
        SolsExpandableTextView copyText = getCopyrightTextView();
        if (copyText != null) {
            isExpanded = copyText.isExpanded();
        }
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again for the new configuration, so listeners and item details
        // are rebuilt from mItemInfo; createViewControls leaves the purchase button unclickable.
        setContentView(R.layout.commerceutil_purchaseactivity);
        setTitle(R.string.sols_strings_purchase_view_title_txt);
        createViewControls();

        if (mItemInfo != null) {
            // An empty title means the intent had none, so the item's title from the last update
            // is used.
            if (mContentTitle.equals("")) {
                mContentTitle = mItemInfo.getTitle();
            }
            TextView titleview = (TextView)findViewById(R.id.CommerceUtil_Title_Text);
            titleview.setText(mContentTitle);
            if (mThumbnail != null) {
                ImageView imageview = (ImageView)findViewById(R.id.CommerceUtil_Thumb);
                imageview.setImageBitmap(mThumbnail);
            }
            updateInformation(mItemInfo);

            // The button is enabled again only while the engine is idle, so a rotation during a
            // running purchase cannot start a second one.
            if (!mCommerce.isTaskProcessing()) {
                mPurchaseButton.setClickable(true);
            }
            copyText = getCopyrightTextView();
            if (copyText != null) {
                copyText.setDefaultBehavior(isExpanded);
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SolsExpandableTextView copyText = getCopyrightTextView();
        if (copyText != null) {
            outState.putBoolean(KEY_EXTRA_IS_COPYRIGHT_EXPANDED, copyText.isExpanded());
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every startActivity on this activity, including the help, legal and account pages, logs
        // a missing target activity instead of crashing.
        try {
            super.startActivity(intent);
        } catch(ActivityNotFoundException ex) {
            CommerceUtilLog.printLog(Log.ERROR, "CommerceUtilLog", "goToHelpPage() - Activity not found: " + ex);
        }
    }
    
    /*******************************************************************************
     * CommerceUtilListener Methods
     *******************************************************************************
     */
    @Override
    public void initializeCompleted(int result, int errorCode, String productId) {
        CommerceUtilLog.printLog(getClass().getSimpleName(), "initializeCompleted(%d, %d)", result, errorCode);

        // Result 1 stores the product ID and saved password and clears mAlreadyChecked; result 0
        // is a server error; any other result finishes with that result and error code.
        if (result == 1) {
            mProductId = productId;
            mConfirmPasswd = SolsSettingsMgr.getSignInPasswd(CommerceUtilPurchaseActivity.this);
            mAlreadyChecked = false;
            // retryProcess(true, PROCESS_PURCHASE) sets PROCESS_PURCHASE before initializing, so
            // the purchase is sent again here; in every other case initialize is followed by
            // update.
            if (mWaitingProcess == PROCESS_PURCHASE) {
                mWaitingProcess = PROCESS_NONE;
                mCommerce.purchase(mConfirmPasswd, mProductId, mStoreType);
            } else {
                mCommerce.update(SolsSettingsMgr.getSignInPasswd(CommerceUtilPurchaseActivity.this), mAlreadyChecked);
            }
        } else if (result == 0) {
            // Once the user has been sent to the payment page, unknown, no-data or tax-attribute
            // errors finish with UNKNOWN_ERROR instead of offering the page again.
            if ((errorCode == NativeServerSpec.UNKNOWN_ERROR.getCode()
                    || errorCode == NativeServerSpec.NO_DATA_FOUND.getCode()
                    || errorCode == NativeServerSpec.ADDITIONAL_ATTR_REQUIRED_FOR_TAX_CALC.getCode()) && mAlreadyChecked) {
                exitActivity(0, NativeServerSpec.UNKNOWN_ERROR.getCode());
            } else {
                handleServerErrors(errorCode, PROCESS_INITIALIZE);
            }
        } else {
            exitActivity(result, errorCode);
        }
    }

    @Override
    public void updateCompleted(int result, int errorCode, CommerceUtilPurchaseItemInfo iteminfo) {
        final String className = getClass().getSimpleName();
        CommerceUtilLog.printLog(className, "updateCompleted(%d, %d)", result, errorCode);

        // A null item info leaves the views as they were, but the button is still enabled.
        if (result == 1) {
            if (iteminfo != null) {
                mItemInfo = iteminfo;
                updateInformation(iteminfo);
            }
            // Saves the password that passed confirmation when it is non-empty and differs from
            // the stored one, so later update calls send it.
            if (mConfirmPasswd != null && !mConfirmPasswd.equals("")
                    && !mConfirmPasswd.equals(SolsSettingsMgr.getSignInPasswd(CommerceUtilPurchaseActivity.this))) {
                SolsSettingsMgr.setSignInPasswd(this, mConfirmPasswd);
            }
            mDialogMgr.closeWaitDialog();
            mAlreadyChecked = false;
            mPurchaseButton.setClickable(true);
        } else if (result == 0) {
            // After the payment page was already offered, unknown or tax-attribute errors end the
            // screen with UNKNOWN_ERROR.
            if ((errorCode == NativeServerSpec.UNKNOWN_ERROR.getCode()
                    || errorCode == NativeServerSpec.ADDITIONAL_ATTR_REQUIRED_FOR_TAX_CALC.getCode()) && mAlreadyChecked) {
                exitActivity(0, NativeServerSpec.UNKNOWN_ERROR.getCode());
            } else if ((errorCode == NativeServerSpec.NO_PAYMENT_INFO.getCode()) && mSigninMgr.getAccountLevel() != 2L) {
                CommerceUtilLog.printLog(Log.WARN, className, "updateCompleted failed (%d)", errorCode);
                if (!mAlreadyChecked) {
                    mAlreadyChecked = true;
                    goToCreditCardRegPageDialog(getString(R.string.sols_strings_error_wallet_balance_error_txt), PROCESS_UPDATE, errorCode);
                } else {
                    CommerceUtilLog.printLog(className, "Billing Info already checked");
                    exitActivity(0, NativeServerSpec.NO_PAYMENT_INFO.getCode());
                }
            } else {
                handleServerErrors(errorCode, PROCESS_UPDATE);
            }
        } else {
            exitActivity(result, errorCode);
        }
    }

    @Override
    public void purchaseCompleted(int result, int errorCode) {
        final String className = getClass().getSimpleName();
        CommerceUtilLog.printLog(className, "purchaseCompleted(%d, %d) destroyed:%s", result, errorCode, mIsDestroyed);

        // With the activity destroyed only the notification is handled: it is posted for result 1,
        // or for result 0 with code 220, and no views are touched.
        if (mIsDestroyed) {
            if (result == 1
                    || (result == 0 && errorCode == 220)) {
                sendNotification(mPurchasedNotify);
                mPurchasedNotify = null;
            }
        } else {
            // The notification is nulled after sending so it is posted at most once; result 1 then
            // finishes with result 1 through the else branch below.
            if (result == 1) {
                sendNotification(mPurchasedNotify);
                mPurchasedNotify = null;
            }

            if (result == 0) {
                CommerceUtilLog.printLog(Log.WARN, className, "purchaseCompleted failed (%d)", errorCode);
                // handle some special purchase errors.
                if ((errorCode == NativeServerSpec.INSUFFICIENT_FUNDS.getCode())) {
                    if (mSigninMgr.getAccountLevel() == 2L) {
                        showErrorDialog(getString(R.string.sols_strings_error_wallet_balance_error_dialog_title_txt), getString(R.string.sols_strings_error_wallet_balance_error_sub_account_txt), errorCode);
                    } else {
                        goToCreditCardRegPageDialog(getString(R.string.sols_strings_error_wallet_balance_error_txt), PROCESS_UPDATE, errorCode);
                    }
                }
                else if((errorCode == NativeServerSpec.EXPIRED_CREDITCARD.getCode())) {
                    goToCreditCardRegPageDialog(getString(R.string.sols_strings_error_invalid_credit_card_txt), PROCESS_UPDATE, errorCode);
                } else if (errorCode == 220) {
                    sendNotification(mPurchasedNotify);
                    mPurchasedNotify = null;
                    exitActivity(1, errorCode);
                } // end of special error handling
                else {
                    handleServerErrors(errorCode, PROCESS_PURCHASE);
                }
            } else {
                exitActivity(result, errorCode);
            }
        }
    }


    @Override
    public void setPasswordConfirmationCompleted(int result, int errorCode) {
        final String className = getClass().getSimpleName();
        CommerceUtilLog.printLog(className, "setPasswordConfirmationCompleted(%d, %d)", result, errorCode);
        // Result 0 goes to error handling, -1 finishes as cancelled, and any other result counts
        // as success.
        if (result == 0) {
            handleServerErrors(errorCode, PROCESS_SETWALLETOPTION);
        } else if (result == -1) {
            exitActivity(-1, 219);
        } else{
            // The warning setting is turned off only if it is on and the user ticked "never show"
            // in the password dialog.
            if (SolsSettingsMgr.getShowRequirePasswdWarningSetting(CommerceUtilPurchaseActivity.this) && mWarningNeverShow) {
                SolsSettingsMgr.setShowRequirePasswdWarningSetting(this, false);
            }
            mDialogMgr.showWaitDialog();
            // Continues the step the password sign-in was made for, as recorded in
            // mContinuosProcess by PasswdDlgCloseObserver.
            if (mContinuosProcess == PROCESS_UPDATE) {
                mCommerce.update(SolsSettingsMgr.getSignInPasswd(CommerceUtilPurchaseActivity.this), mAlreadyChecked);
            } else if (mContinuosProcess == PROCESS_PURCHASE){
                mCommerce.purchase(mConfirmPasswd, mProductId, mStoreType);
            } else {
                CommerceUtilLog.printLog(Log.WARN, className, "no process");
            }
            mContinuosProcess = PROCESS_NONE;
        }
    }


    @Override
    public void getPasswordConfirmationCompleted(int result,
            int errorCode, boolean askEveryTime) {
        CommerceUtilLog.printLog(getClass().getSimpleName(), "getPasswordConfirmationCompleted(%d, %d, %s)", result, errorCode, String.valueOf(askEveryTime));
        // On success the purchase password dialog opens with its "ask every time" state taken from
        // the server's answer.
        if (result == 0) {
            handleServerErrors(errorCode, PROCESS_GETWALLETOPTION);
        } else if (result == -1){
            exitActivity(-1, 219);
        } else {
            showConfirmationPasswordDialog(PROCESS_PURCHASE, askEveryTime);
        }
    }

    @Override
    public void clearItemCompleted(int result, int errorCode) {
        // Nothing to do here.
        final String className = getClass().getSimpleName();
        CommerceUtilLog.printLog(className, "clearItemCompleted(%d, %d) no implements", result, errorCode);

    }


    @Override
    public void receivedSettingChange(int changetype) {
        CommerceUtilLog.printLog(getClass().getSimpleName(), "receivedSettingChange(%d)", changetype);
        // Exit here.
        exitActivity(0, 218);
    }

    /*******************************************************************************
     * Private Methods
     *******************************************************************************
     */
    //////////////////////////////////////////////////////////////////////////////// Error Handling
    private void handleServerErrors(int errorCode, int processID) {
        final String className = getClass().getSimpleName();
        CommerceUtilLog.printLog(Log.WARN, className, "handleServerErrors(%d, %d)", errorCode, processID);
        // Only code 209 satisfies this range check and goes to the network retry dialog.
        if (errorCode > 208 && errorCode < 255 && errorCode == 209) {
            showNetworkErrDlgAndRetryProcess(processID);
        } else {
            NativeServerSpec spec = NativeServerSpec.fromCode(errorCode);
            // Codes unknown to NativeServerSpec are treated like network errors and offered a
            // retry.
            if (spec == null) {
                showNetworkErrDlgAndRetryProcess(processID);
                return;
            }

            // Cases that show their own dialogs leave both IDs at 0, so the generic exit dialog
            // below is skipped for them.
            int dialogTitleId = 0;
            int dialogMsgId = 0;
            switch(spec) {
            case NO_DATA_FOUND:
            case ADDITIONAL_ATTR_REQUIRED_FOR_TAX_CALC:
                // Level 2 accounts get an exit dialog; others are marked as checked and offered
                // the payment page, which reruns processID on return.
                if (mSigninMgr.getAccountLevel() == 2L) {
                    dialogTitleId = R.string.sols_strings_error_wallet_balance_error_dialog_title_txt;
                    dialogMsgId = R.string.sols_strings_error_no_address_error_sub_txt;
                } else {
                    mAlreadyChecked = true;
                    goToCreditCardRegPageDialog(getString(R.string.sols_strings_error_no_address_error_txt), processID, errorCode);
                }
                break;
            case SESSION_EXPIRED:
                handleSessionExpired(processID);
                break;
            case REQUIRES_PASSWORD:
                // A non-empty mConfirmPasswd means a password was already sent and rejected, so
                // the incorrect-password notice comes before the dialog opens again.
                if (mConfirmPasswd != null && !mConfirmPasswd.equals("")) {
                    CommerceUtilErrDlgCloseObserver observer  = new CommerceUtilErrDlgCloseObserver() {
                        @Override
                        public void errorDialogClosed(int reason) {
                            showConfirmationPasswordDialog(processID, true);
                        }
                    };
                    mDialogMgr.showErrorDialog(getString(R.string.sols_strings_error_incorrect_password_dialog_title_txt),
                    		   getString(R.string.sols_strings_error_need_to_input_correct_password_txt), observer);
                } else {
                    showConfirmationPasswordDialog(processID, true);
                }
                break;
            // Eligibility, SKU and purchase-validity errors share one message, and closing it
            // finishes with the error code.
            case AGAINST_ELIGIBILITY_RULE:
            case INVALID_SKU:
            case INVALID_PURCHASE:
                dialogTitleId = R.string.sols_strings_error_cannot_select_video_dialog_title_txt;
                dialogMsgId = R.string.sols_strings_error_cannot_select_video_txt;
                break;
            case FAILED_AGE_REQUIREMENT:
                dialogTitleId = R.string.sols_strings_error_age_restriction_dialog_title_txt;
                dialogMsgId = R.string.sols_strings_error_age_restriction_txt;
                break;
            case OVER_SPENDING_LIMIT:
                dialogTitleId = R.string.sols_strings_error_wallet_balance_error_dialog_title_txt;
                dialogMsgId = R.string.sols_strings_error_wallet_balance_error_sub_and_master_txt;
                break;
            case AUTO_TOPUP_FAILED:
                dialogTitleId = R.string.sols_strings_error_fail_to_add_funds_dialog_title_txt;
                dialogMsgId = R.string.sols_strings_error_fail_to_add_funds_txt;
                break;
            default:
                showNetworkErrDlgAndRetryProcess(processID);
                break;
            }
            // showErrorDialog finishes the activity with result 0 and errorCode once the dialog is
            // closed.
            if (((dialogTitleId != 0) && (dialogMsgId != 0))) {
                showErrorDialog(getString(dialogTitleId), getString(dialogMsgId), errorCode);
            }
        }
    }

    private void handleSessionExpired(int processID) {
        CommerceUtilLog.printLog(getClass().getSimpleName(), "handleSessionExpired(%d)", processID);
        // Reconnect session
        int sessionType = 0;
        // The wallet option steps reconnect with session type 1; every other step uses type 0.
        if (processID == PROCESS_SETWALLETOPTION || processID == PROCESS_GETWALLETOPTION) {
            sessionType = 1;
        }

        // Result 0 retries with isNeedInit set, so update and purchase run initialize first; -1
        // re-enables the button; -3 and -2 end the screen with 217 or 218; other failures offer a
        // reconnect with this same notifier.
        mSigninMgr.reconnectSession(sessionType, new CommerceUtilSigninNotifier() {
            @Override
            public void notifySigninResult(int result, int sessionType) {
                CommerceUtilLog.printLog("CommerceUtilPurchaseActivity", "notifySigninResult(%d, %d)", result, sessionType);

                if (result == -1) {
                    mDialogMgr.closeWaitDialog();
                    mPurchaseButton.setClickable(true);
                } else if (result == -3) {
                    exitActivity(0, 217);
                } else if (result == -2) {
                    showErrorDialog(getString(R.string.sols_strings_error_account_conflict_dialog_title_txt),
                                    getString(R.string.sols_strings_error_account_conflict_txt),
                                    218);
                } else if (result != 0) {
                    // Passing this notifier on means results after a retried reconnect are handled
                    // by the same branches.
                    showNetworkErrDlgAndRetrySignin(sessionType, this);
                } else {
                    retryProcess(true, processID);
                }
            }
        });
    }

    private void showNetworkErrDlgAndRetryProcess(final int processID) {
        CommerceUtilLog.printLog(getClass().getSimpleName(), "showNetworkErrorDialog(%d)", processID);
        mDialogMgr.showErrorDialog(
                getString(R.string.sols_strings_error_network_error_dialog_title_txt),
                getString(R.string.sols_strings_error_network_error_txt),
                getString(R.string.sols_strings_button_retry_txt),
                getString(R.string.sols_strings_button_cancel_txt),
                new CommerceUtilErrDlgCloseObserver() {
                    @Override
                    public void errorDialogClosed(int reason) {
                        // Retry reruns the step without a new initialize; cancel finishes with -1
                        // and 209; any other close reason does nothing.
                        if (reason == 0) {
                            retryProcess(false, processID);
                        } else if (reason == -1) {
                            // Exit here.
                            exitActivity(-1, 209);
                        }
                    }
                }
        );
    }
    
    private void showNetworkErrDlgAndRetrySignin(final int sessionType, final CommerceUtilSigninNotifier notifier) {
        CommerceUtilLog.printLog(getClass().getSimpleName(), "showNetworkErrDlgAndRetrySignin(%d)", sessionType);
        mDialogMgr.showErrorDialog(
                getString(R.string.sols_strings_error_network_error_dialog_title_txt),
                getString(R.string.sols_strings_error_network_error_txt),
                getString(R.string.sols_strings_button_retry_txt),
                getString(R.string.sols_strings_button_cancel_txt),
                new CommerceUtilErrDlgCloseObserver() {
                    @Override
                    public void errorDialogClosed(int reason) {
                        // Retry opens the wait dialog again and reconnects with the same session
                        // type and notifier; cancel finishes with -1 and 217.
                        if (reason == 0) {
                            mDialogMgr.showWaitDialog();
                            mSigninMgr.reconnectSession(sessionType, notifier);
                        } else if (reason == -1) {
                            // Exit here.
                            exitActivity(-1, 217);
                        }
                    }
                }
        );
    }

    private void goToCreditCardRegPageDialog(String dialogMsg, final int processID, final int errorCode) {
        mDialogMgr.showErrorDialog(
                getString(R.string.sols_strings_dialog_title_notes_txt),
                dialogMsg,
                getString(R.string.sols_strings_button_ok_txt),
                getString(R.string.sols_strings_button_cancel_txt),
                new CommerceUtilErrDlgCloseObserver() {
                    @Override
                    public void errorDialogClosed(int reason) {
                        // OK stores processID in mWaitingProcess, so onResume reruns that step
                        // when the payment page returns.
                        if(reason == 0) {
                            mWaitingProcess = processID;
                            CommerceUtilCommons.goToCreditCardPage(CommerceUtilPurchaseActivity.this);
                        }
                        else if(reason == -1) {
                            mPurchaseButton.setClickable(true);
                            // Cancel keeps the screen for purchase steps and for
                            // insufficient-funds or expired-card errors, so the user can try
                            // again; for example, a cancelled NO_PAYMENT_INFO offer during update
                            // finishes with -1 and that code.
                            if (processID != PROCESS_PURCHASE
                                    && errorCode != NativeServerSpec.INSUFFICIENT_FUNDS.getCode()
                                    && errorCode != NativeServerSpec.EXPIRED_CREDITCARD.getCode()) {
                                // Exit here.
                                exitActivity(-1, errorCode);
                            }
                        }
                    }
                }
        );
    }

    private void showErrorDialog(String dialogTitle, String dialogMsg, final int errorCode) {
        CommerceUtilLog.printLog(Log.WARN, getClass().getSimpleName(), "showErrorDialog(%d)", errorCode);

        // Every close reason finishes with result 0 and errorCode.
        mDialogMgr.showErrorDialog(dialogTitle, dialogMsg, new CommerceUtilErrDlgCloseObserver() {
            @Override
            public void errorDialogClosed(int reason) {
                CommerceUtilLog.printLog("CommerceUtilPurchaseActivity", "Result Failed: 0x%x", errorCode);
                // Exit here.
                exitActivity(0, errorCode);
            }
        });
    }

    private void retryProcess(boolean isNeedInit, int processID) {
        final String className = getClass().getSimpleName();
        CommerceUtilLog.printLog(className, "retryProcess(%s, %d)", isNeedInit, processID);

        mDialogMgr.showWaitDialog();
        // Only update and purchase are sent through initialize first, and mWaitingProcess tells
        // initializeCompleted which one to run next; other steps go to the switch even when
        // isNeedInit is true.
        if (isNeedInit && (processID == PROCESS_UPDATE || processID == PROCESS_PURCHASE)) {
            mWaitingProcess = processID;
            mCommerce.initialize(mSkuId, mStoreType, mAlreadyChecked);
        } else {
            switch(processID) {
            case PROCESS_INITIALIZE:
                mCommerce.initialize(mSkuId, mStoreType, mAlreadyChecked);
                break;
            case PROCESS_UPDATE:
                mCommerce.update(SolsSettingsMgr.getSignInPasswd(CommerceUtilPurchaseActivity.this), mAlreadyChecked);
                break;
            case PROCESS_PURCHASE:
                mCommerce.purchase(mConfirmPasswd, mProductId, mStoreType);
                break;
            case PROCESS_SETWALLETOPTION:
                mCommerce.setPasswordConfirmation(mRememberPasswordStatus);
                break;
            case PROCESS_GETWALLETOPTION:
                mCommerce.getPasswordConfirmation();
                break;
            default:
                CommerceUtilLog.printLog(Log.WARN, className, "invalid process ID:" + processID);
                break;
            }
        }
    }

    private void extractInfoFromIntent() throws NativeClientException, NullPointerException {
        final String className = getClass().getSimpleName();
        CommerceUtilLog.printLog(className, "Intent info.");
        Intent intent = getIntent();
        
        // A missing extras bundle throws NullPointerException here, which onCreate turns into exit
        // code 216.
        mSkuId = intent.getExtras().getString("SKUID");
        mStoreType = intent.getExtras().getString("STORETYPE");
        CommerceUtilLog.printLog(className, "  SKUID=" + mSkuId);
        CommerceUtilLog.printLog(className, "  StoreType=" + mStoreType);
        if (mStoreType == null) {
            mStoreType = StoreType.VIDEO.getId();
        }
        String title = intent.getExtras().getString("TITLE");
        CommerceUtilLog.printLog(className, "  Title=" + title);
        // Starts as "" rather than null so the equals comparisons in onConfigurationChanged and
        // updateInformation cannot fail.
        mContentTitle = "";
        if (title != null) {
            mContentTitle = title;
            TextView titleview = (TextView)findViewById(R.id.CommerceUtil_Title_Text);
            titleview.setText(title);
        }

        // Read as an untyped extra and cast, so a non-Bitmap THUMBNAIL value throws
        // ClassCastException, which onCreate does not catch.
        mThumbnail = (Bitmap)intent.getExtras().get("THUMBNAIL");
        CommerceUtilLog.printLog(className, "  Bitmap=" + (mThumbnail != null));
        if (mThumbnail != null) {
            ImageView imageview = (ImageView)findViewById(R.id.CommerceUtil_Thumb);
            imageview.setImageBitmap(mThumbnail);
        }

        // The currency bytes are required; without them the screen finishes, because every price
        // and balance is formatted from them.
        byte[] currency = intent.getExtras().getByteArray("CURRENCY");
        
        if (currency == null) {
        	throw new NullPointerException("currency is null");
        }
        
        mCurrencyInfo = new CurrencyInfoTLV();
        // The TLV is given the native client version of the current store session before the bytes
        // are packed into it.
        int version = NativeSessionMgr.getInstance().currentSession(NativeClient.ApiType.STORE).getNativeClient().getVersion();
        mCurrencyInfo.setVersion(version);
        mCurrencyInfo.pack(currency);

        CommerceUtilLog.printLog(className, "  Currency info.");
        CommerceUtilLog.printLog(className, "    CurrencyCode=" + mCurrencyInfo.getCurrencyCode());
        CommerceUtilLog.printLog(className, "    TaxColumnFlag=" + mCurrencyInfo.getTaxColumnFlag());

        // A missing LAUNCHED_FROM_INTERNAL extra defaults to true and is tracked as "internal".
        String purchaseFrom = intent.getBooleanExtra("LAUNCHED_FROM_INTERNAL", true) ? "internal" : "external";
        GASessionManager.getInstance().trackEvent("Purchase from", purchaseFrom);
    }

    private void createViewControls() {
        // Cancel finishes with result -1 and code 219, the same as back.
        Button cancelButton = (Button)findViewById(R.id.CommerceUtil_Cancel_Button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitActivity(-1, 219);
            }
        });
        mPurchaseButton = (Button)findViewById(R.id.CommerceUtil_Purchase_Button);
        mPurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is made unclickable first so repeated taps cannot start a second
                // purchase while the first is pending.
                mPurchaseButton.setClickable(false);
                // The first attempt sends an empty password; a REQUIRES_PASSWORD reply from the
                // server then opens the password dialog.
                mConfirmPasswd = "";
                mDialogMgr.showWaitDialog();
                startPurchase(mConfirmPasswd);
            }
        });
        // Stays unclickable until updateCompleted succeeds or an idle engine is found after a
        // configuration change.
        mPurchaseButton.setClickable(false);
    }

    private void startPurchase(final String password) {
        CommerceUtilLog.printLog(getClass().getSimpleName(), "startPurchase(length:%d)", (password == null) ? -1 : password.length());

        final String cc = mSigninMgr.getAccountCountryCode();

        // Both the asynchronous geo filter result and a synchronous country compliance check
        // decide whether the purchase goes ahead for the account's country.
        mGeoFilter.checkGeoFilterAsync(cc, new GeoFilterInterface() {
            @Override
            public void geoFilterResult(int result) {
                boolean compliance = ConnectionHandler.checkCountryCompliance(CommerceUtilPurchaseActivity.this, cc);
                CommerceUtilLog.printLog("CommerceUtilPurchaseActivity", "geoFilterResult(cc:%s, res:%d, comp:%s)", cc, result, compliance);
                // Keeps this callback so the retry dialog can start a new check that reports back
                // to the same instance.
                final GeoFilterInterface o = this;
                // -4 offers a retry of the check; 1 with compliance purchases at once; any other
                // outcome shows a notice whose OK still purchases and whose cancel re-enables the
                // button.
                if (result == -4) {
                    mDialogMgr.showErrorDialog(
                        getString(R.string.sols_strings_error_network_error_dialog_title_txt),
                        getString(R.string.sols_strings_error_network_error_txt),
                        getString(R.string.sols_strings_button_retry_txt),
                        getString(R.string.sols_strings_button_cancel_txt),
                        new CommerceUtilErrDlgCloseObserver() {
                            @Override
                            public void errorDialogClosed(int reason) {
                                if (reason == 0) {
                                    mDialogMgr.showWaitDialog();
                                    mGeoFilter.checkGeoFilterAsync(cc, o);
                                } else if (reason == -1) {
                                    mPurchaseButton.setClickable(true);
                                }
                            }
                        }
                    );
                } else if (result == 1 && compliance) {
                    doPurchase(password);
                } else {
                    StoreClientApplication app = (StoreClientApplication)getApplication();
                    SolsDeviceCapabilityChecker capabilityChecker = app.getDeviceCapabilityChecker();
                    boolean isSupportAbs = capabilityChecker.isSupportAbsPlayback(SolsDeviceCapabilityChecker.VideoType.SD);
                    String dialogMsg;
                    // The notice text depends on whether the device supports adaptive streaming of
                    // SD video.
                    if (isSupportAbs) {
                        dialogMsg = getString(R.string.sols_strings_cannot_download_not_available_country_stream_txt);
                    } else {
                        dialogMsg  = getString(R.string.sols_strings_cannot_download_not_available_country_txt);
                    }
                    mDialogMgr.showErrorDialog(
                            getString(R.string.sols_strings_dialog_title_notes_txt),
                            dialogMsg,
                            getString(R.string.sols_strings_button_ok_txt),
                            getString(R.string.sols_strings_button_cancel_txt),
                            new CommerceUtilErrDlgCloseObserver() {
                                @Override
                                public void errorDialogClosed(int reason) {
                                    if (reason == 0) {
                                        doPurchase(password);
                                    } else if (reason == -1) {
                                        mPurchaseButton.setClickable(true);
                                    }
                                }
                            });
                }
            }
        });
    }

    private void doPurchase(String password) {
        CommerceUtilLog.printLog(getClass().getSimpleName(), "doPurchase(length:%d)", (password == null) ? -1 : password.length());

        // The notification is built before the purchase is sent, so purchaseCompleted can post it
        // even after the activity is destroyed.
        mPurchasedNotify = makeNotificationItem(mContentTitle);
        mDialogMgr.showWaitDialog();
        mCommerce.purchase(password, mProductId, mStoreType);
    }

    private void showConfirmationPasswordDialog(int processID, boolean askEveryTime) {
        CommerceUtilLog.printLog(getClass().getSimpleName(), "showConfirmationPasswordDialog(%d, %s)", processID, askEveryTime);

        // Each dialog gets a new observer that carries the process ID and the "ask every time"
        // state.
        mDialogMgr.showPasswordDialog(askEveryTime, mSigninMgr.getAccountLevel(), new PasswdDlgCloseObserver(processID, askEveryTime));
    }

    private void updateInformation(final CommerceUtilPurchaseItemInfo iteminfo) {
        {// link text
            // The link texts are rebuilt on every call, since updateInformation also runs on a
            // freshly inflated layout after a configuration change.
            createLinkText(R.id.CommerceUtil_TOSLink_Text, R.string.sols_strings_view_legal_terms_txt, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommerceUtilCommons.goToLegal(CommerceUtilPurchaseActivity.this);
                }
            });

            createLinkText(R.id.CommerceUtil_Redeem_Link_Text, R.string.sols_strings_option_menu_redeem_voucher_txt, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoCamPageWithCheckPasswd(R.id.commerce_menu_redeem);
                    GASessionManager.getInstance().trackEvent("Redeem voucher link text", "Commerce Purchase");
                }
            });
        }

        // The main layout is shown only once item details are available.
        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.CommerceUtil_Main_Layout);
        mainLayout.setVisibility(View.VISIBLE);
        final String className = getClass().getSimpleName();
        LayoutInflater inflater = getLayoutInflater();
        {// title
            TextView titleview = (TextView)findViewById(R.id.CommerceUtil_Title_Text);
            titleview.setSelected(true);
            // The server title replaces the intent title when they differ.
            if (!mContentTitle.equals(iteminfo.getTitle())) {
                mContentTitle = iteminfo.getTitle();
                titleview.setText(mContentTitle);
            }
        }

        {// releaseYear
        	TextView releaseYear = (TextView)findViewById(R.id.CommerceUtil_Year_Text);
        	releaseYear.setText(iteminfo.getReleaseYear());
        }

        {//company
        	TextView company = (TextView)findViewById(R.id.CommerceUtil_Company_Text);
        	company.setText(iteminfo.getProductionCompany());
        }

        setRatingIcon(iteminfo.getRatingImageUrl());


        {// video type
            ImageView videoTypeImage = (ImageView)findViewById(R.id.CommerceUtil_Content_Density);
    	    List<CommerceUtilPurchaseItemInfo.DrmType> drmTypes = iteminfo.getDrmTypes();
    	    // With no DRM list, both the density icon and the DRM text keep their layout defaults.
    	    if (drmTypes != null) {
    	        if (drmTypes.contains(CommerceUtilPurchaseItemInfo.DrmType.VIDEO_SD) || drmTypes.contains(CommerceUtilPurchaseItemInfo.DrmType.MPEG_DASH_SD)) {
    	            videoTypeImage.setVisibility(View.VISIBLE);
    	        } else {
    	            videoTypeImage.setVisibility(View.GONE);
    	            CommerceUtilLog.printLog(className, "Not supported Drm Type");
    	        }

    	        //DRM Type
    	        TextView drmText = (TextView) findViewById(R.id.CommerceUtil_Content_Drm_Type);
    	        // MPEG-DASH SD items always list download and add streaming only if the device can
    	        // stream SD; VIDEO_SD items list download only; any other type hides the text.
    	        String downloadStr = null;
    	        String streamingStr = null;
    	        if (drmTypes.contains(CommerceUtilPurchaseItemInfo.DrmType.MPEG_DASH_SD)) {
    	            StoreClientApplication app = (StoreClientApplication)getApplication();
    	            SolsDeviceCapabilityChecker capabilityChecker = app.getDeviceCapabilityChecker();
    	            boolean isSupportAbs = capabilityChecker.isSupportAbsPlayback(SolsDeviceCapabilityChecker.VideoType.SD);
    	            if (isSupportAbs) {
    	                streamingStr = getString(R.string.sols_strings_button_streaming_txt);
    	            }
    	            downloadStr = getString(R.string.sols_strings_button_download_txt);
    	        } else if (drmTypes.contains(CommerceUtilPurchaseItemInfo.DrmType.VIDEO_SD)) {
    	            downloadStr = getString(R.string.sols_strings_button_download_txt);
    	        } else {
    	            drmText.setVisibility(View.INVISIBLE);
    	            CommerceUtilLog.printLog(Log.WARN, className, "Not supported Sales Type");
    	        }
    	        String drmStr = SolsStringUtil.getCapabilityString(this, downloadStr, streamingStr, true);
    	        drmText.setText(drmStr);
    	    }
        }

        {// sales type
        	TextView salesText = (TextView) findViewById(R.id.CommerceUtil_Content_Sales_Type);

            // For example, sales type 1 shows the rent label, 2 shows the own label, and any other
            // value hides it.
            if(iteminfo.getSalesType() == SALES_TYPE_VOD) {
            	salesText.setVisibility(View.VISIBLE);
            	salesText.setText(R.string.sols_indicator_rent_txt);
            }
            else if(iteminfo.getSalesType() == SALES_TYPE_EST) {
                salesText.setVisibility(View.VISIBLE);
                salesText.setText(R.string.sols_indicator_own_txt);
            }
            else {
            	salesText.setVisibility(View.INVISIBLE);
            	CommerceUtilLog.printLog(Log.WARN, className, "Not supported Sales Type");
            }
        }

        {// copyright
            SolsExpandableTextView copyText = getCopyrightTextView();
            if(copyText != null) {
                String text = iteminfo.getCopyrightNotice();
                if(!TextUtils.isEmpty(text)) {
                    copyText.setText(text);
                }
                else {
                    copyText.setVisibility(View.GONE);
                }
            }
        }

        // Wallet rows are built before the price rows and depend on the account level.
        setWalletInformation(iteminfo);
        
        if(iteminfo.getPrice() == 0) {
            CommerceUtilLog.printLog(Log.WARN, className, "Item Price is free");
        }

        {// item price
            TextView valueview = (TextView)findViewById(R.id.CommerceUtil_PriceValue_Text);
            // Every amount is formatted through CurrencyTranslator with the currency info read
            // from the intent.
            valueview.setText(CurrencyTranslator.translateValue(iteminfo.getPrice(), mCurrencyInfo));
        }

        {// tax
            ViewGroup taxFrame = (ViewGroup)findViewById(R.id.CommerceUtil_Tax_Frame);
            // Cleared first so repeated calls do not stack tax rows; for example, flag 0x03 & 0x02
            // = 2 adds the row, while flag 0x01 & 0x02 = 0 leaves the frame empty.
            taxFrame.removeAllViews();
            long taxColumnFlag = mCurrencyInfo.getTaxColumnFlag();
            if ((taxColumnFlag & (long)TAX_COLUMN_VIDEO) != 0) {
                inflater.inflate(R.layout.commerceutil_taxlayout, taxFrame);
                TextView taxview = (TextView)findViewById(R.id.CommerceUtil_TaxValue_Text);
                taxview.setText(CurrencyTranslator.translateValue(iteminfo.getTax(), mCurrencyInfo));
            }
        }

        {// total
            TextView totalpriceview = (TextView)findViewById(R.id.CommerceUtil_TotalValue_Text);
            totalpriceview.setText(CurrencyTranslator.translateValue(iteminfo.getTotalPrice(), mCurrencyInfo));
        }

        {// agreement
            // set amount notice text.
            int canTextId = R.string.sols_strings_amount_notice_for_purchase_txt;
            TextView cantextview = (TextView)findViewById(R.id.CommerceUtil_CAN_Text);
            // Level 2 accounts get their own amount notice text.
            if (mSigninMgr.getAccountLevel() == 2L) {
                canTextId = R.string.sols_strings_amount_notice_for_purchase_sub_txt ;
            }
            cantextview.setText(getString(canTextId));

            // set agreement text.
            String cc = mSigninMgr.getAccountCountryCode();
            // The agreement text and the button label both depend on the account's country code.
            String purchaseAgreeTxt = getAgreementOfPurchasingText(cc);
            TextView purchaseAgreement = (TextView) findViewById(R.id.CommerceUtil_TOS_Text);
            purchaseAgreement.setText(purchaseAgreeTxt);
            
            // Set Purchase button text.
            String purchaseButtonTxt = getPurchaseButtonText(cc);
            Button purchaseButton = (Button)findViewById(R.id.CommerceUtil_Purchase_Button);
            purchaseButton.setText(purchaseButtonTxt);

            // log for debug
            CommerceUtilLog.printLog(className, "CommerceUtilPurchaseItemInfo");
            CommerceUtilLog.printLog(className, "  account level=" + mSigninMgr.getAccountLevel());
            CommerceUtilLog.printLog(className, "  TaxColumnFlag=" + mCurrencyInfo.getTaxColumnFlag());
            CommerceUtilLog.printLog(className, "  CAN text ID=0x%x", canTextId);
            CommerceUtilLog.printLog(className, "  title=" + iteminfo.getTitle());
            CommerceUtilLog.printLog(className, "  DrmType=" + iteminfo.getDrmtype());
            CommerceUtilLog.printLog(className, "  SalesType=" + iteminfo.getSalesType());
            CommerceUtilLog.printLog(className, "  Wallet=" + iteminfo.getWallet());
            CommerceUtilLog.printLog(className, "  Tax=" + iteminfo.getTax());
            CommerceUtilLog.printLog(className, "  TotalPrice=" + iteminfo.getTotalPrice());
        }

        // A thumbnail is downloaded only when none came with the intent or was loaded before.
        if(mThumbnail == null) {
            setThumbnail(iteminfo.getThumbnailURL());
        }
        
        // The rating is looked up by the product ID stored in initializeCompleted.
        retrieveRating(mProductId);
    }
    
    private String getAgreementOfPurchasingText(String cc) {
        // The default agreement text embeds the confirm-purchase button label; Brazil appends an
        // upper-cased clause, and the EU codes replace the text with the order-and-pay wording.
        String purchaseAgreeTxt = getString(R.string.sols_strings_agreement_for_confirm_purchase_txt,
                getString(R.string.sols_strings_button_confirm_purchase_txt));
        
        // equalsIgnoreCase returns false for a null code, so that branch accepts any case.
        if (CC_BR.equalsIgnoreCase(cc)) {
            purchaseAgreeTxt = new StringBuilder(purchaseAgreeTxt).append(' ')
                                .append(getString(R.string.sols_strings_agreement_for_purchase_brazil_txt).toUpperCase()).toString();
        } else if (isEuRegion(cc)) {
            purchaseAgreeTxt = getString(R.string.sols_strings_agreement_for_order_pay_txt); 
        }
        
        return purchaseAgreeTxt;
    }
    
    private String getPurchaseButtonText(String cc) {
        String buttonText;
        
        // EU countries get the order-and-pay label, matching the agreement text chosen above.
        if (isEuRegion(cc)) {
            buttonText = getString(R.string.sols_strings_button_order_pay_txt);
        } else {
            buttonText = getString(R.string.sols_strings_button_confirm_purchase_txt);
        }
        
        return buttonText;
    }
    
    private boolean isEuRegion(String countryCode) {
        // Upper-casing with Locale.US makes, for example, "gb" match "GB" whatever the device
        // locale; the scan returns on the first of the CC_EU codes that matches.
        String cc = countryCode.toUpperCase(Locale.US);
        for (String euCode : CC_EU) {
            if (euCode.equals(cc)) {
                return true;
            }
        }
        
        return false;
    }
    
    private void setWalletInformation(final CommerceUtilPurchaseItemInfo iteminfo) {
        // set wallet information
        ViewGroup walletframe = (ViewGroup)findViewById(R.id.CommerceUtil_WalletBalance_Frame);
        // Cleared so each update inflates exactly one wallet layout.
        walletframe.removeAllViews();
        // Level 2 accounts show no wallet information, but the frame keeps its space because it is
        // made INVISIBLE rather than GONE.
        if (mSigninMgr.getAccountLevel() == 2L) {
            walletframe.setVisibility(View.INVISIBLE);
        } else {
            LayoutInflater inflater = getLayoutInflater();
            walletframe.setVisibility(View.VISIBLE);
            // A zero or negative balance shows the no-balance layout; otherwise the balance, the
            // top-up amount and, when known, the balance after the transaction are shown.
            if (iteminfo.getWallet() <= 0) {
                inflater.inflate(R.layout.commerceutil_no_walletbalance, walletframe);
            } else {
                Integer balanceAfter = iteminfo.getWalleAfterTransaction();
                inflater.inflate(R.layout.commerceutil_walletbalance, walletframe);
                
                TextView walletTextView = (TextView)findViewById(R.id.CommerceUtil_WalletBalance_Text);
                TextView walletAmountView = (TextView)findViewById(R.id.CommerceUtil_WalletBalanceValue_Text);
                TextView walletFunding = (TextView)findViewById(R.id.CommerceUtil_FundingValue_Text);
                walletTextView.setText(getString(R.string.sols_strings_remaining_wallet_balance_txt));
                walletAmountView.setText(CurrencyTranslator.translateValue(iteminfo.getWallet(), mCurrencyInfo));
                walletFunding.setText(CurrencyTranslator.translateValue(iteminfo.getTopupAmount(), mCurrencyInfo));
                
                // The after-transaction row appears only for a non-null, non-negative value; for
                // example, a balance of 500 and a price of 300 could give 200, while -1 keeps the
                // row hidden.
                if(balanceAfter != null && (balanceAfter.intValue()>=0)) {
                    findViewById(R.id.CommerceUtil_WalletBalanceAfter_Frame).setVisibility(View.VISIBLE);
                    TextView walletTextViewAfter = (TextView)findViewById(R.id.CommerceUtil_WalletBalanceAfter_Text);
                    TextView walletAmountViewAfter = (TextView)findViewById(R.id.CommerceUtil_WalletBalanceAfterValue_Text);
                    walletTextViewAfter.setText(getString(R.string.sols_strings_remaining_wallet_balance_after_txt));
                    walletAmountViewAfter.setText(CurrencyTranslator.translateValue(balanceAfter.intValue(), mCurrencyInfo));
                }
            }
            
            View fundingLayout = findViewById(R.id.CommerceUtil_Funding_Layout);
            // The funding row is shown only when a top-up amount above zero is due.
            if (iteminfo.getTopupAmount() > 0) {
                fundingLayout.setVisibility(View.VISIBLE);
                TextView fundingVolueText = (TextView)findViewById(R.id.CommerceUtil_FundingValue_Text);
                fundingVolueText.setText(CurrencyTranslator.translateValue(iteminfo.getTopupAmount(), mCurrencyInfo));
            } else {
                fundingLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setThumbnail(String url) {
        CommerceUtilLog.printLog(getClass().getSimpleName(), "setThumbnail() url=" + url);
        final ImageView imageview = (ImageView)findViewById(R.id.CommerceUtil_Thumb);
        // An empty URL shows the fallback drawable at once; otherwise result 0 from the loader is
        // success, and any other result also falls back to the drawable.
        if (!url.equals("")) {
            mImageLoader.executeTask(url, new CommerceUtilAsyncImageLoaderInterface() {
                @Override
                public void asyncImageLoaderResult(int result, Bitmap bitmap) {
                    CommerceUtilLog.printLog("CommerceUtilPurchaseActivity", "asyncImageLoaderResult(%d)", result);
                    if (result == 0) {
                        ImageView thumbView = (ImageView)CommerceUtilPurchaseActivity.this.findViewById(R.id.CommerceUtil_Thumb);
                        thumbView.setImageBitmap(bitmap);
                        mThumbnail = bitmap;
                    } else {
                        // Put temporary thumbnail image
                        mThumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.sols_item_content_video_extra_medium_p_icn);
                        imageview.setImageBitmap(mThumbnail);
                    }
                }
            });
        } else {
            mThumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.sols_item_content_video_extra_medium_p_icn);
            imageview.setImageBitmap(mThumbnail);
        }
    
    }

    private void setRatingIcon(String url) {
        CommerceUtilLog.printLog(getClass().getSimpleName(), "setRatingIcon() url=" + url);
        // No URL or a failed download leaves the rating icon view unchanged.
        if (!url.equals("")) {
            mRatingIcon.executeTask(url, new CommerceUtilAsyncImageLoaderInterface() {
                @Override
                public void asyncImageLoaderResult(int result, Bitmap bitmap) {
                    CommerceUtilLog.printLog("CommerceUtilPurchaseActivity", "asyncImageLoaderResult(%d)", result);
                    if (result == 0) {
                        ImageView imageview = (ImageView)CommerceUtilPurchaseActivity.this.findViewById(R.id.CommerceUtil_RatingIcon);
                        imageview.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }
    
    private Notification makeNotificationItem(String title) {
        CommerceUtilLog.printLog(getClass().getSimpleName(), "makeNotificationItem() title=" + title);
        
        // A null title uses the default video title string.
        if(title==null) {
            title = getString(R.string.sols_strings_default_video_title_txt);
        }
        
        Intent notificationIntent = new Intent();
        notificationIntent.setAction("com.sonyericsson.video.action.SHOW_COLLECTION");
        // Tapping the notification starts an activity through a fixed implicit action;
        // setAutoCancel removes the notification once it is tapped.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        
        Notification notification = new Notification.Builder(this)
            .setContentTitle(title)
            .setContentText(getString(R.string.sols_strings_tap_here_to_go_to_mycollection_mvideos_txt))
            .setTicker(getString(R.string.sols_strings_ticker_purchased_txt))
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.sols_notification_purchased_icn)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build();
        
        return notification;
    }
    
    private void sendNotification(Notification notification) {
        final String className = getClass().getSimpleName();
        CommerceUtilLog.printLog(className, "sendNotification() notification=" + notification);
        // A null notification, for example one already sent, is ignored.
        if (notification != null) {
            long when = System.currentTimeMillis();
            notification.when = when;
            String contentId = null;
            // The default ID is the current time modulo Integer.MAX_VALUE, for example
            // 5,000,000,000 gives 705,032,706; with a known content ID its hashCode is used
            // instead, so another notification for the same content replaces the earlier one.
            int notificationId = (int)(when % Integer.MAX_VALUE);
            if(mItemInfo != null) {
                contentId = mItemInfo.getContentId();
                if(contentId != null) {
                    notificationId = contentId.hashCode();
                }
                else {
                    CommerceUtilLog.printLog(Log.WARN, className, "sendNotification contentId is null");
                }
            }
            else {
                CommerceUtilLog.printLog(Log.WARN, className, "sendNotification mItemInfo is null");
            }
            CommerceUtilLog.printLog(className, "sendNotification ContentId=%s hash=%x", (contentId != null)? contentId : "null" , notificationId);
            NotificationManager notificationMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // All purchase notifications share one tag, so they are told apart by ID alone.
            notificationMgr.notify("SOLSVDS_Notification", notificationId, notification);
        }
    }
    
    private void exitActivity(int result, int errorCode) {
        CommerceUtilLog.printLog(getClass().getSimpleName(), "exitActivity(%d, %d)", result, errorCode);

        // The dialog manager is null after onDestroy, so the wait dialog is closed only while it
        // exists.
        if (mDialogMgr != null) {
            mDialogMgr.closeWaitDialog();
        }
        Intent intent = new Intent();
        // The caller receives the result code and an ERROR_CODE extra; result -1 comes from
        // cancellation paths, 0 from failures and 1 from success.
        intent.putExtra("ERROR_CODE", errorCode);
        setResult(result, intent);
        finish();
    }

    private void gotoCamPage(int menuId) {
        // PROCESS_UPDATE makes onResume refresh the item details when the opened page returns.
        mWaitingProcess = PROCESS_UPDATE;
        mDialogMgr.closeWaitDialog();
        if (menuId == R.id.commerce_menu_account) {
            CommerceUtilCommons.goToAccountPage(this);
        } else if (menuId == R.id.commerce_menu_redeem) {
            CommerceUtilCommons.goToRedeemVoucherPage(this);
        } else if (menuId == R.id.commerce_menu_add_funds) {
            CommerceUtilCommons.goToAddFundsPage(this);
        }
    }
    
    private void gotoCamPageWithCheckPasswd(int menuId) {
        final String className = getClass().getSimpleName();
        CommerceUtilLog.printLog(className, "gotoCamPageWithCheckPasswd(%d)", menuId);

        // The application decides whether a password must be confirmed again; if not, the page
        // opens directly.
        if (!((StoreClientApplication)getApplication()).isNeedToConfirmPassword()) {
            gotoCamPage(menuId);
        } else {
            PasswdDlgCloseObserver observer = null;
            if (menuId == R.id.commerce_menu_account) {
                observer = new PasswdDlgCloseObserver(PROCESS_ACCOUNT_MANAGEMENT, false);
            } else if (menuId == R.id.commerce_menu_redeem) {
                observer = new PasswdDlgCloseObserver(PROCESS_REDEEM_VOUCHER, false);
            } else if (menuId == R.id.commerce_menu_add_funds) {
                observer = new PasswdDlgCloseObserver(PROCESS_ADD_FUNDS, false);
            }
            
            // Menu IDs other than the three pages create no observer, so nothing opens.
            if (observer != null) {
                mDialogMgr.showCommonPasswordDialog(observer);
            }
        }
    }

    private void retrieveRating(String productId) {
        StoreClientApplication appState  = (StoreClientApplication)getApplication();
        // Ratings are requested only when the application supports them, and the results come back
        // through the handler below.
        if(appState.isRatingSupported()) {
            SolsRatingClient client = SolsRatingClient.getInstance();
            client.retrieveRating(productId, this, createRatingHandler());
        }
    }
    
    private Handler createRatingHandler() {

        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch(msg.what)
                {
                    case 12: // rating result
                    {
                        RatingBar rateBar = (RatingBar) findViewById(R.id.CommerceUtil_RatingStar);
                        @SuppressWarnings("unchecked")
                        LinkedHashMap<String, SolsRatingClient.RatingResultItem> items = (LinkedHashMap<String, SolsRatingClient.RatingResultItem>)msg.obj;
                        // An empty result or a blacklisted item hides the star bar; otherwise the
                        // first entry's average is shown.
                        if(items.size() == 0) {
                            rateBar.setVisibility(View.GONE);
                            break;
                        }
                        SolsRatingClient.RatingResultItem result = items.values().iterator().next();
                        if(result.isBlackListed()){
                            rateBar.setVisibility(View.GONE);
                            break;
                        }
                        rateBar.setRating(result.getAverage());
                        rateBar.setVisibility(View.VISIBLE);
                        
                        break;
                    }
                    case 2: // rating error
                    {
                        // Errors that arrive while the activity is finishing are ignored, so no
                        // new request is started.
                        if (isFinishing()) {
                            break;
                        }
                        @SuppressWarnings("unchecked")
                        ArrayList<Object> temp = (ArrayList<Object>)msg.obj;
                        // The error payload is a list whose first item is a message code; for code
                        // 12 the second item is a list of IDs, and the first of them is requested
                        // again.
                        Integer rt_msg = (Integer)temp.get(0);
                        
                        // retry with the returned id
                        if(rt_msg.intValue() == 12)
                        {
                            @SuppressWarnings("unchecked")
                            ArrayList<String> rt_id = (ArrayList<String>)temp.get(1);
                            retrieveRating(rt_id.get(0));
                         }
                        break;
                   }
                   default:
                       break;
                }
            }
        };
        return handler;
    }            

    private void createLinkText(int aResourceId, int aStringId, View.OnClickListener aListener) {
        // Sets the text and turns it into a clickable link that runs the listener.
        TextView textView = (TextView)findViewById(aResourceId);
        textView.setText(aStringId);
        SolsTextViewUtils.toLinker(textView, aListener, true);
    }

    private SolsExpandableTextView getCopyrightTextView() {
        return (SolsExpandableTextView)findViewById(R.id.CommerceUtil_Content_Copy_Right);
    }

    /*******************************************************************************
     * Inner Class : Password Dialog Callback Class
     *******************************************************************************
     */
    private class PasswdDlgCloseObserver implements
            CommerceUtilPwDlgCloseObserver, CommerceUtilSigninNotifier {
        /**
         * The step this password dialog belongs to, deciding what happens after sign-in and which
         * dialog is shown again after an error.
         */
        private int mProcessId = 0;
        private boolean mIsChecked = false;
        PasswdDlgCloseObserver(int processId, boolean beChecked) {
            mProcessId = processId;
            // The three page steps never keep the checkbox state, so mIsChecked stays false for
            // them.
            if(mProcessId != PROCESS_ACCOUNT_MANAGEMENT
                    && mProcessId !=PROCESS_REDEEM_VOUCHER
                    && mProcessId !=PROCESS_ADD_FUNDS) {
                mIsChecked = beChecked;
            }
        }

        @Override
        public void passwordDialogClosed(int result, String password,
                final boolean isChecked, boolean neverShow) {
            CommerceUtilLog.printLog(getClass().getSimpleName(), "passwordDialogClosed(%d, len:%d, %s) Proc=%d", result, password.length(), isChecked, mProcessId);
            // Result 0 means OK: an empty password shows an error and then reopens the same kind
            // of dialog, and any other password starts a sign-in for this step.
            if (result == 0) {
                if (password.equals("")) {
                    mDialogMgr.showErrorDialog(
                            getString(R.string.sols_strings_error_incorrect_password_dialog_title_txt),
                            getString(R.string.sols_strings_error_need_to_input_password_txt),
                            new CommerceUtilErrDlgCloseObserver() {
                                @Override
                                public void errorDialogClosed(int reason) {
                                    if(   mProcessId == PROCESS_ACCOUNT_MANAGEMENT
                                       || mProcessId == PROCESS_REDEEM_VOUCHER
                                       || mProcessId == PROCESS_ADD_FUNDS) {
                                        mDialogMgr.showCommonPasswordDialog(PasswdDlgCloseObserver.this);
                                    }
                                    else {
                                        mDialogMgr.showPasswordDialog(isChecked, mSigninMgr.getAccountLevel(), PasswdDlgCloseObserver.this);
                                    }
                                }
                            }
                    );
                } else {
                    mConfirmPasswd = password;
                    String msg = getString(R.string.sols_strings_authenticating_password_txt);
                    mDialogMgr.showWaitDialog(msg);
                    // Recorded so setPasswordConfirmationCompleted knows which step to continue.
                    mContinuosProcess = mProcessId;
                    String signinId = SolsSettingsMgr.getSignInID(CommerceUtilPurchaseActivity.this);
                    // The page steps and the purchase steps sign in with different second
                    // arguments to createSession; only the purchase steps keep the checkbox and
                    // "never show" choices.
                    if(mProcessId == PROCESS_ACCOUNT_MANAGEMENT
                       || mProcessId == PROCESS_REDEEM_VOUCHER
                       || mProcessId == PROCESS_ADD_FUNDS) {
                        mSigninMgr.createSession(1, 1, signinId, password, this);
                    }
                    else {
                        mIsChecked = isChecked;
                        mWarningNeverShow = neverShow;
                        mRememberPasswordStatus = isChecked;
                        mSigninMgr.createSession(1, 0, signinId, password, this);
                    }
                }
            } else if (result == -1) {
                GASessionManager.getInstance().trackEvent("result of password dialog", "Cancel");
                // Cancelling a password request during update finishes the screen; cancelling
                // during other steps just re-enables the button.
                if(mProcessId == PROCESS_UPDATE) {
                    exitActivity(-1, 219);
                }
                mPurchaseButton.setClickable(true);
            }
        }

        @Override
        public void notifySigninResult(int result, int sessionType) {
            CommerceUtilLog.printLog(getClass().getSimpleName(), "notifySigninResult(%d, %d)", result, sessionType);
            if (result == 0) {
                // For a page step, success refreshes the application's password confirmation time,
                // marks the screen for an update on return and opens the requested page.
                if (mProcessId == PROCESS_ACCOUNT_MANAGEMENT
                     || mProcessId == PROCESS_REDEEM_VOUCHER
                     || mProcessId == PROCESS_ADD_FUNDS) {
                    GASessionManager.getInstance().trackEvent("result of password dialog", "Success");
                    mDialogMgr.closeWaitDialog();
                    ((StoreClientApplication)getApplication()).updatePasswordConfirmationTime();
                    mWaitingProcess = PROCESS_UPDATE;
                    if(mProcessId == PROCESS_ACCOUNT_MANAGEMENT) {
                        CommerceUtilCommons.goToAccountPage(CommerceUtilPurchaseActivity.this);
                    } else if (mProcessId == PROCESS_REDEEM_VOUCHER) {
                        CommerceUtilCommons.goToRedeemVoucherPage(CommerceUtilPurchaseActivity.this);
                    } else {
                        CommerceUtilCommons.goToAddFundsPage(CommerceUtilPurchaseActivity.this);
                    }
                }
                else {
                    // Initialization restarts through retryProcess; for other steps, level 1
                    // accounts save the password option first, and its completion runs the step
                    // recorded in mContinuosProcess.
                    if (mProcessId == PROCESS_INITIALIZE) {
                        mDialogMgr.closeWaitDialog();
                        retryProcess(true, mProcessId);
                    } else {
                        if(mSigninMgr.getAccountLevel() == 1L) {
                            mCommerce.setPasswordConfirmation(mRememberPasswordStatus);
                        } else {
                            if (mProcessId == PROCESS_UPDATE) {
                                mCommerce.update(SolsSettingsMgr.getSignInPasswd(CommerceUtilPurchaseActivity.this), mAlreadyChecked);
                            } else if (mProcessId == PROCESS_PURCHASE) {
                                mCommerce.purchase(mConfirmPasswd, mProductId, mStoreType);
                            }
                        }
                    }
                }
            } else if (result == -1) {
                mDialogMgr.closeWaitDialog();
                // Failure finishes the screen only for purchase steps; for a page step the user
                // stays on the purchase screen.
                if(mProcessId !=PROCESS_ACCOUNT_MANAGEMENT
                        && mProcessId !=PROCESS_REDEEM_VOUCHER
                        && mProcessId !=PROCESS_ADD_FUNDS) {
                    exitActivity(-1, 219);
                }
            } else if (result == -4) {
                GASessionManager.getInstance().trackEvent("result of password dialog", "Input incorrect password");
                // A wrong password shows a notice and then reopens the same kind of dialog,
                // keeping the checkbox state for purchase steps.
                mDialogMgr.showErrorDialog(
                        getString(R.string.sols_strings_error_incorrect_password_dialog_title_txt),
                        getString(R.string.sols_strings_error_need_to_input_correct_password_txt),
                        new CommerceUtilErrDlgCloseObserver() {
                            @Override
                            public void errorDialogClosed(int reason) {
                                if(   mProcessId == PROCESS_ACCOUNT_MANAGEMENT
                                   || mProcessId == PROCESS_REDEEM_VOUCHER
                                   || mProcessId == PROCESS_ADD_FUNDS) {
                                    mDialogMgr.showCommonPasswordDialog(PasswdDlgCloseObserver.this);
                                }
                                else {
                                    showConfirmationPasswordDialog(mProcessId, mIsChecked);
                                }
                            }
                        }
                );
            } else if (result == -3) {
                // -3 and -2 end the screen with 217 and 218; any other failure offers a retried
                // sign-in through this same observer.
                exitActivity(0, 217);
            } else if (result == -2) {
                showErrorDialog(getString(R.string.sols_strings_error_account_conflict_dialog_title_txt),
                                getString(R.string.sols_strings_error_account_conflict_txt),
                                218);
            } else {
                showNetworkErrDlgAndRetrySignin(sessionType, this);
            }
        }
    }
}
