package com.draratro.snei.vu.storeclient.application;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.FlowControlInfoTLV;
import com.draratro.snei.vu.common.SolsCategoryIdCreator;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.debugmodesettings.DebugModeUtils;
import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.nsx.NSXMgr;
import com.draratro.snei.vu.nsx.OnCompletionListener;
import com.draratro.snei.vu.storeclient.utility.StoreClientLogger;

import java.util.Locale;

/**
 * Checks the validity of StoreClient service by using asynchronous API of NSX.
 */
public class StoreClientValidityChecker {
    private NSXMgr mNsxManagerForGlobal = null;
    private NSXMgr mNsxManagerForStoreConfig = null;

    private static final String TYPE_CATEGORY = "c";

    private IListener.Result mResult = null;

    /**
     * Start to check with currently NativeSession.
     *
     * @param application
     *            Application instance.
     * @param listener
     *            Listener to get result.
     */
    public void check(StoreClientApplication application, IListener listener) {
        // Needs a current STORE session with account info; neither is null-checked. The age is
        // narrowed from long to int.
        NativeSessionMgr nativeSessionMgr = NativeSessionMgr.getInstance();
        NativeSession nativeSession = nativeSessionMgr
                .currentSession(NativeClient.ApiType.STORE);
        AccountInfoTLV account = nativeSession.getAccountInfo();

        checkServiceValidity(application, listener, account.getCountryCode(),
                account.getLanguageCode().toUpperCase(Locale.US),
                (int) account.getAge());
    }

    /**
     * Start to check with specified parameter.
     *
     * @param app
     *            Application instance.
     * @param listener
     *            Listener to get result.
     * @param country
     *            Country code to get NSX.
     * @param language
     *            Language code to get NSX.
     * @param age
     *            Age which may be required for NSXManifest.
     */
    public void check(StoreClientApplication app, IListener listener,
            String country, String language, int age) {
        // Language is upper-cased with Locale.US so the result does not depend on the device
        // locale, e.g. the Turkish dotted i.
        checkServiceValidity(app, listener, country,
                language.toUpperCase(Locale.US), age);
    }

    // Sends NSX API request to judge StoreClient Service is enabled or not in
    // the current area.
    private void checkServiceValidity(StoreClientApplication app,
            IListener listener, String country, String language, int age) {
        // Clears the managers and any stored result left by a previous check before starting.
        release();

        // The country is upper-cased only for the category id; the manifest request gets it as
        // passed.
        String categoryId = SolsCategoryIdCreator.getGlobalSettingsCategoryId(
                app, country.toUpperCase(Locale.US));

        InternalListener onCompletionListener = new InternalListener(app,
                listener) {
            @Override
            public NSXMgr getNsxMgr() {
                return mNsxManagerForGlobal;
            }

            @Override
            public void doOnCompletion(String id, int status) {
                // Validity 0 gives NOT_EXIST, 1 gives SUPPORTED, any other value NOTSUPPORTED.
                // Rating support is on only when the value is 1.
                int validity = mNsxManagerForGlobal.getServiceValidity(2);
                int ratingSupport = mNsxManagerForGlobal.getRatingSupport(2);
                app.setRatingSupportFlag(ratingSupport == 1);
                IListener.Result result = IListener.Result.NOTSUPPORTED;
                if (validity == 0) {
                    result = IListener.Result.NOT_EXIST;
                } else if (validity == 1) {
                    result = IListener.Result.SUPPORTED;
                }
                // Nulling this manager before notifying marks the global request as done, which
                // notifyCheckedValidity relies on.
                mNsxManagerForGlobal = null;

                notifyCheckedValidity(result, listener);
            }
        };

        mNsxManagerForGlobal = new NSXMgr(app);
        mNsxManagerForGlobal.getNSXManifest(TYPE_CATEGORY, categoryId,
                country, age, language, onCompletionListener);

        // Both manifests are requested in parallel, so either may complete first.
        checkPresentationSettings(app, null, country, age, language, listener);
    }

    private void checkPresentationSettings(final StoreClientApplication app,
            final IListener.Result result, final String country, final int age,
            final String language, final IListener listener) {

        final String categoryId = SolsCategoryIdCreator
                .getStoreConfigCategoryId(app, country.toUpperCase(Locale.US));

        InternalListener onCompletionListener = new InternalListener(app,
                listener) {
            @Override
            public NSXMgr getNsxMgr() {
                return mNsxManagerForStoreConfig;
            }

            @Override
            public void doOnCompletion(String id, int status) {
                app.setTopCategories(mNsxManagerForStoreConfig
                        .getTopCategories());

                app.setExcludeCategories(mNsxManagerForStoreConfig
                        .getExcludeCategories());
                // Marks the store-config request as done before notifying.
                mNsxManagerForStoreConfig = null;

                // Passes the stored global result. If this request finishes first, mResult is
                // still null and is simply kept, and the global completion reports instead. Either
                // way the listener receives the global result once.
                notifyCheckedValidity(mResult, listener);
            }
        };

        mNsxManagerForStoreConfig = new NSXMgr(app);
        mNsxManagerForStoreConfig.getNSXManifest(TYPE_CATEGORY, categoryId,
                country, age, language, onCompletionListener);
    }

