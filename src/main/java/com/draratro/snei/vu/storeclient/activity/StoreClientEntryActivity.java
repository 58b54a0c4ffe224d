/*
 * Routes external launches of the store client. On a fresh task it may first clear cached browse
 * data. It then maps the incoming action to one downstream screen, starts that screen for a
 * result, and finishes itself when the screen returns. Actions that need sign-in first start the
 * sign-in screen with a request code that records the real target, and onActivityResult then
 * passes that code to onSignInSucceed. The purchase action chains sign-in, commerce and
 * purchase-complete screens, reading SKU id, product id and price from this activity's own launch
 * intent each time.
 */
package com.draratro.snei.vu.storeclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.vu.common.config.SolsConfigSignatureChecker;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.common.settingui.SolsAccountEntryActivity;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientBrowseRetriever;
import com.draratro.snei.vu.storeclient.utility.StoreClientLogger;
import com.draratro.snei.vu.tracker.GASessionManager;
import com.draratro.snei.vu.tracker.SolsTrackerUtil;

public class StoreClientEntryActivity extends Activity {
    //CHECKSTYLE:OFF

    private static final int REQ_CODE_START_ENTRY_ACTIVITY = 1;
    /**
     * Codes 3 to 5 mark a pending sign-in. onActivityResult treats any code other than 1 and 6 as
     * a sign-in result, so a new sign-in target needs its own code here and a case in
     * onSignInSucceed.
     */
    private static final int REQ_CODE_SIGNIN_FOR_CAM_REDEMPTION_VOUCHER_CODE = 3;
    private static final int REQ_CODE_SIGNIN_FOR_SETTINGS = 4;
    private static final int REQ_CODE_SIGNIN_FOR_COMMERCE = 5;

    /**
     * A commerce result under this code chooses between the purchase-complete screen and closing.
     */
    private static final int REQ_CODE_START_COMMERCE = 6;

    /**
     * Chooses which category launchCamActivity adds to the ACTION_SOLS_SHOW_CAM intent.
     */
    private enum CamType {
        ACCOUNT_MANAGEMENT, REDEMPTION_VOUCHER_CODE, LEGAL_TERMS
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with resetSessionManager in onDestroy.
        GASessionManager.getInstance().initialized(getApplicationContext());

        // True only when onNewIntent re-sent the intent from a finishing instance, so the
        // elapsed-time cache check is skipped for that relaunch.
        final boolean relaunchFlag = getIntent().getBooleanExtra(
                "VALIDATION_ALREADY_FINISHED", false);

        // Clearing only happens when this activity starts its own task, not when it is opened on
        // top of other screens in an existing task.
        if (!relaunchFlag && isTaskRoot()) {
            final StoreClientApplication app = (StoreClientApplication) this.getApplication();
            if (app.isValidateTimeElapsed()) {
                // clear all cache when validate time is elapsed.
                cleanApp();
                // clean finished
            }
        }

