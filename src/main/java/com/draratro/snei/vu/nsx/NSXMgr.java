package com.draratro.snei.vu.nsx;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.snei.vu.common.SolsLog;

import java.util.ArrayList;

/**
 * Controller for applications using NSX component.
 *
 */
public class NSXMgr {

    /** Defined for {@link #getServiceValidity(int)} method. */
    public static final int STORE_TYPE_GAME = 1;
    /** Defined for {@link #getServiceValidity(int)} method. */
    public static final int STORE_TYPE_VIDEO = 2;
    /** Defined for {@link #getServiceValidity(int)} method. */
    public static final int STORE_TYPE_COMIC = 3;

    /** Defined for {@link #getServiceValidity(int)} method. */
    public static final int NSX_FLAG_NOT_EXIST = 0;
    /** Defined for {@link #getServiceValidity(int)} method. */
    public static final int NSX_FLAG_VALID = 1;
    /** Defined for {@link #getServiceValidity(int)} method. */
    public static final int NSX_FLAG_INVALID = 2;
    /**
     * Upper bound on the synchronous wait: 90 * 1000 = 90000 ms, that is 90 seconds.
     */
    private static final long WAIT_TIME = 90 * 1000L;
    private final Listener mSyncListener = new Listener();
    /**
     * Created lazily by the first getNSXManifest or syncGetNSXManifest call. Until then every
     * query below returns its fallback value.
     */
    private NSXManifestController mManifestController;
    private Context mContext;

    /**
     * @param context a context of Activity
     */
    public NSXMgr(Context context) {
        mContext = context;
    }

    /**
     * Get NSX manifest data from server (asynchronous).
     *
     * @param callback {@link OnCompletionListener} to be notified.
     */
    public void getNSXManifest(
            String type,
            String id,
            String country,
            int lmtAge,
            String lang,
            OnCompletionListener callback) {

        if (mManifestController == null) {
            mManifestController = new NSXManifestController(mContext);
        }
        mManifestController.getNSXManifest(type, id, country, lmtAge, lang, callback);
    }

    /**
     * Return if NSX exists and its validity.
     *
     * @param service store type
     * @return One of {@link #NSX_FLAG_NOT_EXIST}, {@link #NSX_FLAG_VALID} or {@link #NSX_FLAG_INVALID}.
     */
    public int getServiceValidity(int service) {

        // If no request has been made yet, the result is NSX_FLAG_NOT_EXIST.
        return mManifestController == null ? NSX_FLAG_NOT_EXIST : mManifestController.getServiceValidity(service);
    }

    /**
     * Judge NSX ratings or not.
     *
     * @param service store type
     */
    public int getRatingSupport(int service) {
        // 0 until a manifest request has been made.
        return mManifestController == null ? 0 : mManifestController.getRatingSupport(service);
    }

    /**
     * Gets ad banners which represent the current inside contents of <var>xmb.nsx</var>, <var>store.nsx</var>.
     * <em>(Calls {@link #getAdBanners(boolean)})</em>
     *
     * @return View which contains banners.
     * @see #updateAdBanners()
     */
    public ViewGroup getAdBanners() {
        return getAdBanners(true);
    }

    /**
     * Gets ad banners which represents the current inside contents of <var>xmb.nsx</var>, <var>store.nsx</var>.
     *
     * @param doDlBannerImg If true updates banner images.
     * @return View which contains banners.
     * @see #updateAdBanners()
     */
    public ViewGroup getAdBanners(boolean doDlBannerImg) {
        return mManifestController == null ? null : mManifestController.getAdBanners(doDlBannerImg);
    }

    /**
     * Gets ad banners which represents the current inside contents of <var>xmb.nsx</var>, <var>store.nsx</var>.
     *
     * @return View which contains banners.
     * @see #getAdBanners()
     */
    public ViewGroup getAdBannersView() {
        return mManifestController == null ? null : mManifestController.getAdBannersView();
    }

    /**
     * Updates ad banners layout by calling {@link #getAdBanners(boolean)} again.
     *
     * @param doUpdateBannerImg If true will update/download banner images.
     * @return View which contains banners.
     */
    public ViewGroup updateAdBannersLayout(boolean doUpdateBannerImg) {
        return getAdBanners(doUpdateBannerImg);
    }

    /**
     * Updates ad banners. Before calling this, {@link #getAdBanners(boolean)} should have been called.
     */
    public void updateAdBanners() {
        if (mManifestController != null) {
            mManifestController.updateAdBanners();
        }
    }

