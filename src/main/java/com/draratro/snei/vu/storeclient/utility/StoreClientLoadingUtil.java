package com.draratro.snei.vu.storeclient.utility;

import android.os.Handler;

import com.draratro.snei.vu.storeclient.application.StoreClientApplication;

/**
 * Shows a loading icon only if loading lasts longer than mDelayTime, and once shown keeps it for
 * at least LOADING_FORCE_DISPLAY_TIME ms. States move Initialize → RequestDisplay → ForceDisplay →
 * Display → Initialize. State is not synchronized, so calls and both runnables are expected on the
 * handler's thread.
 */
public class StoreClientLoadingUtil {
    /**
     * Loading listener.
     */
    public interface LoadingListener {
        /**
         * Loading icon start
         *
         * @param id
         */
        void onLoadingIconStart(int id);

        /**
         * Loading icon stop
         *
         * @param id
         */
        void onLoadingIconStop(int id);
    }

    /**
     * State list
     */
    enum InternalState {
        /**
         * Initialize
         */
        Initialize,

        /**
         * Request display
         */
        RequestDisplay,

        /**
         * Force display
         */
        ForceDisplay,

        /**
         * Display
         */
        Display
    }

    // ---- member val.
    private int mDelayTime = LOADING_START_DELAY_TIME;
    private int mId = -1;
    private boolean mUserStop = false;
    private LoadingListener mListener = null;

    /**
     * Handler() binds to the Looper of the constructing thread, so the instance must be created on
     * a thread with a Looper; both runnables run there.
     */
    private final Handler mHandler = new Handler();
    private InternalState mState = InternalState.Initialize;

    private static final int LOADING_START_DELAY_TIME = 500;
    private static final int LOADING_FORCE_DISPLAY_TIME = 200;

    // ---- static methods
    /**
     * Creates an instance through the application's factory.
     *
     * @param app
     * @param listener
     * @return the new instance
     */
    public static StoreClientLoadingUtil newInstance(final StoreClientApplication app,
            final StoreClientLoadingUtil.LoadingListener listener) {
        // The listener is only set here; an instance made any other way has none when the icon
        // starts or stops.
        StoreClientLoadingUtil instance = app.getFactory().create(StoreClientLoadingUtil.class);
        instance.setListener(listener);
        return instance;
    }

    /**
     * Set delay time.
     *
     * @param delayMsec
     */
    public void setDelayTime(final int delayMsec) {
        mDelayTime = delayMsec;
    }

    /**
     * Start loading icon.
     *
     * @param id
     */
    public void start(final int id) {
        StoreClientLogger.d(this, "start() state=" + mState);
        // Calls in RequestDisplay or Display are ignored, including the new id.
        if (mState == InternalState.Initialize) {
            // start to display loading icon
            mUserStop = false;
            mId = id;
            mState = InternalState.RequestDisplay;
            // A delay of 0 or less shows the icon synchronously inside this call.
            if (mDelayTime > 0) {
                mHandler.postDelayed(mStartLoadingIcon, mDelayTime);
            } else {
                mStartLoadingIcon.run();
            }
        } else if (mState == InternalState.ForceDisplay) {
            // already started to display loading icon.
            // unregister icon hiding
            mUserStop = false;
        }
    }

    /**
     * Stop loading icon. It does not stop the icon if it is forcibly displays.
     */
    public void stop() {
        StoreClientLogger.d(this, "stop() state=" + mState);
        // During the minimum display time the stop is only recorded; mStopLoadingIcon hides the
        // icon when that time ends.
        if (mState == InternalState.ForceDisplay) {
            // ignore force display
            mUserStop = true;
        } else {
            // request to stop loading icon
            if (mState == InternalState.Display) {
                // icon is being displayed. it needs to hide icon.
                mListener.onLoadingIconStop(mId);
            }
            // cancel the pending icon start
            mHandler.removeCallbacks(mStartLoadingIcon);
            mState = InternalState.Initialize;
        }
    }

    /**
     * Stop loading icon. Force to stop it though it keeps displaying.
     */
    public void stopForcibly() {
        // Unlike stop(), this ignores the minimum display time and drops both pending runnables.
        StoreClientLogger.d(this, "stopForcibly() state=" + mState);
        if (mState == InternalState.ForceDisplay || mState == InternalState.Display) {
            mListener.onLoadingIconStop(mId);
        }
        mHandler.removeCallbacks(mStopLoadingIcon);
        mHandler.removeCallbacks(mStartLoadingIcon);
        mState = InternalState.Initialize;
    }

    /**
     * Get now status
     *
     * @return True if loading utility is working.
     */
    public boolean isActive() {
        return (mState == InternalState.Initialize) ? false : true;
    }

    private void setListener(final StoreClientLoadingUtil.LoadingListener listener) {
        mListener = listener;
    }

    /**
     * Runnable for starting loading icon.
     */
    private final Runnable mStartLoadingIcon = new Runnable() {
        @Override
        public void run() {
            // A stop() before the delay ran already reset the state to Initialize, so a late run
            // does nothing.
            if (mState == InternalState.RequestDisplay) {
                mListener.onLoadingIconStart(mId);
                mHandler.postDelayed(mStopLoadingIcon, LOADING_FORCE_DISPLAY_TIME);
                mState = InternalState.ForceDisplay;
            }
        }
    };

    /**
     * Runnable for stopping loading icon.
     */
    private final Runnable mStopLoadingIcon = new Runnable() {
        @Override
        public void run() {
            // Hides now if stop() was called during the minimum display time; otherwise the icon
            // stays until the next stop.
            if (mState == InternalState.ForceDisplay) {
                if (mUserStop == true) {
                    mListener.onLoadingIconStop(mId);
                    mUserStop = false;
                    mState = InternalState.Initialize;
                } else {
                    mState = InternalState.Display;
                }
            }
        }
    };
}
