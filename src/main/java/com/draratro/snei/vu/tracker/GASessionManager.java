/*
 * Sends app analytics (page views, events and custom dimensions) into the Google Tag Manager data
 * layer through one shared manager. initialized() starts an asynchronous container load and sets
 * mInitializing. Until the load callback runs, tracking calls are queued in three FIFO queues. The
 * callback holds the same monitor as the tracking methods. It installs the container holder,
 * pushes defaults and device info, then drains the page-view, event and custom-dimension queues in
 * that order. After that, calls push straight through; with no container and no load in progress,
 * calls are only logged.
 */
package com.draratro.snei.vu.tracker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.debugmodesettings.DebugModeUtils;
import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.velnenor.gagtmhelper.GaGtmExceptionParser;
import com.velnenor.gagtmhelper.GaGtmLog;
import com.velnenor.gagtmhelper.GaGtmUtils;

import java.util.ArrayDeque;
import java.util.NoSuchElementException;

public class GASessionManager {
    public static final String TAG = "GAV4";

    public static final String CONTAINER_ID = "GTM-XXXXXX";

    /**
     * Created lazily by getInstance() on first use and then returned to every caller.
     */
    private static GASessionManager instance = null;

    private Context mContext = null;
    /**
     * True from the moment a container load is requested until its callback runs. While true and
     * no container exists, tracking calls queue instead of being dropped.
     */
    private boolean mInitializing = false;
    /**
     * Read from debug settings on each initialization. In non-commercial builds it forces a sample
     * rate of 100.0 and adds dispatch logs.
     */
    private boolean mIsDebugAlwaysSend = false;

    /**
     * These queues hold hits made while the container loads. They are read and written only under
     * this instance's monitor.
     */
    private ArrayDeque<String> mPageViewQueue = new ArrayDeque<>();
    private ArrayDeque<GaEvent> mEventQueue = new ArrayDeque<>();
    private ArrayDeque<GaCustomDimension> mCustomQueue = new ArrayDeque<>();

    protected GASessionManager() {
    }

    public static GASessionManager getInstance() {
        if (instance == null) {
            instance = new GASessionManager();
        }

        return instance;
    }