        // On recreation the downstream screen started earlier is already on the stack, so handling
        // the intent again would open a second one.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            handleIntent(intent);
        }
    }

    /**
     * Drops every browse cache, clears the validation flag and clears banners. Both the validation
     * timeout and commerce error 218 lead here.
     */
    private void cleanApp() {
        final StoreClientApplication app = (StoreClientApplication) this.getApplication();
        app.getBrowseRetriever().clearCache(
                StoreClientBrowseRetriever.ClearType.ALL, null);
        app.setAlreadyValidateFlag(false);
        app.clearBannerProvider();
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        // A null action starts nothing and leaves this activity open.
        if (action == null) {
            // do nothing.
        } else {
            // The page view is recorded for any non-null action, including ones that match no
            // branch below.
            SolsTrackerUtil.trackRecentPageView(this);

            if (action.equals("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_DETAIL")
                    || action.equals("com.draratro.snei.vu.action.SHOW_DETAIL")) {
                Intent intentForStoreActivity = new Intent(this, StoreClientDetailActivity.class);
                // All launch extras are forwarded as they are; for example, the category screen
                // closes itself when CATEGORY_ID is missing.
                intentForStoreActivity.putExtras(intent.getExtras());

                startActivityForResult(intentForStoreActivity, REQ_CODE_START_ENTRY_ACTIVITY);

            } else if (action.equals("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_CATEGORY")) {
                Intent intentForStoreActivity = new Intent(this, StoreClientCategoryActivity.class);
                intentForStoreActivity.putExtras(intent.getExtras());

                startActivityForResult(intentForStoreActivity, REQ_CODE_START_ENTRY_ACTIVITY);

            } else if (action.equals("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_RATE")) {
                Intent intentForStoreActivity =
                        new Intent(this, StoreClientFiveStarRateActivity.class);
                intentForStoreActivity.putExtras(intent.getExtras());

                startActivityForResult(intentForStoreActivity, REQ_CODE_START_ENTRY_ACTIVITY);

            } else if (action.equals("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_SHAREINFO")) {
                Intent intentForStoreActivity =
                        new Intent(this, StoreClientShareInfoActivity.class);
                intentForStoreActivity.putExtras(intent.getExtras());

                startActivityForResult(intentForStoreActivity, REQ_CODE_START_ENTRY_ACTIVITY);

            } else if (action.equals("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_INFORMATION")
                    || action.equals("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_INFORMATION_FOR_PROGRESSIVE")
                    || action.equals("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_INFORMATION_FOR_ABS")) {
                Intent intentForStoreActivity =
                        new Intent(this, StoreClientPurchasedProductDetailActivity.class);
                // The action is copied so the target can tell which of the three information
                // variants was requested.
                intentForStoreActivity.setAction(action);
                intentForStoreActivity.putExtras(intent.getExtras());

                startActivityForResult(intentForStoreActivity, REQ_CODE_START_ENTRY_ACTIVITY);

            } else if (action.equals("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_CAM_REDEMPTION_VOUCHER_CODE")) {
                // Only the voucher route asks sign-in to require the password.
                launchSignInActivity(REQ_CODE_SIGNIN_FOR_CAM_REDEMPTION_VOUCHER_CODE, true);

            } else if (action.equals("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_CAM_LEGAL_TERMS")) {
                // Legal terms open directly, with no sign-in step.
                launchCamActivity(CamType.LEGAL_TERMS);

            } else if (action.equals("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_SETTINGS")) {
                launchSignInActivity(REQ_CODE_SIGNIN_FOR_SETTINGS, false);

            } else if (action.equals("com.draratro.snei.vu.action.PURCHASE")) {
                // SignatureChecker
                if (!SolsConfigSignatureChecker.isValid(this)) {
                    // A purchase request from an app with an invalid signature is redirected to
                    // the store home only when it was launched from history; otherwise it is just
                    // logged.
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                            == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
                        // Launched app has signature problem. The App has no right to use sols
                        // Provide no app purchase screen. Go home screen directly.
                        Intent intentForStoreActivity = new Intent(
                                "com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_HOME");
                        intentForStoreActivity.putExtra("CHANGE_ENTRY_INTO_HOME",
                                true);
                        startActivity(intentForStoreActivity);
                    } else {
                        StoreClientLogger.e(this, "This interface is restricted. "
                                + "Only specific app can launch purchase screen.");
                    }

                    // Both branches close here, so no sign-in is started for a rejected purchase.
                    finish();
                    return;
                }
                // check sign in status
                launchSignInActivity(REQ_CODE_SIGNIN_FOR_COMMERCE, false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A screen started while finishing could not report back here, so the intent is re-sent to
        // a new instance, which skips the cache check.
        if (isFinishing()) {
            /* if currently in closing state, do not handle the new intent.
             * pass back to system, re-launch entry activity again with notify "already finish"
             */
            intent.putExtra("VALIDATION_ALREADY_FINISHED", true);
            startActivity(intent);
            return;
        }
        handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_START_ENTRY_ACTIVITY) {
            // close activity
            finish();
        } else if (requestCode == REQ_CODE_START_COMMERCE) {
            // RESULT_FIRST_USER from commerce counts as a completed purchase.
            if (resultCode == Activity.RESULT_FIRST_USER) {
                Intent intent = new Intent(this, StoreClientPurchaseCompleteActivity.class);
                // Values come from this activity's launch intent, not from the returned data.
                // Bundle.getLong gives 0 when PRICE is absent, so a missing price marks the
                // purchase as free.
                Bundle orgBundle = this.getIntent().getExtras();
                intent.putExtra("PRODUCT_ID",
                        orgBundle.getString("PRODUCT_ID"));
                intent.putExtra("SKU_ID",
                        orgBundle.getString("SKU_ID"));
                intent.putExtra("EXTRA_IS_FREE",
                        orgBundle.getLong("PRICE") == 0);

                // Started under code 1, so closing the complete screen also closes this activity.
                startActivityForResult(intent, REQ_CODE_START_ENTRY_ACTIVITY);
            } else {

                // invalid product, clear cache in order to refresh content under commerce
                if (data != null &&
                        data.getExtras().getInt("ERROR_CODE") == 218) {
                    
                    cleanApp();
                }
                // Any other commerce result closes this activity, with the cache kept unless the
                // code was 218.
                finish();
            }
        } else {
            // Both RESULT_OK and RESULT_FIRST_USER count as a successful sign-in; any other result
            // ends the flow.
            if (resultCode == RESULT_OK || resultCode == Activity.RESULT_FIRST_USER) {
                onSignInSucceed(requestCode);
            } else {
                // sign in failed. finish activity.
                finish();
            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false suppresses the search UI on this routing screen.
        return false;
    }

    @Override
    protected void onDestroy() {
        GASessionManager.getInstance().resetSessionManager();
        super.onDestroy();
    }

    private void launchCamActivity(CamType type) {
        // Implicit intent: whichever activity handles ACTION_SOLS_SHOW_CAM with the added category
        // is opened.
        Intent intentForStoreActivity = new Intent("ACTION_SOLS_SHOW_CAM");
        switch (type) {
        case ACCOUNT_MANAGEMENT:
            intentForStoreActivity
                    .addCategory("CATEGORY_ACCOUNT_MANAGEMENT_HOME");
            break;
        case LEGAL_TERMS:
            intentForStoreActivity.addCategory("CATEGORY_LEGAL_TERMS");
            break;
        case REDEMPTION_VOUCHER_CODE:
            intentForStoreActivity
                    .addCategory("CATEGORY_REDEMPTION_VOUCHER_CODE");
            break;
        // Logs the ordinal and still starts the intent, with no category added.
        default:
            StoreClientLogger.d(this.getClass(), "Ignore state :" + type.ordinal());
            break;
        }
        // Under code 1, the return of the CAM screen closes this activity.
        startActivityForResult(intentForStoreActivity, REQ_CODE_START_ENTRY_ACTIVITY);
    }

    /**
     * The sign-in result comes back under requestCode, which onActivityResult and onSignInSucceed
     * use to pick the next screen.
     */
    private void launchSignInActivity(int requestCode, boolean requirePassword) {
        Intent intent = new Intent(this, StoreClientSignInActivity.class);
        intent.putExtra("SIGNIN_REQUIRE_PASSWORD", requirePassword);
        this.startActivityForResult(intent, requestCode);
    }

    private void onSignInSucceed(int requestCode) {
        
        switch (requestCode) {
        case REQ_CODE_SIGNIN_FOR_CAM_REDEMPTION_VOUCHER_CODE:
            launchCamActivity(CamType.REDEMPTION_VOUCHER_CODE);
            break;
        case REQ_CODE_SIGNIN_FOR_SETTINGS:
            this.startActivityForResult(new Intent(this, SolsAccountEntryActivity.class),
                    REQ_CODE_START_ENTRY_ACTIVITY);
            break;
        case REQ_CODE_SIGNIN_FOR_COMMERCE: {
	            // No component is set, so the action alone selects the commerce screen.
	            Intent intent = new Intent();
	            Bundle bun = this.getIntent().getExtras();
	            // The launch extra SKU_ID is passed on under the key SKUID.
	            intent.putExtra("SKUID", bun.getString("SKU_ID"));
	            intent.putExtra("STORETYPE", "2");
	            intent.putExtra("LAUNCHED_FROM_INTERNAL", false);
	            // Zero or absent price selects the free purchase action, which carries no
	            // currency.
	            if (bun.getLong("PRICE") == 0) {
	                intent.setAction("com.draratro.snei.vu.commerce.action.SOLS_PURCHASE_FOR_FREE");
	            } else {
	                intent.setAction("com.draratro.snei.vu.commerce.action.SOLS_PURCHASE");
	                // Currency bytes come from the current store session, which must exist for a
	                // paid purchase.
	                intent.putExtra("CURRENCY", NativeSessionMgr.getInstance().currentSession(
	                        NativeClient.ApiType.STORE).getCurrencyInfo().getBytes());
	            }
	            // Returns under code 6, which onActivityResult handles in its commerce branch.
	            startActivityForResult(intent, REQ_CODE_START_COMMERCE);
            }
            break;
        }
    }
}
