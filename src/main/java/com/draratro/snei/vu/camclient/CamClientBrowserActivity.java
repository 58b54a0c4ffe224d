package com.draratro.snei.vu.camclient;

import android.app.Activity;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsBaseActivity;
import com.draratro.snei.vu.common.SolsCookieManagerWrapper;
import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.tracker.GASessionManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity of displaying web contents as default browser does.
 * And provide the callable custom intents for the contents as follows.
 * - Return to the previous activity. 
 *
 */
public class CamClientBrowserActivity extends SolsBaseActivity {
    /** Intent action, This is input flag of intent. */
    public final static String ACTION_SOLS_SHOW_CAM = "ACTION_SOLS_SHOW_CAM";
    /** Result key. It has temporary user name typed on this screen. */
    public static final String EXTRA_SIGNIN_ID = "EXTRA_SIGNIN_ID";
    // Encoding.
    private static final String UTF_8 = "UTF-8";
    // Post information.
    private static final String PARAM_USERNAME = "_username";
    private static final String PARAM_PASSWORD = "_password";
    // Dialog ID.
    private static final int DIALOG_ID_LOADING = 100;
    private static final int DIALOG_ID_ERROR = 101;
    // Activity member. Native intent support.
    private String mAction = null;
    private String mCategory = null;
    // Activity member. Other.
    private WebView mWebView = null;
    private CamClientProgressReciever mProgressReceiver;
    private CamClientWebChromeClient mWebChromeClient;
    private CamClientWebViewClient mWebViewClient;
    private CamClientCAMURLMapper mUrlMapper;
    private Intent mReturnData = null;
    // Debug menu option.
    private static final int MENU_ID_CLEAR_CACHE = 3;
    private static final int MENU_ID_CLEAR_COOKIE = 4;
    private static final String CLEAR_CACHE_MENU = "Clear cache";
    private static final String CLEAR_COOKIE_MENU = "Clear cookie";
    
    // Activity member. Other.
    private String mEnv = "";
    
    // For test.
    static final String EXTRA_FIELD_LAUNCH_TO_TEST = "EXTRA_FIELD_LAUNCH_TO_TEST";
    static final int TEST_INSTRUCTION_LODA_DUMMY_HTML = 1;
    
    /**
     * Setup internal information for connect CAM.
     * @param aContext Application context.
     */
    private void setEnv(Context aContext) {
        // Resolved once per creation; the URL mapper is built from this value, so this must run
        // before the mapper is constructed.
        String env = SolsConfig.getNpEnv(aContext);
        mEnv = env;
    }

    /** {@inheritDoc} */
    @Override
    final protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        
        // Setup view.
        CamClientBrowserView browserView = new CamClientBrowserView(
                this, getLayoutInflater(), getActionBar());
        browserView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(browserView);
        View rootView = browserView.findViewById(R.id.camclient_root);
        
        // Initialize progress receiver.
        mProgressReceiver = new CamClientProgressReciever(rootView);
        
        // Setup other.
        setEnv(this);
        
        // Create URL mapper.
        mUrlMapper = new CamClientCAMURLMapper(mEnv, getApplicationContext());
        
        // Receive select action.
        String urlToLoad = null;
        // With no intent, urlToLoad stays null and no WebView is set up, but the action bar and
        // the OK result are still prepared below.
        Intent intent = getIntent();
        if (intent != null) {
            // Receive intent of native browsing.
            analyzeIntent(intent);
            
            // Unsupported intent.
            if ( mAction == null ) {
                // The intent was rejected by analyzeIntent because its action is wrong or it does
                // not carry exactly one category. Returning here skips the OK result and the
                // clearing of the temporary sign-in data.
                SolsLog.w("SOLS",
                        getClass().getSimpleName() + ": " + "mAction is null " +
                        intent.toString());
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }

            // translate url.
            if ( mAction.equals(ACTION_SOLS_SHOW_CAM) ) {
                // Execute translation of URL.
                if (!SolsConfig.commercialMode() && intent.hasExtra(EXTRA_FIELD_LAUNCH_TO_TEST)) {
                    // For test.
                    int instruction = intent.getIntExtra(EXTRA_FIELD_LAUNCH_TO_TEST, 0);
                    // This starts as non-null so that a failed test-data read still lets
                    // setupWebView run.
                    urlToLoad = "";
                    try {
                        urlToLoad = 
                                CamClientTestDataGenerator.getTestDataUrl(this, instruction);
                    } catch (IOException e) {
                        SolsLog.e("SOLS", 
                                getClass().getSimpleName() + "Failed to set test data");
                    }
                } else {
                    // mCategory is non-null here, because analyzeIntent keeps the action only when
                    // it also takes exactly one category. A null result from the mapper leaves the
                    // WebView unloaded.
                    urlToLoad = mUrlMapper.getUrl(mCategory);
                }
            }
        }