    /**
     * Starts the container load once. It returns early while a load is pending or once a holder
     * exists, so repeated calls do nothing. The method is synchronized so two callers cannot both
     * pass these checks and start two loads.
     */
    public synchronized void initialized(Context context) {
        // Synchronized

        if (mInitializing) {
            return;
        }

        if (GaGtmUtils.getContainerHolder() != null) {
            // container is already loaded
            return;
        }

        // init member
        mContext = context.getApplicationContext();
        mIsDebugAlwaysSend = DebugModeUtils.isAlwaysSendReportEnabled(mContext);

        // Returns before mInitializing is set, so later tracking calls take the log-and-drop
        // branch rather than queueing.
        if (!SolsConfig.isGoogleAnalyticsEnabled(mContext)) {
            resetSessionManager();
            return;
        }

        TagManager tagManager = TagManager.getInstance(mContext);

        if (SolsConfig.logEnabled()) {
            // show GA enabled and other logs
            GaGtmLog.enable(true);
            tagManager.setVerboseLoggingEnabled(true);
        } else {
            GaGtmLog.enable(false);
        }

        // read & set GA enabled status (Opt-out)
        GaGtmUtils.readAndSetGaEnabled(mContext);
        // When the user has opted out, it also returns before mInitializing is set, so nothing is
        // queued.
        if (!GaGtmUtils.isSomcGaEnabled(mContext)) {
            // Opt-out
            return;
        }

        // Set before the load is requested so that every call between now and onResult is queued.
        mInitializing = true;

        // The bundled raw resource serves as the fallback container when no other container can be
        // used.
        PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferNonDefault(
                CONTAINER_ID,
                com.draratro.snei.vu.R.raw.gtm_default_container);

        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            public void onResult(ContainerHolder containerHolder) {
                // Synchronized
                // This callback must be awaited like synchronized method in setCustomDimension(),
                //   trackEvent() and trackPageView().
                synchronized (GASessionManager.this) {

                    // Cleared even on failure. After a failed load there is no holder and the flag
                    // is false, so later hits are dropped and a new initialized() call can start
                    // another load.
                    mInitializing = false;

                    SolsLog.d(TAG + ": onResult:");

                    if (!containerHolder.getStatus().isSuccess()) {
                        SolsLog.e(TAG + ": failure loading container");
                        return;
                    }
                    Container container = containerHolder.getContainer();
                    if (container != null) {
                        SolsLog.d(TAG + ": container is default = " + container.isDefault());
                    }

                    // Set container
                    GaGtmUtils.setContainerHolder(containerHolder);

                    GaGtmUtils.pushInitDefaultsToDataLayer(mContext);

                    // Exception Parser
                    GaGtmExceptionParser.enableExceptionParsing(mContext);

                    GaGtmUtils.setContainerDefaults(mContext);

                    // This function calls setCustomDimension()
                    trackAppBasicInfo(mContext);

                    // Pushed after trackAppBasicInfo() sets SAMPLE_RATE, so "100.0" is the later
                    // data-layer value for that key.
                    if (!SolsConfig.commercialMode() && mIsDebugAlwaysSend) {
                        setCustomDimension(GATrackerConstants.CustomDimension.Index.SAMPLE_RATE,
                                "100.0");
                    }

                    try { // Page view
                        // Queued paths already carry the orientation suffix taken when
                        // trackPageView() was called.
                        while (mPageViewQueue.size() > 0) {
                            GaGtmUtils.pushAppView(mContext, mPageViewQueue.remove());
                        }
                    } catch (NoSuchElementException e) {
                        SolsLog.d("Page view data was not in the queue.");
                    }

                    try { // Event
                        while (mEventQueue.size() > 0) {
                            GaEvent ge = mEventQueue.remove();
                            GaGtmUtils.pushEvent(mContext, ge.mCategory, ge.mAction, ge.mLabel, ge.mValue);
                        }
                    } catch (NoSuchElementException e) {
                        SolsLog.d("event data was not in the queue.");
                    }

                    try { // Custom dimension
                        // Each queued dimension is pushed as a one-entry map under the key stored
                        // at queue time.
                        while (mCustomQueue.size() > 0) {
                            GaCustomDimension gc = mCustomQueue.remove();
                            GaGtmUtils.pushToDataLayer(mContext, DataLayer.mapOf(gc.mKey, gc.mValue));
                        }
                    } catch (NoSuchElementException e) {
                        SolsLog.d("custom dimension data was not in the queue.");
                    }
                }
            }
        });
    }

    public void resetSessionManager() {
    }

    /**
     * Pushes the device model, build ID, install location, sample rate, device variant and session
     * type as custom dimensions. It runs with the container already set, so each push goes
     * straight to the data layer.
     */
    private void trackAppBasicInfo(Context context) {
        // setup custom dimension
        setCustomDimension(GATrackerConstants.CustomDimension.Index.MODEL, android.os.Build.MODEL);
        SolsLog.d(TAG + ": Build Model " + android.os.Build.MODEL);
        setCustomDimension(GATrackerConstants.CustomDimension.Index.BUILD, android.os.Build.ID);
        SolsLog.d(TAG + ": Build ID " + android.os.Build.ID);
        if (!isInstalledInternalStorage(context)) {
            setCustomDimension(GATrackerConstants.CustomDimension.Index.INSTALL_LOCATION,
                    GATrackerConstants.CustomDimension.SDCARD);
            SolsLog.d(TAG + ": Install Location external");
        } else {
            setCustomDimension(GATrackerConstants.CustomDimension.Index.INSTALL_LOCATION,
                    GATrackerConstants.CustomDimension.PHONE_MEMORY);
            SolsLog.d(TAG + ": Install Location internal");
        }
        // This may be an empty string, such as during auto tests or when the resource is missing.
        // The empty value is still pushed.
        String sampleRate = GATrackerConstants.getSampleRate(context);
        setCustomDimension(GATrackerConstants.CustomDimension.Index.SAMPLE_RATE, sampleRate);
        SolsLog.d(TAG + ": Sample Frequency " + sampleRate);

        // Defaults to red and switches to brown only when the config reports this is not a red
        // phone.
        String deviceVariant = GATrackerConstants.CustomDimension.DEVICE_VARIANT_RED;
        if (!SolsConfig.isRedPhone(context)) {
            deviceVariant = GATrackerConstants.CustomDimension.DEVICE_VARIANT_BROWN;
        }
        setCustomDimension(GATrackerConstants.CustomDimension.Index.DEVICE_VARIANT, deviceVariant);
        SolsLog.d(TAG + ": Device variant " + deviceVariant);

        NativeSession session = NativeSessionMgr
                .getInstance()
                .currentSession(NativeClient.ApiType.STORE);
        // Session types outside USER, GUEST and AUTO_GUEST push no REPEAT_USERS dimension.
        NativeSession.SessionType sessionType = session.getSessionType();
        switch (sessionType) {
            case USER:
                setCustomDimension(GATrackerConstants.CustomDimension.Index.REPEAT_USERS,
                        GATrackerConstants.CustomDimension.SIGNED);
                break;
            case GUEST:
                setCustomDimension(GATrackerConstants.CustomDimension.Index.REPEAT_USERS,
                        GATrackerConstants.CustomDimension.GUEST);
                break;
            case AUTO_GUEST:
                setCustomDimension(GATrackerConstants.CustomDimension.Index.REPEAT_USERS,
                        GATrackerConstants.CustomDimension.AUTO_GUEST);
                break;
            default:
                break;
        }
    }

    /**
     * The orientation suffix is computed at call time, so a queued page view records the
     * orientation it had when it was tracked. For example, "browse/home" in landscape becomes
     * "browse/home_landscape".
     */
    public synchronized void trackPageView(String pagename, Context context) {

        Container container = getContainer();

        if (container != null) {
            String pagePath = addOrientationParam(pagename, context);

            // Pushes with the caller's context, whereas events and dimensions use the stored
            // application context.
            GaGtmUtils.pushAppView(context, pagePath);

            if (!SolsConfig.commercialMode() && mIsDebugAlwaysSend) {
                SolsLog.d("GA: always send - dispatch report for page view");
            }

            SolsLog.d(TAG + ": tracking page with label " + pagePath);
        } else if (mInitializing) {
            try {
                String pagePath = addOrientationParam(pagename, context);
                mPageViewQueue.add(pagePath);
            } catch (NullPointerException e) {
                SolsLog.d("The specified element is null.");
            }
        } else {
            SolsLog.d("GA: tracking custom variable is disabled");
        }
    }

    /**
     * Delegates with a null label and a value of 0.
     */
    public void trackEvent(String eventCategory, String eventAction) {
        trackEvent(eventCategory, eventAction, null, 0);
    }

    public void trackEvent(String eventCategory, String eventAction, String eventLabel) {
        trackEvent(eventCategory, eventAction, eventLabel, 0);
    }

    /**
     * Uses the same three-way branch as trackPageView(): push, queue or drop. It pushes with
     * mContext, which initialized() sets.
     */
    public synchronized void trackEvent(String eventCategory, String eventAction,
            String eventLabel, long eventValue) {

        Container container = getContainer();

        if (container != null) {
            GaGtmUtils.pushEvent(mContext, eventCategory, eventAction, eventLabel, eventValue);

            if (!SolsConfig.commercialMode() && mIsDebugAlwaysSend) {
                SolsLog.d("GA: always send - dispatch report for event");
            }

            SolsLog.d(TAG + ":(" + eventCategory + "," + eventAction + "," + eventLabel + ":"
                    + eventValue + ")");
        } else if (mInitializing) {
            try {
                mEventQueue.add(new GaEvent(eventCategory, eventAction, eventLabel, eventValue));
            } catch (NullPointerException e) {
                SolsLog.d("The specified element is null.");
            }
        } else {
            SolsLog.d("GA: tracking custom variable is disabled");
        }
    }

    /**
     * index.key() supplies the data-layer key. For example, MODEL pushes under "vu-model".
     */
    public synchronized void setCustomDimension(GATrackerConstants.CustomDimension.Index index,
            String value) {

        Container container = getContainer();

        if (container != null) {
            GaGtmUtils.pushToDataLayer(mContext, DataLayer.mapOf(index.key(), value));
            SolsLog.d(TAG + ": setCustomDimension (value = " + value + ")");
        } else if (mInitializing) {
            try {
                mCustomQueue.add(new GaCustomDimension(index.key(), value));
            } catch (NullPointerException e) {
                SolsLog.d("The specified element is null.");
            }
        } else {
            SolsLog.d("GA: tracking custom dimension is disabled");
        }
    }

    private boolean isInstalledInternalStorage(Context context) {
        // FLAG_EXTERNAL_STORAGE is a single bit, so the mask equals the flag only when the app is
        // installed externally. Otherwise this returns true.
        return ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE)
                != ApplicationInfo.FLAG_EXTERNAL_STORAGE);
    }

    /**
     * A null context leaves the name without a suffix. Every orientation other than landscape,
     * including undefined, gets the portrait suffix.
     */
    private String addOrientationParam(String pageName, Context context) {
        String orientationName = pageName;
        if (context != null) {
            if (context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                orientationName += GATrackerConstants.PageView.ORIENTATION_LANDSCAPE;
            } else {
                orientationName += GATrackerConstants.PageView.ORIENTATION_PORTRAIT;
            }
        }
        return orientationName;
    }

    /**
     * Returns null when no holder is set or the holder has no container. The tracking methods use
     * that null to decide between queueing and dropping.
     */
    private Container getContainer() {
        Container container = null;
        ContainerHolder containerHolder = GaGtmUtils.getContainerHolder();
        if (containerHolder != null) {
            container = containerHolder.getContainer();
        }
        return container;
    }

    // Class for putting data to data layer
    private static class GaEvent {
        /**
         * Holds an event's arguments until the container is ready and onResult pushes them.
         */
        public String mCategory;
        public String mAction;
        public String mLabel;
        public long mValue;

        public GaEvent(String category, String action, String label, long value) {
            mCategory = category;
            mAction = action;
            mLabel = label;
            mValue = value;
        }
    }

    // Class for putting data to data layer
    private static class GaCustomDimension {
        /**
         * Holds the data-layer key string, already resolved from the Index, together with its
         * value.
         */
        public String mKey;
        public String mValue;

        public GaCustomDimension(String key, String value) {
            mKey = key;
            mValue = value;
        }
    }

}
