package com.draratro.snei.vu.nsx;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.config.SolsConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The Class of NSXManifestController.
 *
 * <p>This class provides the interface with NSX manifest.
 */
public class NSXManifestController implements NSXManifestDataModel.ImageUpdateNotifier {
    // The layout of Ad banners
    private ViewGroup mAdBanners;
    /**
     * Used for inflating layouts, reading resources and resolving spc ids from banner resource
     * ids.
     */
    private Context mContext;
    private NSXManifestDataModel mModel;
    // Represent if the app is in background or foreground
    private boolean mIsForeground = true;
    /**
     * Created lazily by startAutoflipTimer and discarded on stop, because a cancelled Timer cannot
     * schedule again.
     */
    private Timer mTimer;
    // The thread safe list saving the information of autoflip 
    private List<AutoflipTimerTask> mTaskList = Collections.synchronizedList(new ArrayList<AutoflipTimerTask>());
    /**
     * Created lazily on the main looper. getNSXManifest resets it to null.
     */
    private Handler mRedrawHandler;

    /**
     * Instantiates a new NSX manifest controller.
     *
     * @param context the context
     */
    public NSXManifestController(Context context) {
        mContext = context;
        mModel = new NSXManifestDataModel(this);
    }

    /**
     * Change to the background mode.
     */
    public void changeToBackground() {
        // Cleared first so that any AutoflipTimerTask already running skips its redraw.
        mIsForeground = false;
        stopAutoflipTimer();
        releaseImageDrawable();
        // Detached so that model updates in the background no longer reach views whose drawables
        // were just released.
        mModel.setImageUpdateNotifier(null);
        mModel.changeToBackground();
    }