    /**
     * Discards the pending NSX manifest requests and the stored result.
     */
    public void release() {
        mNsxManagerForGlobal = null;
        mNsxManagerForStoreConfig = null;
        mResult = null;
    }

    /**
     * Gets which VideoRecommendationEnable flag is valid or not.
     *
     * @return true:VideoRecommendationEnable flag is valid.
     */
    public static boolean isRecommendationValid() {
        FlowControlInfoTLV flowControl = getFlowControl();
        if (flowControl != null) {
            Long flag = flowControl.getRegionCustomizeFlag();
            // Bit 12 (4096) enables recommendation and bit 9 (512) enables search, so a flag of
            // 4608 enables both. With no flow control the answer is false.
            return ((flag & FLAG_VIDEO_RECOMMENDATION_ENABLE) != 0L);
        }
        return false;
    }

    /**
     * Gets which search function is enabled or not.
     *
     * @return true:Can Search.
     */
    public static boolean canSearch() {
        FlowControlInfoTLV flowControl = getFlowControl();

        if (flowControl != null) {
            Long flag = flowControl.getRegionCustomizeFlag();

            if ((flag & FLAG_VIDEO_SEARCH_ENABLE) != 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Notifies if whether StoreClient Service is enabled or not in the current
     * area.
     */
    private void notifyCheckedValidity(IListener.Result result, IListener listener) {
        // Only the later of the two completions reports; the earlier one stores its result in
        // mResult.
        if (mNsxManagerForGlobal == null && mNsxManagerForStoreConfig == null) {
            listener.onCheckedValidity(result);
        } else {
            mResult = result;
        }
    }

    /**
     * Requires a current STORE session, which is not null-checked.
     */
    private static FlowControlInfoTLV getFlowControl() {
        NativeSessionMgr nativeSessionMgr = NativeSessionMgr.getInstance();
        NativeSession nativeSession = nativeSessionMgr
                .currentSession(NativeClient.ApiType.STORE);
        return nativeSession.getFlowControl();
    }

    // private used
    private static final int FLAG_VIDEO_SEARCH_ENABLE = 1 << 9;
    private static final int FLAG_VIDEO_RECOMMENDATION_ENABLE = 1 << 12;

    /**
     * Interface definition for StoreClient validity checking.
     */
    public interface IListener {
        /**
         * Result for each checking.
         */
        public enum Result {
            /**
             * StoreClientService has been supported.
             */
            SUPPORTED,
            /**
             * StoreClientService has not been supported.
             */
            NOTSUPPORTED,
            /**
             * The manifest does not exist.
             */
            NOT_EXIST,
            /**
             * Network connection with NSX server has been failed.
             */
            NETWORK_ERROR
        }

        /**
         * Called when the validity checking was completed.
         *
         * @param result
         *            Result of StoreClient service validity checking.
         */
        public void onCheckedValidity(Result result);
    }

    private abstract class InternalListener implements OnCompletionListener {
        final StoreClientApplication mApp;
        final IListener mListener;

        public InternalListener(StoreClientApplication app, IListener listener) {
            mApp = app;
            mListener = listener;
        }

        @Override
        public void onCompletion(String id, int httpStatus) {
            // A null manager means release() ran or this request already completed, so the
            // callback is ignored.
            if (getNsxMgr() == null) {
                StoreClientLogger.d(StoreClientValidityChecker.this,
                        "mNsxManager=null. This activity is already finished.");
                return;
            }

            if (SolsConfig.commercialMode()
                    || DebugModeUtils.getNavOnlyNp(mApp)) {
                // In commercial or nav-only mode, any status other than 200 or 404 aborts the
                // check. release() nulls both managers, so the other request's callback is ignored
                // and NETWORK_ERROR is reported once. A 404 goes on to doOnCompletion. In other
                // modes every status reaches doOnCompletion.
                if (!(httpStatus == 200 || httpStatus == 404)) {
                    release();
                    mListener.onCheckedValidity(IListener.Result.NETWORK_ERROR);
                    return;
                }
            }

            doOnCompletion(id, httpStatus);
        }

        public abstract NSXMgr getNsxMgr();

        public abstract void doOnCompletion(String id, int httpStatus);
    }
}