        // This is null when there is no intent or the mapper gave no URL. In that case mWebView
        // stays null, and the lifecycle and key handlers below check for that.
        if(urlToLoad != null) {
            // load url.
            setupWebView(urlToLoad, browserView);
        }

        ActionBar ab = getActionBar();
        ab.setCustomView(R.layout.camclient_actionbar);
        ab.setDisplayShowCustomEnabled(true);
        // The close icon comes from the custom action bar layout set just above; it must be looked
        // up after setCustomView.
        View closeIcon = ab.getCustomView().findViewById(R.id.cam_actionbar_close_icon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GASessionManager.getInstance().trackEvent(
                        "Option menu selected",
                        "close cam browser");
                finish();
            }
        });

        // Setup result. "EXTRA_SIGNIN_ID" is input information. So input information return to the previous activity.
        mReturnData = new Intent();
        // The temporary ID must be read before it is cleared below. The result is set now so every
        // later finish (close icon, back key, dialogs, JavaScript close) returns OK.
        // passCredentialInfo later overwrites the extra on this same object.
        mReturnData.putExtra(EXTRA_SIGNIN_ID, SolsSettingsMgr.getTemporarySigninId(this));
        setResult(Activity.RESULT_OK, mReturnData);
        
        // This must stay after setupWebView. For CATEGORY_UIDSUPPORT_PUT_INFO,
        // postCredentialInfoAndLoadUrls reads the temporary ID and password synchronously during
        // that call.
        SolsSettingsMgr.clearTempSigninIdAndPassword(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        super.onPause();
        if(mWebView != null) {
            mWebView.onPause();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        if(mWebView != null) {
            mWebView.onResume();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        // Listeners are detached before the WebView is destroyed. mFirstLoadListener may already
        // have been removed by onFinishLoading.
        if(mWebChromeClient != null) {
            mWebChromeClient.unregister(mProgressReceiver);
            mWebChromeClient.unregister(mFirstLoadListener);
            mWebChromeClient = null;
        }
        if(mWebViewClient != null) {
            mWebViewClient.unregister(mProgressReceiver);
            mWebViewClient.unregister(mFirstLoadListener);
            mWebViewClient = null;
        }
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    public boolean onSearchRequested() {
        // Ignore.
        return false;
    }

    @Override
    public Dialog onCreateDialogFragment(
            int aId, Bundle aArgs, SolsDialogFragment targetFragment) {
        Dialog dialog = null;
        switch (aId) {
        // Cancelling the loading dialog finishes the whole activity rather than leaving a hidden
        // WebView.
        case DIALOG_ID_LOADING:
            dialog = new CamClientProgressDialog(this);
            targetFragment.setOnCancelListener(mProgressDlgListener);
            break;
        case DIALOG_ID_ERROR: {
            // Create param.
            CharSequence msg = getText(R.string.sols_strings_error_network_error_txt);
            CharSequence title =
                    getText(R.string.sols_strings_error_network_error_dialog_title_txt);
            // The dialog ID is passed through to onDialogClosed. Closing the error dialog finishes
            // the activity whatever the ID is.
            CamClientErrorDialog.SetupParam p = new CamClientErrorDialog.SetupParam(msg, title, DIALOG_ID_ERROR);
            // Create dialog.
            dialog = new CamClientErrorDialog(this, p, mLoadingErrDialogListener, targetFragment);
            break; }
        default:
            // Other.
            dialog = super.onCreateDialogFragment(aId, aArgs, targetFragment);
            break;
        }
        return dialog;
    }

    private CamClientErrorDialog.OnCloseListener mLoadingErrDialogListener = new CamClientErrorDialog.OnCloseListener() {
        @Override
        public void onDialogClosed(int aDialogId) {
            finish();
        }
    };

    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
        boolean res;
        
        // Back first walks the WebView history. The key reaches the base class only when there is
        // no page to go back to.
        if (aKeyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            res = true;
        } else {
            res = super.onKeyDown(aKeyCode, aEvent);
        }

        return res;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu aMenu) {
        // These items exist only when debugging is enabled.
        if (SolsConfig.debugEnabled()) {
            // In debug mode only. Show options.
            aMenu.add(Menu.NONE, MENU_ID_CLEAR_CACHE, Menu.NONE, CLEAR_CACHE_MENU);
            aMenu.add(Menu.NONE, MENU_ID_CLEAR_COOKIE, Menu.NONE, CLEAR_COOKIE_MENU);
        }
        
        return super.onCreateOptionsMenu(aMenu);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        boolean isConsumed = false;
        
        switch (aItem.getItemId()) {
        case MENU_ID_CLEAR_CACHE: {
            isConsumed = true;
            mWebView.clearCache(false);
            break; }
        case MENU_ID_CLEAR_COOKIE: {
            isConsumed = true;
            SolsCookieManagerWrapper cmwm = new SolsCookieManagerWrapper();
            cmwm.removeAllCookies(this, null);
            break; }
        default:
            isConsumed = super.onOptionsItemSelected(aItem);
            break;
        }
        
        return isConsumed;
    }

    /**
     * Cancel listener for progress dialog.
     */
    private class ProgressDlgCancelListener implements DialogInterface.OnCancelListener {
        /** {@inheritDoc} */
        @Override
        public void onCancel(DialogInterface aDialog) {
            finish();
        }
    }
    // Cancel listener of progress dialog.
    private ProgressDlgCancelListener mProgressDlgListener = new ProgressDlgCancelListener();

    /**
     * Create download listenter which hands downloads to another activity.
     * @return Download listenter instance.
     */
    private DownloadListener createDownloadListenter() {
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onDownloadStart(
                    String aUrl, String aUserAgent, String aContentDisposition, String aMimetype, long aContentLength) {
                Intent intent = null;
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(aUrl), aMimetype);

                PackageManager pm = getPackageManager();
                // The download is dropped silently when no activity resolves it.
                ResolveInfo ri = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (ri != null) {
                    ComponentName cn = getComponentName();
                    // The download is not handed to an intent that resolves to this same activity,
                    // so a download never reopens this browser.
                    if ( !cn.getPackageName().equals(ri.activityInfo.packageName)
                            || !cn.getClassName().equals(ri.activityInfo.name)) {
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // If the resolved activity cannot be started, the download is only
                            // logged.
                            SolsLog.e("SOLS", "Can't handle:" + aUrl);
                        }
                    }
                }
            }
        };
        return listener;
    }

    /** Activity local action. This is used internally for receiving load event. */
    private class FirstLoadListener implements ILoadUrlListener {
        /**
         * This stays null until onError runs. Once set, onFinishLoading keeps the WebView hidden
         * behind the error dialog.
         */
        private Integer mError = null; 

        @Override
        public void onStartLoading() {
            // Hide web view until loading is finished.
            mWebView.setVisibility(View.INVISIBLE);
            // Display progress dialog.
            showDialogIfPossible(DIALOG_ID_LOADING);
        }

        @Override
        public void onProgress(int aProgress, int aMax) {
        }

        @Override
        public void onFinishLoading() {
            // Removal makes only the first load drive the loading dialog; later navigations show
            // none. The removal runs on a separate thread instead of inside this callback.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Remove listener.
                    if (mWebChromeClient != null) {
                        mWebChromeClient.unregister(mFirstLoadListener);
                    }
                    if (mWebViewClient != null) {
                        mWebViewClient.unregister(mFirstLoadListener);
                    }
                }
            });
            t.start();
            // Set visibility.
            if (mError == null ) {
                mWebView.setVisibility(WebView.VISIBLE);
            }
            // Dismiss progress dialog.
            closeDialog(DIALOG_ID_LOADING);
        }

        @Override
        public void onError(int aCode) {
            // This is recorded before the dialogs change, so a finish callback that arrives
            // afterwards leaves the WebView invisible.
            mError = aCode;
            
            // Dismiss progress dialog.
            closeDialog(DIALOG_ID_LOADING);
            
            // Display error dialog. 
            showDialogIfPossible(DIALOG_ID_ERROR);
        }
    };
    /**
     * One instance is registered on both clients, so its callbacks can come from either of them.
     */
    private FirstLoadListener mFirstLoadListener = new FirstLoadListener();
    
    /**
     * Analyze intent for activity starting.
     */
    private void analyzeIntent(Intent aIntent) {
        // The action is kept only for ACTION_SOLS_SHOW_CAM with exactly one category. Zero or
        // several categories, or any other action, reset it to null. mCategory is left null in
        // those cases.
        mAction = aIntent.getAction();
        if (mAction != null) {
            if ( mAction.equals(ACTION_SOLS_SHOW_CAM) ) {
                Set<String> categories = aIntent.getCategories();
                if ( categories != null && 1 == categories.size() ) {
                    Iterator<String> iter = categories.iterator();
                    mCategory = iter.next();
                } else {
                    // No category found.
                    mAction = null;
                }
            } else {
                // This is not Sols command.
                mAction = null;
            }
        }
    }
    
    /**
     * Setup WebView and load URL.
     * @param aUrlToLoad URL which is loaded next.
     * @param aRootView Root view of this activity.
     */
    private void setupWebView(String aUrlToLoad, View aRootView) {
        // WebView and webview related options.
        mWebView = (WebView) aRootView.findViewById(R.id.CAMClient_WebView);
        
        // Tracking PageView
        if(mCategory.equals("CATEGORY_LEGAL_TERMS")) {
            // Browse Legal Terms
            GASessionManager.getInstance().trackPageView("browse/legalterms", this);
        } else if(mCategory.equals("CATEGORY_ACCOUNT_MANAGEMENT_HOME")) {
            // Browse Account management home
            GASessionManager.getInstance().trackPageView("browse/account", this);
        } else if(mCategory.equals("CATEGORY_CREATE_ACCOUNT")
                || mCategory.equals("CATEGORY_CREATE_ACCOUNT_WITHOUT_BILLING")) {
            // Browse create account
            GASessionManager.getInstance().trackPageView("browse/createaccount", this);
        } else if(mCategory.equals("CATEGORY_ENTER_EDIT_BILLING_INFO")) {
            // Enter Edit billing info
            GASessionManager.getInstance().trackPageView("browse/editbillinginfo", this);
        } else if(mCategory.equals("CATEGORY_FORGOT_PASSWORD")) {
            // Browse forgot password
            GASessionManager.getInstance().trackPageView("browse/forgotpassword", this);
        } else if(mCategory.equals("CATEGORY_REDEMPTION_VOUCHER_CODE")) {
            // Enter voucher code
            GASessionManager.getInstance().trackPageView("browse/redemptionvouchercode", this);
        } else if(mCategory.equals("CATEGORY_SELECT_PAYMENT_METHOD")) {
            // Browse Select payment method
            GASessionManager.getInstance().trackPageView("browse/selectpaymentmethod", this);
        } else if(mCategory.equals("CATEGORY_UIDSUPPORT_PUT_INFO")) {
            // Browse put info at uid support.
            GASessionManager.getInstance().trackPageView("browse/uidsupport", this);
        }
            
        
        // Page-view tracking above runs even when the layout has no WebView.
        if (mWebView != null) {
            // Set user-agent.
            setUserAgent();
            
            // Draw scrollbar on view inside.
            mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            
            // Setup web client listener.
            mWebChromeClient = new CamClientWebChromeClient();
            mWebViewClient = new CamClientWebViewClient();
            
            // Both clients get both listeners, so load start, progress, finish and error reach the
            // receivers from either client.
            mWebChromeClient.register(mFirstLoadListener);
            mWebViewClient.register(mFirstLoadListener);
            mWebChromeClient.register(mProgressReceiver);
            mWebViewClient.register(mProgressReceiver);

            // Webviewclient, chromeclient related setup.
            mWebView.setWebViewClient(mWebViewClient);
            mWebView.setWebChromeClient(mWebChromeClient);
            
            // webview setting related setup.
            WebSettings settings = mWebView.getSettings();
            if(settings != null) {
                settings.setJavaScriptEnabled(true);
                // Pages reach JavaScriptBindedObj under the name CamClientActivity. Renaming it
                // breaks every page that calls close or passCredentialInfo.
                mWebView.addJavascriptInterface(new JavaScriptBindedObj(), "CamClientActivity");
                
                // The WebView must not store form input or passwords, because credentials are
                // posted into these pages.
                settings.setSaveFormData(false);
                settings.setSavePassword(false);
                settings.setBuiltInZoomControls(true);
                settings.setDisplayZoomControls(false);
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
                // Every load goes to the network and ignores cached copies.
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                // This fixes the text at 100% regardless of the system font scale.
                settings.setTextZoom(100);
            }

            // Setup other platform listener.
            mWebView.setDownloadListener(createDownloadListenter());
            
            // Execute url transition and credential info transfer.
            if (mCategory != null && shouldPostCredentialInfo(mCategory)) {
                // Categories that need a credential post cannot work without cached account info,
                // so the activity finishes without loading anything.
                if (SolsSettingsMgr.isUserAccountInfoCached(this)) {
                    postCredentialInfoAndLoadUrls(aUrlToLoad);
                } else {
                    finish();
                }
            } else {
                loadUrl(aUrlToLoad);
            }
        }
    }
    
    /**
     * Set up User-Agent for CAM client.
     * The application user agent and the SIM country code are inserted
     * at the end of the first parenthesized part of the default user agent.
     */
    private void setUserAgent() {
        String ua = null;
        WebSettings setting = null;
        if (mWebView != null) {
            setting = mWebView.getSettings();
            if (setting != null) {
                ua = setting.getUserAgentString();
            }
        }
        if (ua != null) {
            // The lazy match takes only the first parenthesized group. For example, "Mozilla/5.0
            // (Linux; Android 4.4; X Build/Y) AppleWebKit/537.36" yields "(Linux; Android 4.4; X
            // Build/Y)".
            Pattern pattern = Pattern.compile("(\\(.+?\\))");
            Matcher matcher = pattern.matcher(ua);
            // Check.
            if (matcher.find()) {
                String simCountry = getSIMCountryCode(); 
                String replaceTarget = matcher.group(1);
                // With no SIM country, the user agent is left exactly as it was, and the
                // application part is not added either.
                if ( replaceTarget != null  && simCountry != null ) {
                    String additionalUA = "; " + SolsConfig.getUserAgent(getApplicationContext()) + "; MCC/" + simCountry; 
                    StringBuffer buf = new StringBuffer(replaceTarget);
                    // The text goes in before the closing parenthesis. In the example it becomes
                    // "(Linux; Android 4.4; X Build/Y; <app UA>; MCC/jp)".
                    buf.insert(buf.length() - 1, additionalUA);
                    StringBuilder sb = new StringBuilder(matcher.replaceFirst(buf.toString()));
                    setting.setUserAgentString(sb.toString());
                }
            }
        }
    }
    
    /**
     * Get SIM country code used as "MCC/" parameter of User-Agent.
     * @return ISO country code of the SIM provider, or null.
     */
    private String getSIMCountryCode() {
        TelephonyManager telephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = null;
        if(telephonyMgr != null) {
            countryCode = telephonyMgr.getSimCountryIso();
        }
        return countryCode;
    }

    /**
     * Load URL.
     * @param aUrl URL which is loaded.
     */
    private void loadUrl(String aUrl) {
        if ( mWebView != null && aUrl != null) {
            mWebView.loadUrl(aUrl);
        }
    }

    /**
     * Post URL.
     * @param aUrl URL which is loaded.
     * @param aParam Paramters.
     */
    private void postUrl(final String aUrl, final byte[] aParam) {
        if ( mWebView != null && aUrl != null) {
            // Remove all cookies, then post.
            SolsCookieManagerWrapper cookieMgr = new SolsCookieManagerWrapper();
            // Cookies are cleared first so the credential post starts without an earlier session.
            // The post runs only in the callback, after removal has completed.
            cookieMgr.removeAllCookies(this, new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    mWebView.postUrl(aUrl, aParam);
                }
            });
        }
    }

    /**
     * Execute URL transition and credential info transfer.
     * @param aUrl
     */
    private void postCredentialInfoAndLoadUrls(String aUrl) {
        String rawSigninID  = SolsSettingsMgr.getSignInID(this);
        String password     = SolsSettingsMgr.getSignInPasswd(this);
        
        // In case of UID support, temporary username and password are used.
        if (mCategory.equals("CATEGORY_UIDSUPPORT_PUT_INFO")) {
            rawSigninID = SolsSettingsMgr.getTemporarySigninId(this);
            password = SolsSettingsMgr.getTemporaryPassword(this);
        }
        
        // If either value is empty, the page is loaded with a plain GET and no credentials are
        // sent.
        if (!TextUtils.isEmpty(rawSigninID) && !TextUtils.isEmpty(password)) {
            try {
                // This is a form-encoded body. For ID "a b@x" and password "p&1", it is
                // "_username=a+b%40x&_password=p%261" in UTF-8 bytes.
                byte[] paramBuf = (PARAM_USERNAME + "=" +
                        URLEncoder.encode(rawSigninID, UTF_8) + "&" + PARAM_PASSWORD + "=" +
                        URLEncoder.encode(password, UTF_8)).getBytes(UTF_8);
                // Execute.
                postUrl(aUrl, paramBuf);
            } catch (UnsupportedEncodingException e) {
                // Java always supports UTF-8, so this fallback to a plain load is not expected in
                // practice.
                SolsLog.e("SOLS",
                            "CAMClient couldn't encode post data.");
                // User.
                loadUrl(aUrl);
            }
        } else {
            SolsLog.w("SOLS",
                        "CAMClient couldn't get credential at post them.");
            // User.
            loadUrl(aUrl);
        }
    }
    
    /**
     * Check type of URL is whether credential info tranfar or not.
     * @param aCategory Type of transition source URL by pararmeter.
     * @return true;This URL is required credential info transfer.
     *         false;This URL is not required.
     */
    private boolean shouldPostCredentialInfo(String aCategory) {
        boolean res = false;
        // Only these five categories get a credential post. Legal terms, account creation and
        // forgot-password load without one.
        if ( aCategory.equals("CATEGORY_ACCOUNT_MANAGEMENT_HOME") ||
                   aCategory.equals("CATEGORY_ENTER_EDIT_BILLING_INFO") ||
                   aCategory.equals("CATEGORY_REDEMPTION_VOUCHER_CODE") ||
                   aCategory.equals("CATEGORY_SELECT_PAYMENT_METHOD") ||
                   aCategory.equals("CATEGORY_UIDSUPPORT_PUT_INFO")) {
            res = true;
        }
        return res;
    }

    /**
     * Class for JS calling of native.
     */
    private class JavaScriptBindedObj {
        /**
         * "Close" button is pushed.
         * This function not called from main thread.
         */
        @JavascriptInterface
        public void close() {
            // Finish activity.
            finish();
        }

        /**
         * Return entered signin ID to calling activity.
         * @param aSigninID
         */
        @JavascriptInterface
        public void passCredentialInfo(String aSigninID) {
            // A null ID is ignored and keeps the ID stored in onCreate. Any other value replaces
            // it in the result returned to the caller.
            if (aSigninID != null) {
                mReturnData.putExtra(EXTRA_SIGNIN_ID, aSigninID);
            }
        }
    }
}