    /**
     * Release the drawable of image views in the ad banners.
     */
    private void releaseImageDrawable() {
        int ltId = mModel.getLtId();
        // -1 means no layout id is known, so the default layout is showing and there is nothing to
        // release.
        if (ltId == -1) {
            return;
        }
        if (null != mAdBanners) {
            mAdBanners.setVisibility(View.INVISIBLE);
            ArrayList<Integer> outerBannerIdList =
                    NSXManifestMapper.findBannerResIdByLtid(ltId);
            // outerBannerIdList will be null if its layout is default
            if (null != outerBannerIdList) {
                for (Integer outerBannerId : outerBannerIdList) {
                    ViewGroup outerView =
                            (ViewGroup) mAdBanners.findViewById(outerBannerId);
                    if (null != outerView) {
                        ImageView buttonView =
                                (ImageView) outerView
                                        .findViewById(R.id.cv_xperia_top_banner_inner_id);
                        if (null != buttonView) {
                            Drawable drawable = buttonView.getDrawable();
                            if (null != drawable) {
                                // Detaches the drawable from the view before the view drops it, so
                                // the drawable keeps no reference back to the view.
                                drawable.setCallback(null);
                            }
                            buttonView.setImageBitmap(null);
                            buttonView.setBackground(null);
                            buttonView.setTag(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Change to the foreground mode.
     */
    public void changeToForeground() {
        // Re-attached before the views are rebuilt so that updates arriving during the downloads
        // below are applied.
        mModel.setImageUpdateNotifier(this);
        mIsForeground = true;
        int ltId = mModel.getLtId();
        if (ltId != -1 && null != mAdBanners) {
            mAdBanners.setVisibility(View.VISIBLE);
            ArrayList<Integer> outerBannerIdList =
                    NSXManifestMapper.findBannerResIdByLtid(ltId);
            // outerBannerIdList will be null if its layout is default
            if (null != outerBannerIdList) {
                for (Integer outerBannerId : outerBannerIdList) {
                    int spId =
                            NSXManifestMapper.findSpcidByBannerResId(
                                    mContext, outerBannerId);
                    View outerView =
                            mAdBanners.findViewById(outerBannerId);
                    ImageView buttonView =
                            (ImageView) outerView.findViewById(R.id.cv_xperia_top_banner_inner_id);
                    buttonView.setImageResource(R.drawable.sols_banner_default_icn);
                    // Clearing the tag's cached url forces the next successful image to be set.
                    // Otherwise the same-url check in setImageDrawable would leave the bitmap that
                    // was released on entering the background.
                    outerView.setTag(null);

                    // Catch OutOfMemoryError while setting the background and log the memory state
                    try {
                        setBackgroundResource(spId, outerView);
                    } catch (OutOfMemoryError e) {
                        handleOutOfMemoryError(e.getMessage());
                    }
                    // download image
                    downloadAndUpdateImage(spId, outerBannerId, true);
                }
            }
        }
        // Called last, after views and downloads are set up again.
        mModel.changeToForeground();
    }

    /**
     * Get the ad banners view and download its images.
     */
    public ViewGroup getAdBanners() {
        return getAdBanners(true);
    }
    
    /**
     * Get the ad banners view. It will load the image to memory at this method.
     *
     * @param doDlImg : Whether to download the image
     */
    public ViewGroup getAdBanners(boolean doDlImg) {
        // The old banner view is about to be replaced, so pending flips for it are stopped.
        stopAutoflipTimer();
        final int ltId = mModel.getLtId();
        if (ltId != -1) {
            final int resId = NSXManifestMapper.findLayoutResIdByLtid(ltId);
            if (resId != -1) {
                final LayoutInflater inflater =
                        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent; the caller is expected to attach the returned view.
                mAdBanners = (ViewGroup) inflater.inflate(resId, null);
                final ArrayList<Integer> outerBannerIdList
                    = NSXManifestMapper.findBannerResIdByLtid(ltId);
                // With doDlImg false the banners keep their layout defaults until updateAdBanners
                // or changeToForeground.
                if (outerBannerIdList != null && doDlImg) {
                    for (Integer outerBannerId : outerBannerIdList) {
                        final int spId
                            = NSXManifestMapper.findSpcidByBannerResId(mContext, outerBannerId);
                        downloadAndUpdateImage(spId, outerBannerId, false);
                    }
                }
            } else {
                // Falls back to the default layout when the ltId has no layout mapping (-1).
                mAdBanners = getDefaultview();
            }
        } else {
            mAdBanners = getDefaultview();
        }
        return mAdBanners;
    }

    public ViewGroup getAdBannersView() {
        return mAdBanners;
    }

    /**
     * Get default ad banners view
     * @return default ad banners view
     */
    private ViewGroup getDefaultview() {
        final LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Also assigns the field, so callers get the same view that later lookups search.
        mAdBanners = (ViewGroup) inflater.inflate(R.layout.nsx_cv_xperia_top, null);
        return mAdBanners;
    }

    /**
     * Get the NSX manifest from Server asynchronously.
     *
     * @param mcc the mcc
     * @param mnc the mnc
     * @param cc the cc
     * @param age the age
     * @param language the language
     * @param l the listener
     */
    public void getNSXManifest(String mcc, String mnc, String cc, int age,
                String language, OnCompletionListener l) {
        // Drops the old view and handler so that results for the previous manifest find no banners
        // to draw into.
        mAdBanners = null;
        mRedrawHandler = null;
        stopAutoflipTimer();
        String env = SolsConfig.getNpEnv(mContext);
        mModel.getNSXManifest(mcc, mnc, cc, age, language, l, env);
        // Registered only after the request has been issued.
        mModel.setImageUpdateNotifier(this);
    }

    /**
     * Check manifest validity.
     *
     * @param stId st id
     *
     * @return the validity of the service
     */
    public int getServiceValidity(int stId) {
        return mModel.getServiceValidity(stId);
    }

    /**
     * Get the neccessary information to validate sub kind.
     *
     * @param stId st id
     *
     * @return necessary information to validate .
     */
    public int getRatingSupport(int stId) {
        return mModel.getRatingSupport(stId);
    }

    /**
     * Get an url of target by view id.
     *
     * @param viewId
     * @return url
     */
    public String getTargetById(int viewId) {
        int spc = NSXManifestMapper.findSpcidByBannerResId(mContext, viewId);
        String target = mModel.getTagetById(spc);
        return target;
    }

    /**
     * Get an target type
     *
     * @param viewId
     * @return tgt-type
     */
    public final String getTargetTypeById(int viewId) {
        int spc = NSXManifestMapper.findSpcidByBannerResId(mContext, viewId);
        String targetType = mModel.getTagetTypeById(spc);
        return targetType;
    }

    /**
     * Set the onclick listener to the ad banners.
     *
     * @param l : OnClickListener for ad banners
     */
    public void setOnClickListener(View.OnClickListener l) {
        if (null == mAdBanners) {
            return;
        }
        int ltId = mModel.getLtId();
        if (ltId == -1) {
            return;
        }
        ArrayList<Integer> buttonIds =
                NSXManifestMapper.findBannerResIdByLtid(ltId);
        if (buttonIds != null) {
            // Auto-unboxing; the mapper is expected not to return null elements.
            for (int buttonId : buttonIds) {
                View bannerBtnWrapper = mAdBanners.findViewById(buttonId);
                if (null != bannerBtnWrapper) {
                    bannerBtnWrapper.setOnClickListener(l);
                }
            }
        }
    }

    /**
     * Update the content in Ad banners
     */
    public void updateAdBanners() {
        int ltId = mModel.getLtId();
        if (ltId == -1) {
            return;
        }
        if (null != mAdBanners) {
            ArrayList<Integer> bannerIdList =
                    NSXManifestMapper.findBannerResIdByLtid(ltId);
            // bannerIdList will be null if its layout is default
            if (null != bannerIdList) {
                for (Integer outerBannerId : bannerIdList) {
                    final int spId
                        = NSXManifestMapper.findSpcidByBannerResId(mContext, outerBannerId);
                    downloadAndUpdateImage(spId, outerBannerId, true);
                }
            }
        }
    }

    /**
     * return stId for PDS service.
     *
     * @return stId
     */
    public int getStoreId() {
        return mModel.getStoreId();
    }

    /**
     * Start AutoflipTimerTask for scheduling the time of autoflip.
     *
     * @param spaceId
     */
    private void startAutoflipTimer(int spaceId) {
        if (null == mTimer) {
            // Created as a daemon timer, so its thread does not keep the process alive.
            mTimer = new Timer(true);
        }

        if (null == mRedrawHandler) {
            mRedrawHandler = createRedrawHanlder();
        }
        
        // Make sure we are not running the same spaceId
        synchronized (mTaskList) {
            for (AutoflipTimerTask t : mTaskList) {
                if (spaceId == t.getSpaceId() && t.getState() == AutoflipTimerTask.RUNNING) {
                    return;
                }
            }
        }
        long intervalTime = mModel.getAutoflip(spaceId);
        // An interval of zero or less means this space does not flip.
        if (intervalTime > 0) {
            AutoflipTimerTask atask = new AutoflipTimerTask(spaceId);
            mTaskList.add(atask);
            // One-shot schedule. The next flip is scheduled when the redrawn image reaches
            // setImageDrawable, which calls this method again.
            mTimer.schedule(atask, intervalTime);
        }
    }

    /**
     * Stop Autoflip and clear the list
     */
    private void stopAutoflipTimer() {
        if (null != mTimer) {
            // Discards tasks that have not fired yet. A task already inside run is stopped by the
            // CANCEL state set below.
            mTimer.cancel();
            mTimer = null;
        }
        synchronized (mTaskList) {
            for (AutoflipTimerTask t : mTaskList) {
                t.changeState(AutoflipTimerTask.CANCEL);
            }
            mTaskList.clear();
        }
    }

    /**
     * Get the hanlder and redraw the image on UI thread
     */
    private Handler createRedrawHanlder() {
      // Bound to the main looper so that view updates from timer callbacks happen on the UI
      // thread.
      Handler redrawHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int spaceId = msg.arg1;
                NSXManifestDataModel.Image image = (NSXManifestDataModel.Image) msg.obj;
                View outView =  findViewById(spaceId);
                if (null != outView) {
                    setImageDrawable(outView, spaceId, image);
                }
            }
        };
        return redrawHandler;
    }

    /**
     * Maps a space id back to its outer banner view. Returns null when there is no layout mapping,
     * no banners, or no banner with that spc. The first match wins.
     */
    private View findViewById(int spaceId) {
        View ret = null;
        int ltId = mModel.getLtId();
        final ArrayList<Integer> bannerResIdList =
                NSXManifestMapper.findBannerResIdByLtid(ltId);
        if (bannerResIdList != null && mAdBanners != null) {
            for (int resId : bannerResIdList) {
                final int spc = NSXManifestMapper.findSpcidByBannerResId(mContext, resId);
                if (spc == spaceId) {
                    ret = mAdBanners.findViewById(resId);
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Set the image drawable of ImageView.
     */
    private synchronized void setImageDrawable(View hostView, int spaceId, NSXManifestDataModel.Image image) {
        // Catch OutOfMemoryError and log the memory state
        try {
            NSXTag tag = (NSXTag) hostView.getTag();
            boolean isSameUrl = false;
            ImageView buttonView = (ImageView) hostView.findViewById(R.id.cv_xperia_top_banner_inner_id);
            // States as labelled by convertStateToString: 1 success, 2 failure, 3 downloading.
            switch(image.getState()) {
            case 1:
                if (null != tag) {
                    // The url is cached in an NSXTag on the host view, not on the inner ImageView.
                    if (tag.url != null && tag.url.equals(image.getUrl())) {
                        // Set true without changing image if the drawable has been same.
                        isSameUrl = true;
                    }
                } else {
                    tag = new NSXTag();
                }
                if (!isSameUrl) {
                    buttonView.setImageBitmap(image.getBitmap());
                    tag.url = image.getUrl();
                    hostView.setTag(tag);
                    // Add background
                    setBackgroundResource(spaceId, hostView);
                }
                // Restarted even when the image was unchanged, so flipping continues.
                startAutoflipTimer(spaceId);
                break;
            case 2:
            // The failure and downloading states show the default icon and do not schedule another
            // flip.
            case 3:
                    buttonView.setImageResource(R.drawable.sols_banner_default_icn);
                    if (null != tag) {
                        tag.url = null;
                    }
                    hostView.setTag(tag);
                    // Add background
                    setBackgroundResource(spaceId, hostView);
                break;
            default:
                buttonView.setImageResource(R.drawable.sols_banner_default_icn);
                if (null != tag) {
                    tag.url = null;
                }
                hostView.setTag(tag);
                // Any other state gets the no-target background no matter what the model holds,
                // and flipping continues.
                hostView.setBackgroundResource(R.drawable.nsx_btn_no_target);
                setBackgroundPadding(hostView);
                startAutoflipTimer(spaceId);
            }
        } catch (OutOfMemoryError oom) {
            // drop the background to free memory
            hostView.setBackground(null);
            handleOutOfMemoryError(oom.getMessage());
            SolsLog.w("SOLS", getClass().getSimpleName() + ":"
                    + "spc id( " + String.valueOf(spaceId) + ")"
                    + " state(" + convertStateToString(image.getState()) + ")");
        }
    }

    private void handleOutOfMemoryError(String msg) {
        // Log the allocated VM heap size
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo(); 
        Debug.getMemoryInfo(memInfo);
        SolsLog.e("SOLS", getClass().getSimpleName() + ":" + msg + "..."
                + "VMHeapAllocatedSize: "
                + String.valueOf(memInfo.dalvikPrivateDirty) + "KB");
    }

    private static String convertStateToString(int state) {
        String stateText = null;
        // Values other than 1 to 4 return null, which the log line prints as "null".
        switch (state) {
            case 1:
                stateText = "STATE_SUCCESS";
                break;
            case 2:
                stateText = "STATE_FAILURE";
                break;
            case 3:
                stateText = "STATE_DOWNLOADING";
                break;
            case 4:
                stateText = "STATE_FAILURE";
                break;
            default:
                break;
        }
        return stateText;
    }

    /**
     * Set the Background of ad banner
     * @param spaceId
     */
    private void setBackgroundResource(int spaceId, View view) {
        // The has-target background is used only when both the target and its type are non-null.
        if (null != mModel.getTagetById(spaceId)
                && null != mModel.getTagetTypeById(spaceId)) {
            view.setBackgroundResource(R.drawable.nsx_btn_has_target);
        } else {
            view.setBackgroundResource(R.drawable.nsx_btn_no_target);
        }
        // Setting a background can replace the view's padding with the drawable's own, so the
        // padding is applied again afterwards.
        setBackgroundPadding(view);
    }

    private void setBackgroundPadding(View view) {
        final Resources res = mContext.getResources();
        // All four sides use the same dimension.
        final int paddingWidth = res.getDimensionPixelSize(
                R.dimen.storeclient_home_screen_banner_inner_padding);
        view.setPadding(paddingWidth, paddingWidth, paddingWidth, paddingWidth);
    }

    /**
     * Download image and update to the view
     */
    private void downloadAndUpdateImage(int spaceId, int resourceId, boolean doFlip) {
        DownloadTask mTask = new DownloadTask(spaceId, resourceId);
        mTask.execute(doFlip);
    }

    /**
     * The Class of DownloadTask.
     */
    private class DownloadTask {
        private int mSpaceId;
        private int mResId;

        /**
         * Instantiates a new download task.
         *
         * @param spaceId the space id
         * @param resourceId the resource id
         */
        public DownloadTask(int spaceId, int resourceId) {
            mSpaceId = spaceId;
            mResId = resourceId;
        }

        /**
         * Each call starts a new thread. The model fetch runs off the UI thread, and the result is
         * delivered on the main looper.
         */
        public void execute(final boolean doFlip) {
            final Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(final Message msg) {
                    // the banners may have been reset while downloading
                    ViewGroup adBanners = mAdBanners;
                    // The view is looked up by resource id at delivery time, in whatever banner
                    // view is current then. A null field drops the result.
                    View outView = null != adBanners ? adBanners.findViewById(mResId) : null;
                    final NSXManifestDataModel.Image image = (NSXManifestDataModel.Image) msg.obj;

                    if (null != outView && null != image) {
                        setImageDrawable(outView, msg.arg1, image);
                    }
                }
            };
            Thread t = new Thread("NSX download task"){
                @Override
                public void run() {
                    final NSXManifestDataModel.Image image = mModel.getImage(mSpaceId, doFlip);
                    // arg1 carries the space id that setImageDrawable expects.
                    Message msg = handler.obtainMessage(0, mSpaceId, 0, image);
                    handler.sendMessage(msg);
                }
            };
            t.start();
        }
    }

    /**
     * The timer task which get the image of data model after scheduled time
     * and send the message to redraw handler
     */
    private class AutoflipTimerTask extends TimerTask {
        /**
         * CANCEL is set by stopAutoflipTimer. The task checks the state only when it starts to
         * run.
         */
        public static final int RUNNING = 0;
        public static final int CANCEL = 1;

        private int mSpaceId;
        private int mState = RUNNING;

       /**
        * Instantiates a new autoflip timer task.
        *
        * @param spaceId the space id
        */
        public AutoflipTimerTask(int spaceId) {
            super();
            mSpaceId = spaceId;
        }

        @Override
        public void run() {
            // Runs on the Timer thread. A background switch or a cancellation makes the task
            // remove itself without fetching.
            if (mIsForeground && mState == RUNNING) {
                NSXManifestDataModel.Image image = mModel.getImage(mSpaceId, true);
                final Handler redrawHandler = mRedrawHandler;
                if (null == redrawHandler) {
                    mTaskList.remove(this);
                    return;
                }
                Message message = redrawHandler.obtainMessage();
                message.arg1 = mSpaceId;
                message.obj = image;
                // Removed before the message is sent, so the redraw's call to startAutoflipTimer
                // does not see this space as still running.
                mTaskList.remove(this);
                redrawHandler.sendMessage(message);
            } else {
                mTaskList.remove(this);
                this.cancel();
            }
        }

        public void changeState(int state) {
            mState = state;
        }

        public int getSpaceId() {
            return mSpaceId;
        }

        public int getState() {
            return mState;
        }
    }

    /**
     * The Class NSXTag.
     */
    static class NSXTag {
        public String url;
    }

    /**
     * Get the flag of foreground
     * @return foreground or not
     */
    public boolean isForeground() {
        return mIsForeground;
    }

    /**
     * Gets the context.
     * @return context
     */
    public Context getContext() {
        return mContext;
    }

    //== Implementation of ImageUpdateNotifier ==//

    @Override
    public void notifyUpdate(int spaceId, int materialId, NSXManifestDataModel.Image image) {
        ArrayList<Integer> bannerResIdList =
                NSXManifestMapper.findBannerResIdByLtid(mModel.getLtId());
        if (bannerResIdList != null) {
            for (int resId : bannerResIdList) {
                int spc = NSXManifestMapper.findSpcidByBannerResId(mContext, resId);
                Integer currentId = mModel.getCurrentImage(spc);
                // The Integer is unboxed to compare values. Only banners currently showing this
                // material are redrawn.
                if (currentId != null && currentId == materialId) {
                    // framework could be changed to the background by user.
                    View outView =  findViewById(spc);
                    if (null != outView) {
                        setImageDrawable(outView, spc, image);
                    }
                }
            }
        }
    }

    /**
     * Get the top categories from LoadNSX.
     */
    public ArrayList<String> getTopCategories() {
        return mModel.getTopCategories();
    }

    /**
     * Get the exclude categories from LoadNSX
     */
    public ArrayList<String> getExcludeCategories() {
        return mModel.getExcludeCategories();
    }
}