    /**
     * Get store id from core.
     *
     * @return store id (-1 if not available)
     */
    public final int getStoreId() {
        return mManifestController == null ? -1 : mManifestController.getStoreId();
    }

    /**
     * Get target for ad-banners.
     *
     * @param resId ad-banner ID.
     * @return target.
     */
    public final String getTargetById(int resId) {
        return mManifestController == null ? null : mManifestController.getTargetById(resId);
    }

    /**
     * Get target-type for ad-banners tag.
     *
     * @param resId ad-banner ID.
     * @return target type.
     */
    public final String getTargetTypeById(int resId) {
        return mManifestController == null ? null : mManifestController.getTargetTypeById(resId);
    }

    /**
     * Call this when the host activity is going back to the foreground.
     */
    public void changeToForeground() {
        if (mManifestController != null) {
            mManifestController.changeToForeground();
        }
    }

    /**
     * Call this when the host activity is going to the background.
     */
    public void changeToBackground() {
        if (mManifestController != null) {
            mManifestController.changeToBackground();
        }
    }

    /**
     * Set onClickListener for Ad Banners.
     *
     * @param l listener is set when banners are clicked
     */
    public void setOnClickListner(View.OnClickListener l) {
        if (mManifestController != null) {
            mManifestController.setOnClickListener(l);
        }
    }

    public ArrayList<String> getTopCategories() {
        // Before any request, a new empty list is returned on each call.
        return mManifestController == null ? new ArrayList<String>(0) : mManifestController.getTopCategories();
    }

    public ArrayList<String> getExcludeCategories() {
        return mManifestController == null ? new ArrayList<String>(0) : mManifestController.getExcludeCategories();
    }

    /**
     * Get NSX manifest data from server (synchronous).
     *
     * @return HTTP status code
     */
    public int syncGetNSXManifest(
            final String type,
            final String id,
            final String country,
            final int lmtAge,
            final String lang) {
        if (mManifestController == null) {
            mManifestController = new NSXManifestController(mContext);
        }

        // Create a new thread in order to call getNSXManifest() not in main UI thread
        // and to be able to wait until http request is finished.
        HandlerThread thread = new HandlerThread("Syn Get Manifest Handler Thread");
        thread.start();

        // getLooper waits until the thread's looper is ready and returns null only if the thread
        // is no longer alive. 420 is then returned without starting a request.
        Looper looper = thread.getLooper();
        if (looper == null) {
            SolsLog.w("SOLS", this.getClass().getSimpleName() + ": Can't get Looper");
            thread.quit();
            return 420;
        }
        // The request is started from this handler so it runs on the new thread, leaving the
        // calling thread free to wait.
        Handler handler = new Handler(looper) {

            @Override
            public void handleMessage(Message msg) {
                mManifestController.getNSXManifest(type, id, country, lmtAge, lang, mSyncListener);
            }
        };
        // Forget the status of a previous request before starting a new one.
        mSyncListener.mHttpStatus = 0;
        handler.sendEmptyMessage(0);

        // The status is read while holding the lock. onCompletion must take the same lock to
        // notify, so a completion arriving between the check and wait() still wakes this thread.
        synchronized (mSyncListener) {
            try {
                int status = mSyncListener.getHttpStatus();
                if (status == 0) {
                    // On timeout the status is still 0, and 0 is returned.
                    mSyncListener.wait(WAIT_TIME);
                }
            } catch (InterruptedException e) {
                SolsLog.w("SOLS", this.getClass().getSimpleName() + ":" + e.getMessage());
                // An interrupt ends the wait early and returns 420.
                return 420;
            } finally {
                // The helper thread's looper is stopped on every path out of the wait, including
                // timeout.
                thread.quit();
            }
        }

        return mSyncListener.getHttpStatus();
    }

    /**
     * For getting status data.
     */
    private class Listener implements OnCompletionListener {

        @Override
        public void onCompletion(String id, int httpStatus) {
            // The status is stored before notifying, so the woken waiter reads the final value.
            // The id argument is not used.
            mHttpStatus = httpStatus;
            synchronized (mSyncListener) {
                mSyncListener.notifyAll();
            }
        }

        /**
         * Get http status.
         *
         * @return http status
         */
        public int getHttpStatus() {
            return mHttpStatus;
        }

        /**
         * 0 means no result yet; syncGetNSXManifest resets it before each request.
         */
        private int mHttpStatus = 0;
    }
}
