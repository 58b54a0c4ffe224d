/*
 * Shows one product's detail page and drives its purchase flow. The page loads as a chain of
 * asynchronous steps, each answered by a Handler on the main thread: an optional event-log post
 * for a seed product, then product info, then trusted time, then building the screen with SKU
 * buttons, rating, thumbnails, trailer preview and a recommendation list. Any step that completes
 * while the activity is not active records itself in mStopProcess, and onResume runs doRetry to
 * repeat it. A SKU button runs the Wi-Fi notice, rental terms and sign-in dialogs in that order
 * before a commerce activity is launched. The commerce result then leads to a thank-you dialog, a
 * restart or a fresh reload.
 */
package com.draratro.snei.vu.storeclient.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.np.nativeclient.tlv.CurrencyInfoTLV;
import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.CurrencyTranslator;
import com.draratro.snei.vu.common.SolsConnectivityChecker;
import com.draratro.snei.vu.common.SolsDeviceCapabilityChecker;
import com.draratro.snei.vu.common.SolsStringUtil;
import com.draratro.snei.vu.common.config.SolsOperatorConfig;
import com.draratro.snei.vu.common.dialog.SolsAlertDialogBuilder;
import com.draratro.snei.vu.common.dialog.SolsDialogCreator;
import com.draratro.snei.vu.common.imageretriever.ImageRetriever;
import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.common.settingmanager.SolsOperatorSettingsMgr;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.storebrowsemw.BrowseMwProduct;
import com.draratro.snei.vu.storebrowsemw.BrowseMwRate;
import com.draratro.snei.vu.storebrowsemw.BrowseMwSku;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientSessionOperator;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientSwitchToUserSessionOperator;
import com.draratro.snei.vu.storeclient.activity.reservedintent.IStoreClientReservedIntentTranslator;
import com.draratro.snei.vu.storeclient.activity.reservedintent.StoreClientReservedCommerceIntentTranslator;
import com.draratro.snei.vu.storeclient.activity.reservedintent.StoreClientReservedDetailIntentTranslator;
import com.draratro.snei.vu.storeclient.activity.utility.SolsMediaMetadataRetriever;
import com.draratro.snei.vu.storeclient.activity.utility.StoreClientShareInfoLauncher;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.storeclient.application.StoreClientConstants;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientBrowseRetriever;
import com.draratro.snei.vu.storeclient.controller.StoreClientListBaseControl;
import com.draratro.snei.vu.storeclient.model.StoreClientListItemInfo;
import com.draratro.snei.vu.storeclient.model.StoreClientWishList;
import com.draratro.snei.vu.storeclient.utility.StoreClientMultiThumbnailDownloader;
import com.draratro.snei.vu.storeclient.utility.StoreClientProductDetailInterpreter;
import com.draratro.snei.vu.storeclient.view.IStoreClientList;
import com.draratro.snei.vu.storeclient.view.IStoreClientListBase;
import com.draratro.snei.vu.storeclient.view.StoreClientDetailThumbnailView;
import com.draratro.snei.vu.storeclient.view.StoreClientListBaseAdapter;
import com.draratro.snei.vu.storeclient.view.StoreClientMediaController;
import com.draratro.snei.vu.storeclient.view.StoreClientProductDetailInfoView;
import com.draratro.snei.vu.storeclient.view.StoreClientRatingBar;
import com.draratro.snei.vu.storeclient.view.StoreClientTVInfoView;
import com.draratro.snei.vu.storeclient.view.StoreClientVideoView;
import com.draratro.snei.vu.tracker.GASessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreClientDetailActivity extends StoreClientListBaseActivity implements IStoreClientListBase.OnListEventListener,
        IStoreClientListBase.OnListErrorEventListener {

    /**
     * Event type passed to postDownloadInfo when the page is opened from a seed product, alongside
     * the combined "productId:seedId" key.
     */
    public static final int POST_EVENT_PRODUCT_DETAIL_PAGE = 8;

	public static final String ACTION_END = "com.draratro.snei.vu.storeclient.Action.END";

    /**
     * Divisor for the SKU "TimeUntilExpiration" value in the rental terms dialog; integer division
     * truncates, so 720 gives 30 and 30 gives 1.
     */
    private static final int HOUR_TO_DAY = 24;

    /**
     * Divisor for the SKU "FirstPlayExpiration" value in the rental terms dialog; for example
     * 172800 / 3600 gives 48.
     */
    private static final int SECOND_TO_HOUR = 3600;

    private static final String STORE_TYPE_VIDEO = "2";

    /**
     * Compared against the parsed "SalesType" of a SKU; a paid SKU with this value is classed as a
     * rental, and isSkuRental uses only this value.
     */
    private static final int SKU_SALESTYPE_VOD = 1;

    /**
     * A paid SKU whose "SalesType" equals this value is classed as an outright purchase by
     * getSkuBuyType.
     */
    private static final int SKU_SALESTYPE_EST = 2;

    /**
     * Results of getSkuBuyType. They choose the button label, the commerce action and the
     * thank-you flow, and they are stored in mTempSalesType and in the reserved-intent commerce
     * data.
     */
    private static final int BUY_TYPE_BUY = 0;

    private static final int BUY_TYPE_RENT = 1;

    private static final int BUY_TYPE_DOWNLOAD = 2;

    private static final int BUY_TYPE_UNKNOWN = -1;

    /**
     * Slot passed to showSkuButton; the left slot uses the left button, format image, price text
     * and capability text, and the right slot uses the right-hand set.
     */
    private static final int BTN_POS_LEFT = 0;

    private static final int BTN_POS_RIGHT = 1;

    /**
     * Request code for the purchase activity; onActivityResult reads its result code and
     * ERROR_CODE extra.
     */
    private static final int REQCODE_COMMERCE = 1;

    /**
     * Request code for the purchase-complete screen; when it returns, the page reloads through
     * doStart.
     */
    private static final int REQCODE_RECOMMEND = 2;

    public static final int REQCODE_RESTART_AFTER_PREVIEW = 3;

    /**
     * Bit 31 of a SKU "Annotation" value. When it is set, showSkuButton disables the button and
     * shows the purchased text; for example 0xC0000000 has this bit set.
     */
    private static final long SKU_ANNOTATION_NOT_PURCHASE_AGAIN = 0x80000000L;

    /**
     * Bit 30 of a SKU "Annotation" value. On its own, for example in 0x40000000, the button stays
     * enabled but the purchased text is shown.
     */
    private static final long SKU_ANNOTATION_PREVIOUSLY_PURCHASED = 0x40000000L;

    /**
     * Which asynchronous step was cut short because the activity was not active. doRetry re-runs
     * that step on resume and then sets this back to STOP_NONE.
     */
    private int mStopProcess = STOP_NONE;

    private static final int STOP_NONE = 0;

    private static final int STOP_GET_PRODUCT_INFO = 1;

    private static final int STOP_GET_RATING_THUMBNAIL = 2;

    private static final int STOP_GET_TRUSTED_TIME = 3;

    private static final int STOP_SEND_POST_EVENT_LOG = 4;

    private static final int STOP_RESTART_DETAIL = 5;

    /**
     * Key of the shown product. It comes from saved state or the launching intent and can be
     * replaced by the product id in a translated commerce reserved intent.
     */
    private String mProductId;

    /**
     * Optional thumbnail URL from the launching intent; it is saved across recreation and
     * preferred over the product image when adding to the wish list.
     */
    private String mMiniThumbnailUrl;

    /**
     * When non-null, doStart posts an event log before fetching product info. The post-event
     * handler clears it, and it is not kept in saved state.
     */
    private String mSeedProductId = null;

    /**
     * SKU id of the purchase in progress; it is captured before product info is cleared and later
     * passed to the purchase-complete screen.
     */
    private String mTempSkuId;

    /**
     * Product data. It is null until the product-info handler stores it and again after
     * clearProductInfo, so menus, resume and thumbnail code all check it first.
     */
    private BrowseMwProduct mProductInfo;

    /**
     * Index into mProductInfo.getSkus() for the SKU the user pressed; the purchase dialogs, the
     * commerce launch and the reserved intent all index with it.
     */
    private int mSelectSku;

    /**
     * SKU indexes behind the two buttons, or -1 when a slot shows no SKU; the click listeners copy
     * them into mSelectSku.
     */
    private int mSkuIndexForLeftSkuBtn = -1;

    private int mSkuIndexForRightSkuBtn = -1;

    /**
     * Runnable that re-applies the selected state to the title; it is created in
     * createDetailscreen and re-posted by updateWishListIcon.
     */
    private Runnable mSelectedTextView;

    /**
     * Buy type of the last commerce request; showThankyouDlg uses it to decide whether the
     * thank-you dialog applies.
     */
    private int mTempSalesType;

    /**
     * Either this flag or a non-null mNow means trusted time has been answered, which is the
     * condition for building or rebuilding the detail screen.
     */
    private boolean mGetTrustedTimeErr = false;

    /**
     * Trusted current time used to check SKU availability windows. If only the error flag is set,
     * showSkuInfo lists no SKU, so the none-available text appears.
     */
    private Date mNow;

    private final Handler mHandler = new Handler();

    private final StoreClientOperationDealer mDealer = new StoreClientOperationDealer(this);

    private IStoreClientList mListView = null;

    private StoreClientMultiThumbnailDownloader mThumbnailDownloader;

    /**
     * Inline trailer position and playing state saved on pause or rotation; the media controller
     * reads them through the VideoStartStatus callbacks set in retrieveTrailer.
     */
    private int mVideoStartPosition = 0;

    private boolean mIsPlayed = true;

    /**
     * Set when the user opens the full-screen trailer from the inline video, so that onPause
     * resets the inline state instead of saving its position.
     */
    private boolean mFullScreenTrailerStarted = false;

    /**
     * Which preview form is on screen; onPause, onConfigurationChanged and showDetailScreen choose
     * what to stop or show from it.
     */
    private PrevType mPrevType = PrevType.Unknown;

    /**
     * Background frame-extraction thread; onPause cancels it so a late result is not posted to the
     * screen.
     */
    private TrailerThumbnailThread mGetTrailerThumbnailThread = null;

    private StoreClientListBaseAdapter mListAdapter = null;

    private StoreClientListBaseControl mListControl = null;

    /**
     * Connectivity receiver that is registered only while the inline video preview is active;
     * stopWifikMonitor unregisters it.
     */
    private BroadcastReceiver mConnectivityReceiver = null;

    /**
     * Preview form; id() returns the ordinal (Unknown 0, Thumbnail 1, Video 2), which serves as
     * Message.what for mGetTrailerThumbHandler.
     */
    private enum PrevType {
        Unknown, Thumbnail, Video;

        public int id() {
            return ordinal();
        }
    }

    /**
     * Applies trailer results on the main thread. A null payload, such as a failed frame
     * extraction, or an inactive activity hides the preview. A Video message carries the trailer
     * URL and a Thumbnail message carries a Bitmap.
     */
    private final Handler mGetTrailerThumbHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj == null || isActive() == false) {
                findViewById(R.id.imgPreviewStartBtn).setVisibility(View.GONE);
                getVideoView().setVisibility(View.GONE);
            } else {
                // Inline video shows the full-screen tap layer and hides the static thumbnail and
                // start button; the Wi-Fi monitor starts here because only playing video needs it.
                if (msg.what == PrevType.Video.id()) {
                    String url = (String)msg.obj;
                    StoreClientVideoView trailerVideoView = getVideoView();
                    getStoreClientMediaController().setVideoView(trailerVideoView);
                    trailerVideoView.initVideoView(url);
                    trailerVideoView.setVisibility(View.VISIBLE);
                    findViewById(R.id.PreviewStartFullScreenLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.imgPreviewThumbnail).setVisibility(View.GONE);
                    findViewById(R.id.imgPreviewStartBtn).setVisibility(View.GONE);

                    startWifiMonitor();
                    setVideoViewOnClickListener();
                    mPrevType = PrevType.Video;
                } else if (msg.what == PrevType.Thumbnail.id()) {
                    Bitmap thumbnail = (Bitmap)msg.obj;
                    ImageView trailerThumbnailView = (ImageView)findViewById(R.id.imgPreviewThumbnail);
                    trailerThumbnailView.setImageBitmap(thumbnail);
                    trailerThumbnailView.setVisibility(View.VISIBLE);
                    findViewById(R.id.imgPreviewStartBtn).setVisibility(View.VISIBLE);
                    findViewById(R.id.PreviewStartFullScreenLayout).setVisibility(View.GONE);
                    getVideoView().setVisibility(View.GONE);

                    mPrevType = PrevType.Thumbnail;
                }
            }
        }
    };

    /**
     * Why a guest-to-user session switch was started. onCreateUserSessionComplete and
     * SwitchHandler read it to continue with the right action.
     */
    private enum SignInRequestType { AddToWishList, Buy, SignIn };

    private SignInRequestType mRequestType;

    /**
     * Extracts a trailer frame off the main thread and posts it to mGetTrailerThumbHandler unless
     * it has been cancelled.
     */
    private class TrailerThumbnailThread extends Thread {

        private final String mUrl;
        private boolean mIsCanceled = false;

        public TrailerThumbnailThread(String url) {
            mUrl = url;
        }

        /**
         * The flag is written on the main thread and read on the worker thread, so both accessors
         * are synchronized on the thread object.
         */
        public synchronized void cancel() {
            mIsCanceled = true;
        }

        public synchronized boolean isCanceled() {
            return mIsCanceled;
        }

        /**
         * Uses the image cache first; on a miss it pulls a frame from the trailer URL and caches
         * it. A RuntimeException only logs, leaving bmp null, and the handler then hides the
         * preview. The retriever is released in every case.
         */
        @Override
        public void run() {
            ImageRetriever im = new ImageRetriever(StoreClientDetailActivity.this);
            Bitmap bmp = im.getImageBitmapIfCacheExist(mUrl, 0, 0, false);
            if(bmp == null){
                SolsMediaMetadataRetriever retriever = SolsMediaMetadataRetriever.newInstance(getStoreApplication());
                try {
                    retriever.setDataSource(mUrl, new HashMap<String, String>());
                    bmp = retriever.getFrameForThumbnail();
                    im.saveAsFileCache(mUrl, bmp, false);
                } catch (RuntimeException e) {
                    StoreClientConstants.warningLog(getClass().getSimpleName(),"MediaMetadataRetriever throws RuntimeException.");
                } finally{
                    retriever.release();
                }
            }
            // A cancelled run posts nothing, so a frame finished after onPause cannot overwrite a
            // later preview.
            if(!isCanceled()){
                mGetTrailerThumbHandler.sendMessage(mGetTrailerThumbHandler.obtainMessage(PrevType.Thumbnail.id(), bmp));
            }
        }
    }

    /**
     * Both listeners store their slot's SKU index before starting the purchase dialogs.
     */
    private View.OnClickListener mSkuLeftButtonTouchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSelectSku = mSkuIndexForLeftSkuBtn;
            onBuyBtnClick(mSelectSku);
        }
    };

    private View.OnClickListener mSkuRightButtonTouchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSelectSku = mSkuIndexForRightSkuBtn;
            onBuyBtnClick(mSelectSku);
        }
    };

    /**
     * Restores the product id and thumbnail URL from saved state, or reads them with the seed id
     * from the launching intent. The activity finishes when no product id is found. Nothing is
     * fetched here; fetching starts in doStart, which onStartupSuccessful calls.
     */
    @Override
    protected final void doCreate(Bundle savedInstanceState) {
        setContentView(getContentViewId());
        // Must follow setContentView, because it looks up the recommendation list view in the new
        // layout.
        createRecommendList( false );

        if (savedInstanceState != null) {
            mProductId = savedInstanceState.getString("PRODUCT_ID");
            mMiniThumbnailUrl = savedInstanceState.getString("THUMBNAIL_URL");
        } else {
            Intent paramIntent = getIntent();
            mProductId = paramIntent.getStringExtra("PRODUCT_ID");
            if( null == mProductId ){
                mProductId = paramIntent.getStringExtra( "PRODUCT_ID" );
            }
            if ( null == mProductId ) {
                StoreClientConstants.errorLog(getClass().getSimpleName(), "ProductId is null..");
                finish();
                return;
            }

            mMiniThumbnailUrl = paramIntent.getStringExtra("THUMBNAIL_URL");
            mSeedProductId = paramIntent.getStringExtra("EXTRA_SEED_PRODUCT_ID");
        }

        doStartupCheck( 3 );
    }

    /**
     * Keeps the not-found-dialog flag along with the ids; the seed id is not saved, so a recreated
     * activity skips the event-log post.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        boolean canShow = getIntent().getBooleanExtra("CAN_SHOW_NOT_FOUND_ERR_DIALOG", true);
        outState.putString("PRODUCT_ID", mProductId);
        outState.putString("THUMBNAIL_URL", mMiniThumbnailUrl);
        outState.putBoolean("CAN_SHOW_NOT_FOUND_ERR_DIALOG", canShow);

        super.onSaveInstanceState(outState);
    }

    /**
     * When product info is present, it refreshes the wish-list icon and rating. It restarts
     * recommendations only once the screen was built. It then either restarts the thumbnail
     * download or re-runs the interrupted step, and finally reloads the trailer that onPause
     * stopped.
     */
    @Override
    protected final void onResume() {
        super.onResume();

        if (mProductInfo != null) {

            updateWishListIcon();

            getRatingBarView().doStart(mProductId);

            if (isRecommendationValid()
                    && ((mNow != null) || mGetTrustedTimeErr )) {
                // Re-start the recommendation list
                mListView.doStart(mProductId);
            }
        }

        if (mStopProcess == STOP_NONE) {
            if (mProductInfo != null) {
                setDefaultIcon();
                getRatingThumbnailIcons();
            }
        } else {
            doRetry();
        }

        if (mProductInfo != null) {
            String previewUrl = mProductInfo.get("previewurl");
            if (previewUrl != null && previewUrl.length() > 0) {
                findViewById(R.id.imgPreviewStartBtn).setVisibility( mPrevType == PrevType.Video ? View.GONE :View.VISIBLE);
                retrieveTrailer();
            }
        }

    }

    /**
     * Stops the list, thumbnail and rating views and cancels frame extraction. For inline video it
     * saves the position, stops playback and the Wi-Fi monitor, and releases the controller. For a
     * thumbnail it drops the bitmap.
     */
    @Override
    protected final void onPause() {
        super.onPause();

        mListView.doStop();
        getThumbnailView().doStop();
        getRatingBarView().doStop();

        getThumbnailView().setVisibility(View.INVISIBLE);

        if (mGetTrailerThumbnailThread != null) {
            mGetTrailerThumbnailThread.cancel();
        }
        mGetTrailerThumbnailThread = null;

        if (mPrevType == PrevType.Video) {
            StoreClientVideoView trailerVideoView = getVideoView();
            // Once the full-screen trailer has played, the inline preview restarts from 0 in the
            // playing state rather than resuming the old position.
            if(mFullScreenTrailerStarted){
                mVideoStartPosition = 0;
                mIsPlayed = true;
                mFullScreenTrailerStarted = false;
            } else if (trailerVideoView.isPrepared()) {
                mVideoStartPosition = trailerVideoView.getCurrentPosition();
                mIsPlayed = trailerVideoView.isPlaying();
            }
            trailerVideoView.stopPlayback();
            trailerVideoView.setVisibility(View.GONE);
            stopWifikMonitor();
            final StoreClientMediaController mediaController = getStoreClientMediaController();
            mediaController.release();
        } else if (mPrevType == PrevType.Thumbnail) {
            ImageView trailerThumb = (ImageView) findViewById(R.id.imgPreviewThumbnail);
            trailerThumb.setImageBitmap(null);
            findViewById(R.id.imgPreviewStartBtn).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cancels any rating or thumbnail download and destroys the recommendation list before the
     * base teardown.
     */
    @Override
    protected final void doDestroy() {

        if (mThumbnailDownloader != null) {
            mThumbnailDownloader.cancel();
            mThumbnailDownloader = null;
        }

        mListView.doDestroy();

        super.doDestroy();
    }

    /**
     * For purchase results, RESULT_FIRST_USER shows the thank-you flow. A cancel with data checks
     * ERROR_CODE: 218 restarts the app, 217 closes it, and the age-requirement code finishes.
     * Anything else reloads the page, because startCommerceUtility cleared the product info before
     * launching.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // case PAYMENT REQUEST_CODE
        case REQCODE_COMMERCE:
            if (RESULT_FIRST_USER == resultCode) {
                showThankyouDlg();
                return;
            } else if (RESULT_CANCELED == resultCode && data != null) {
                Bundle extra = data.getExtras();
                int error = extra.getInt("ERROR_CODE");
                if (error == 218) {
                    transitionHomeAndRestartSolsApp();
                    return;
                } else if (error == 217) {
					forceApplicationClose();
                    return;
                } else if (error == NativeServerSpec.FAILED_AGE_REQUIREMENT.getCode()) {
                    finish();
                    return;
                }
                doStart();
            } else {
                doStart();
            }
            break;
        // Returning from the purchase-complete screen reloads the page, since product info is
        // still cleared.
        case REQCODE_RECOMMEND:
            doStart();
            break;
        default:
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing until the application is validated or while a startup-check dialog is pending.
     * With a seed product it posts the event log first, and that handler then fetches product
     * info.
     */
    private void doStart() {
        if (getStoreApplication().isAlreadyValidate()) {

            if (isWaitingStartupCheckingDelayNotification()) {
                // startup check dialog
                return;
            }

            createGoHomeButton();

            if (mSeedProductId != null) {
                browseMwPostEventLog();
            } else {
                browseMwGetProductInfo();
            }
        }
    }

    /**
     * Posts the key "productId:seedId", for example "A1:B2". The retriever's return value is
     * passed back, and the callers here ignore it.
     */
    private int browseMwPostEventLog() {
        showLoadingIndicator();

        String postEventLogId = mProductId + ":" + mSeedProductId;
        return ((StoreClientApplication)getApplication()).getBrowseRetriever().postDownloadInfo(postEventLogId,
                       POST_EVENT_PRODUCT_DETAIL_PAGE, createPostEventHandler());
    }

    /**
     * what 24 is accepted quietly. Error 102 is handed to doHandleBrowseMWError and marked for
     * retry, so the log is re-sent. Every other outcome clears the seed id so it is not posted
     * again, then moves on to product info, or marks that step if the activity is inactive.
     */
    private Handler createPostEventHandler() {
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 24:
                    break;

                case 100:
                    Integer errCode = (Integer)msg.obj;

                    if (errCode.intValue() == 102) {
                        mStopProcess = STOP_SEND_POST_EVENT_LOG;

                        doHandleBrowseMWError(errCode);
                        return;
                    } else {
                        StoreClientConstants.warningLog(
                                getClass().getSimpleName(), "PostEventLog ERROR Code(" + errCode + ")");
                    }
                    break;

                default:
                    StoreClientConstants.warningLog(getClass().getSimpleName(),
                            "PostEventLog ERROR Code(" + msg.what + ")");
                }
                mSeedProductId = null;

                if (isActive()) {
                    browseMwGetProductInfo();
                } else {
                    mStopProcess = STOP_GET_PRODUCT_INFO;
                }
            }

        };

        return handler;
    }

    /**
     * invalidateOptionsMenu is needed because the menu is only inflated once mProductInfo is set;
     * trusted time is the next step.
     */
    private final void onCompleteGetProductInfo() {
        invalidateOptionsMenu();
        if (isActive()) {
            getTrustedTime();
        } else {
            mStopProcess = STOP_GET_TRUSTED_TIME;
        }
    }

    private final void onRetryGetProductInfo() {
        if (isActive()) {
            browseMwGetProductInfo();
        } else {
            mStopProcess = STOP_GET_PRODUCT_INFO;
        }
    }

    /**
     * Codes 107 and 112 remove the product from the wish list and show the not-found or under-age
     * dialog, and other codes go to doHandleBrowseMWError. mStopProcess is set even when active,
     * so the next onResume fetches again.
     */
    private void onErrorGetProductInfo(int errorCode) {
        if (isActive()) {
            switch (errorCode) {
            case 107:
                mDealer.deleteFromWishList(mProductId, false);
                showVideoNotFoundDlg(
                                R.string.sols_strings_error_dialog_title_txt,
                        		R.string.sols_strings_dialog_content_video_not_found_txt);
                break;
            case 112:
                mDealer.deleteFromWishList(mProductId, false);
                showVideoNotFoundDlg(
                        R.string.sols_strings_error_under_age_dialog_title_txt,
                        R.string.sols_strings_error_under_age_txt);
                break;
            default:
                doHandleBrowseMWError(errorCode);
            }
        }
        mStopProcess = STOP_GET_PRODUCT_INFO;
    }

    /**
     * Replaces the default icon with the downloaded product image, but only while the activity is
     * active.
     */
    private final void onCompleteGetThumbnail(Bitmap thumbnail) {
        if (isActive()) {
            StoreClientDetailThumbnailView imgThumbnail = getThumbnailView();
            imgThumbnail.doStart(thumbnail);
            getThumbnailView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entry point after the startup check: it records the page view, attaches recommendation
     * listeners, then starts loading.
     */
    @Override
    protected void onStartupSuccessful() {
        GASessionManager.getInstance().trackPageView("browse/detail", this);
        prepareRecommendList();
        doStart();
    }

    /**
     * Always returns true but inflates items only once product info exists;
     * onCompleteGetProductInfo triggers the re-creation.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        if (mProductInfo != null) {
            super.onCreateOptionsMenu(menu);
            getMenuInflater().inflate(R.menu.storeclient_detail_options_menu_items, menu);
        }

        return true;
    }

    /**
     * Exactly one of the add and delete items is visible, chosen by whether the wish list already
     * holds mProductId.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (mProductInfo != null) {
            super.onPrepareOptionsMenu(menu);

            boolean isExistWishList = StoreClientWishList.getInstance().isExist(mProductId);

            MenuItem itemAdd = menu.findItem(R.id.storeclient_menu_add_wishlist);
            itemAdd.setVisible(!isExistWishList);

            MenuItem itemDelete = menu.findItem(R.id.storeclient_menu_delete_wishlist);
            itemDelete.setVisible(isExistWishList);
        }

        return true;
    }

    /**
     * A guest choosing the account item records SignIn, so the session-complete callback defers to
     * the base class. A wish-list item from a guest switches to a user session first and toggles
     * later; otherwise it toggles at once. The analytics call runs for every item, with an empty
     * action for untracked ones.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        String gaEventAction = "";

        switch (item.getItemId()) {
        case R.id.storeclient_menu_account:
            if (isGuestSession()) {
                mRequestType = SignInRequestType.SignIn;
            }
            ret = super.onOptionsItemSelected(item);
            break;
        case R.id.storeclient_menu_share:
            shareContentInfo();
            gaEventAction = "share content info";
            break;

        case R.id.storeclient_menu_add_wishlist:
        case R.id.storeclient_menu_delete_wishlist: {
            if (isGuestSession()) {
                mRequestType = SignInRequestType.AddToWishList;
                switchFromGuestToUserSession();
            } else {
				boolean toAdd = !StoreClientWishList.getInstance().isExist(mProductId);
                addOrDeleteToWishList(toAdd);
                if (toAdd) {
                    gaEventAction = "add to wish list";
                } else {
                    gaEventAction = "delete from wish list";
                }
            }
            break;
        }
        default:
            ret = super.onOptionsItemSelected(item);
        }

        sendGAEventOptionMenuSelected(gaEventAction);

        return ret;
    }

    /**
     * Reads state from the current views before calling super: rating drawable, video position,
     * separator, empty-text and list visibility, and the product-detail bundle. Every view is
     * looked up again afterwards. The detail screen is rebuilt only if trusted time had been
     * answered.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ImageView ratingImageView = (ImageView)findViewById(R.id.DetailRatingIcon);
        final Drawable ratingDrawable = ratingImageView.getDrawable();

        if (mPrevType == PrevType.Video) {
            StoreClientVideoView trailerVideoView = getVideoView();
            if (trailerVideoView.isPrepared()) {
                mVideoStartPosition = trailerVideoView.getCurrentPosition();
                mIsPlayed = trailerVideoView.isPlaying();
            }
            trailerVideoView.stopPlayback();
        }

        int separatorVisibility = View.INVISIBLE;
        if (findViewById(R.id.recommended_separator) != null) {
            separatorVisibility = findViewById(R.id.recommended_separator).getVisibility();
        }
        int emptyTextVisibility = findViewById(R.id.Sols_Recommend_Empty_Listitem).getVisibility();
        int listVisibility = getListView().getVisibility();
        StoreClientProductDetailInfoView productDetailView =
                (StoreClientProductDetailInfoView)findViewById(R.id.storeclient_product_detail_info);
        Bundle bundle = new Bundle();
        productDetailView.getBundle(bundle);
        View scrollView = findViewById(R.id.storeclient_detail_screen_product_detail_area);

        super.onConfigurationChanged(newConfig);

        // Passing true reuses the adapter and control already held and only calls doCreate on the
        // list view found now.
        createRecommendList( true );
        // Scrolls the list to the top when the old or the new layout has a separate product-detail
        // area.
        if( scrollView != null || findViewById(R.id.storeclient_detail_screen_product_detail_area) != null)
        {
            mListView.setSelectionFromTop(0,0);
        }
        productDetailView =
                (StoreClientProductDetailInfoView)findViewById(R.id.storeclient_product_detail_info);
        productDetailView.setBundle(bundle);
        if (getStoreApplication().isAlreadyValidate()) {
            prepareRecommendList();
            createGoHomeButton();
        }

        if ((mNow != null) || mGetTrustedTimeErr) {
            createDetailscreen();
            if( listVisibility == View.VISIBLE) {
                showDetailScreen();
            }
            findViewById(R.id.Sols_Recommend_Empty_Listitem).setVisibility(emptyTextVisibility);
            if (findViewById(R.id.recommended_separator) != null) {
                findViewById(R.id.recommended_separator).setVisibility(separatorVisibility);
            }
        }
        ImageView ratingImageView1 = (ImageView)findViewById(R.id.DetailRatingIcon);
        ratingImageView1.setImageDrawable(ratingDrawable);
    }

    /**
     * Adding stores the product with the TV network name, or the company name when that is empty,
     * plus the preferred thumbnail URL; deleting needs only the id. Either way the icon is
     * refreshed right away.
     */
    private void addOrDeleteToWishList(boolean isAdded) {
        if (isAdded) {
            String cmpy = mProductInfo.get("tvnetworkname");
            if (cmpy == null || cmpy.length() == 0) {
                cmpy = mProductInfo.get("companyname");
            }

            mDealer.addToWishList(mProductInfo.getId(),
                                  mProductInfo.getName(),
                                  mProductInfo.get("year"),
                                  cmpy,
                                  getWishRegisterdThumbnailUrl(),
                                  true);
        } else {
            mDealer.deleteFromWishList(mProductInfo.getId(), true);
        }

        updateWishListIcon();
    }

    /**
     * Requires mProductInfo. It fills in the title, TV info, SKUs, year, runtime, size and detail
     * view, then the trailer, rating and thumbnails. When recommendations are enabled, the screen
     * is revealed later by onListEvent or onErrorEvent; otherwise it is shown here.
     */
    protected void createDetailscreen() {

        setDefaultIcon();

        String name = mProductInfo.getName();
        TextView title = (TextView)findViewById(R.id.TxtTitle);
        if (name != null && name.length() != 0) {
            title.setText(name);
        } else {
            title.setText(R.string.sols_strings_default_video_title_txt);
        }
        String seriesName = mProductInfo.get("tv_info_metadata_key_series");
        String seasonName = mProductInfo.get("tv_info_metadata_key_season");
        String seasonOrder = mProductInfo.get("tv_info_metadata_key_season_order");
        String episodeNumber = mProductInfo.get("tv_info_metadata_key_episode");

        StoreClientTVInfoView view =
                (StoreClientTVInfoView)findViewById(R.id.storeclient_detail_tv_information);
        view.set(seriesName, seasonName, seasonOrder, episodeNumber);

        // Posted through mHandler so it runs after the current message; removeCallbacks first
        // keeps at most one copy pending.
        mSelectedTextView = new Runnable() {
            @Override
            public void run() {
                TextView title = (TextView)findViewById(R.id.TxtTitle);
                if (title != null) {
                    title.setSelected(false);
                    title.setSelected(true);
                }
            }
        };

        // set the title
        mHandler.removeCallbacks(mSelectedTextView);
        mHandler.post(mSelectedTextView);
        updateWishListIcon();

        // set the skus
        showSkuInfo();

        // set the year
        TextView txt = (TextView)findViewById(R.id.TxtYear);
        txt.setText(mProductInfo.get("year"));

        // set the runtime
        TextView txt1 = (TextView)findViewById(R.id.TxtRuntime);
        txt1.setText(StoreClientProductDetailInterpreter.getRuntime(this , mProductInfo));

        // Set the size
        TextView txt2 = (TextView)findViewById(R.id.TxtSize);
        txt2.setText(StoreClientProductDetailInterpreter.getSize(this, mProductInfo));

        StoreClientProductDetailInfoView productDetailView = (StoreClientProductDetailInfoView)findViewById(R.id.storeclient_product_detail_info);
        productDetailView.set(mProductInfo, this);

        setMarginDetailCommonScreen();

        String previewUrl = mProductInfo.get("previewurl");
        if (previewUrl != null && previewUrl.length() > 0) {
            setPreviewBtnListener();
            if (isActive()) {
                retrieveTrailer();
            }
        }

        getRatingBarView().doStart(mProductId);

        if (isActive()) {
            getRatingThumbnailIcons();

            if (isRecommendationValid()) {
                mListView.doStart(mProductId);
            } else {
                hideLoadingIndicator();
                showDetailScreen();
            }
        }
    }

    /**
     * Formats a raw SKU price with the current store session's currency information.
     */
    private String getPriceString(int price) {
        return CurrencyTranslator.translateValue(price, getCurrencyInfoTLV());
    }

    /**
     * Picks the first valid SKU of each buy type whose availability window contains mNow, where 0
     * means open-ended. For example, start 0, end 1000 and now 500 qualifies. Buy takes the left
     * slot with rent or free on the right; without buy, free is left and rent right; rent alone is
     * left; none hides both rows.
     */
    private void showSkuInfo() {

        // Initializing the text resource of the button
        Button skuLeftBtnTxt = (Button)findViewById(R.id.Sols_sku_left_button);
        skuLeftBtnTxt.setText(null);
        Button skuRightBtnTxt = (Button)findViewById(R.id.Sols_sku_right_button);
        skuRightBtnTxt.setText(null);

        BrowseMwSku[] skuInfo = mProductInfo.getSkus();

        int buyIndex = -1;
        int rentIndex = -1;
        int downloadIndex = -1;

        for (int i = 0; i < skuInfo.length; i++) {

            if (!StoreClientProductDetailInterpreter.isValidSku(skuInfo[i])) {
                continue;
            }

            if (mNow != null) {
                String strStart = skuInfo[i].get("AvailabilityStartDate");
                long startTime = Long.parseLong(strStart);

                String strEnd = skuInfo[i].get("AvailabilityEndDate");
                long endTime = Long.parseLong(strEnd);

                long nowTime = mNow.getTime();

                if ((0 == startTime || nowTime >= startTime) && ((0 == endTime || nowTime <= endTime))) {
                    int buyType = getSkuBuyType(skuInfo[i]);
                    switch (buyType) {
                    case BUY_TYPE_BUY:
                        if (-1 == buyIndex) {
                            buyIndex = i;
                        }
                        break;
                    case BUY_TYPE_RENT:
                        if (-1 == rentIndex) {
                            rentIndex = i;
                        }
                        break;
                    case BUY_TYPE_DOWNLOAD:
                        if (-1 == downloadIndex) {
                            downloadIndex = i;
                        }
                        break;
                    default:
                    }

                    // Scanning stops once all three buy types have a SKU, so later SKUs of a type
                    // never replace the first one found.
                    if (-1 != buyIndex && -1 != rentIndex && -1 != downloadIndex) {
                        break;
                    }
                }

            }
        }

        // Example: SKUs [rent, buy, free] give a left buy button at index 1 and a right rent
        // button at index 0, and the free SKU gets no button.
        if (-1 != buyIndex) {
            showSkuButton(BTN_POS_LEFT, skuInfo[buyIndex]);
            mSkuIndexForLeftSkuBtn = buyIndex;
            if (-1 != rentIndex) {
                showSkuButton(BTN_POS_RIGHT, skuInfo[rentIndex]);
                mSkuIndexForRightSkuBtn = rentIndex;
            } else if (-1 != downloadIndex) {
                showSkuButton(BTN_POS_RIGHT, skuInfo[downloadIndex]);
                mSkuIndexForRightSkuBtn = downloadIndex;
            }
        } else if (-1 != downloadIndex) {
            showSkuButton(BTN_POS_LEFT, skuInfo[downloadIndex]);
            mSkuIndexForLeftSkuBtn = downloadIndex;
            if (-1 != rentIndex) {
                showSkuButton(BTN_POS_RIGHT, skuInfo[rentIndex]);
                mSkuIndexForRightSkuBtn = rentIndex;
            }
        } else if (-1 != rentIndex) {
            showSkuButton(BTN_POS_LEFT, skuInfo[rentIndex]);
            mSkuIndexForLeftSkuBtn = rentIndex;
        } else {
            findViewById(R.id.LinearLayoutBuy1).setVisibility(View.GONE);
            findViewById(R.id.LinearLayoutBuy2).setVisibility(View.GONE);
            findViewById(R.id.noneAvailableSkuText).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds one slot. It sets the click listener and price, a capability line (download plus
     * streaming when adaptive streaming is supported, download only when just downloadable) and a
     * label from the buy type. It then applies the annotation bits to the enabled state and
     * purchased text.
     */
    private void showSkuButton(int buttonPosition, BrowseMwSku skuInfo) {

        final int buyType = getSkuBuyType(skuInfo);

        int price = Integer.parseInt(skuInfo.get("Price"));
        long annotation = Long.parseLong(skuInfo.get("Annotation"));

        Button skuButton = null;

        final int imageFormatId;
        final int txtPriceId;
        final int downloadTextId;
        if (buttonPosition == BTN_POS_LEFT) {
            skuButton = (Button)findViewById(R.id.Sols_sku_left_button);

            skuButton.setOnClickListener(mSkuLeftButtonTouchListener);

            imageFormatId = R.id.ImgLeftFormat;
            txtPriceId = R.id.Price1_1;
            downloadTextId = R.id.left_sku_capability_text;

        } else {
            skuButton = (Button)findViewById(R.id.Sols_sku_right_button);

            skuButton.setOnClickListener(mSkuRightButtonTouchListener);

            imageFormatId = R.id.ImgRightFormat;
            txtPriceId = R.id.Price1_2;
            downloadTextId = R.id.right_sku_capability_text;
        }

        skuButton.setVisibility(View.VISIBLE);
        findViewById(imageFormatId).setVisibility(View.VISIBLE);

        TextView txtPrice = (TextView)findViewById(txtPriceId);
        txtPrice.setText(getPriceString(price));
        // Set the resource strings
        String downloadStr = null;
        String streamingStr = null;
        if (StoreClientProductDetailInterpreter.isAbsSupported(getStoreApplication().getDeviceCapabilityChecker(),
                skuInfo)) {
            downloadStr = getString(R.string.sols_strings_button_download_txt);
            streamingStr = getString(R.string.sols_strings_button_streaming_txt);
        } else if (StoreClientProductDetailInterpreter.isSkuDownloadable(skuInfo)) {
            downloadStr = getString(R.string.sols_strings_button_download_txt);
        }
        final String capabilityString = SolsStringUtil.getCapabilityString(this, downloadStr, streamingStr, false);

        if (!TextUtils.isEmpty(capabilityString)) {
            final TextView downloadText = (TextView)findViewById(downloadTextId);
            downloadText.setVisibility(View.VISIBLE);
            downloadText.setText(capabilityString);
        }

        // set button text
        switch (buyType) {
        case BUY_TYPE_BUY:
            skuButton.setText(R.string.sols_strings_button_own_txt);
            break;
        case BUY_TYPE_RENT:
            skuButton.setText(R.string.sols_strings_button_rent_txt);
            break;
        case BUY_TYPE_DOWNLOAD:
            skuButton.setText(R.string.sols_strings_free_txt);
            break;
        default:
        }

        // set the text visibility
        if (SKU_ANNOTATION_NOT_PURCHASE_AGAIN == (annotation & SKU_ANNOTATION_NOT_PURCHASE_AGAIN)) {
            skuButton.setEnabled(false);
            showAlreadyPurchasedText(R.string.sols_strings_detail_view_purchased_content_txt);
        } else {
            skuButton.setEnabled(true);
            if ((annotation & SKU_ANNOTATION_PREVIOUSLY_PURCHASED) == SKU_ANNOTATION_PREVIOUSLY_PURCHASED) {
                showAlreadyPurchasedText(R.string.sols_strings_detail_view_purchased_content_txt);
            }
        }
    }

    private void showAlreadyPurchasedText(int textId) {
        TextView alredyPurchasedText = (TextView)findViewById(R.id.storeclient_detail_already_purchased);
        alredyPurchasedText.setVisibility(View.VISIBLE);
        alredyPurchasedText.setText(textId);
    }

    /**
     * Starts the purchase chain: showWifiDlg, then showRentalDlg, then signIn, then
     * startCommerceUtility.
     */
    private void onBuyBtnClick(int index) {
        mSelectSku = index;
        showWifiDlg();
    }

    /**
     * Guests switch to a user session first, and onCreateUserSessionComplete continues the
     * purchase; signed-in users go straight to commerce.
     */
    private void signIn() {
        if (isGuestSession()) {
            mRequestType = SignInRequestType.Buy;
            switchFromGuestToUserSession();
        } else {
            startCommerceUtility();
        }
    }

    /**
     * After a successful automatic session selection, any step interrupted while inactive is
     * re-run.
     */
    @Override
    protected void onCreateSessionAutoSelectComplete(boolean isSuccess) {
        super.onCreateSessionAutoSelectComplete(isSuccess);
        if (isActive()) {
            if( isSuccess ) {
                doRetry();
            }
        }
    }

    /**
     * Only acts on success: a pending wish-list request toggles, a pending purchase launches
     * commerce, and other requests go to the base class. A failed switch does nothing here.
     */
    @Override
    protected void onCreateUserSessionComplete(boolean isSuccess) {

        if (isSuccess) {
            switch (mRequestType) {
                case AddToWishList:
                    addOrDeleteToWishList(!StoreClientWishList.getInstance().isExist(mProductId));
                    break;

                case Buy:
                    startCommerceUtility();
                    break;

                default:
                    super.onCreateUserSessionComplete(isSuccess);
                    break;
            }
        }
    }

    @Override
    protected StoreClientSwitchToUserSessionOperator.IHandler doCreateSwitchToUserSessionOperatorHandler() {
        return new SwitchHandler();
    }

    /**
     * Changes the restart and billing behaviour of the base session-switch handler for purchase
     * and wish-list requests.
     */
    private class SwitchHandler extends StoreClientBaseActivity.SwitchHandler {

        @Override
        public void doRestartApp(StoreClientSessionOperator.IHandler.RestartReason reason) {

            switch (reason) {
            case ACCOUNT_AGE_DIFFERED:
                if (mRequestType == SignInRequestType.Buy) {
                    // For a purchase, the restart carries a reserved detail intent with the
                    // selected SKU and skips manual sign-in, so the purchase can continue after
                    // the restart.
                    Intent intent = createReservedDetailIntent(true);
                    intent.putExtra("SKIP_MANUAL_SIGNIN", true);
                    transitionHomeAndRestartSolsApp(intent);
                    break;
                } else if (mRequestType == SignInRequestType.AddToWishList) {
                    boolean toAdd = !StoreClientWishList.getInstance().isExist(mProductId);
                    addOrDeleteToWishList(toAdd);
                }
                // Other request types continue with the default restart.

            default:
                super.doRestartApp(reason);
            }
        }

        /**
         * True only for a purchase request whose selected SKU is a paid buy or rental; free
         * downloads and non-purchase requests return false.
         */
        @Override
        public boolean isBillingInfoInputOnCreateAccount() {

            boolean ret;

            switch (mRequestType) {
                case Buy: {
                    BrowseMwSku[] skusInfo = mProductInfo.getSkus();
                    BrowseMwSku skuInfo = skusInfo[mSelectSku];

                    int buyType = getSkuBuyType(skuInfo);
                    if (buyType == BUY_TYPE_BUY || buyType == BUY_TYPE_RENT) {
                        ret = true;
                    } else {
                        ret = false;
                    }
                    break;
                }
                default:
                    ret = false;
            }

            return ret;
        }
    }

    /**
     * While inactive, the restart is deferred; doRetry later restarts with a rebuilt detail intent
     * that has no commerce data.
     */
    @Override
    protected void transitionHomeAndRestartSolsApp(Intent intent) {
        if (isActive()) {
            super.transitionHomeAndRestartSolsApp(intent);
        } else {
            mStopProcess = STOP_RESTART_DETAIL;
        }
    }

    @Override
    protected Intent createReservedIntent() {
        return createReservedDetailIntent(false);
    }

    /**
     * Always carries the product id and mini thumbnail. With isCommerce it also carries the
     * selected SKU's id, title, buy type and matching commerce type, which requires valid
     * mProductInfo and mSelectSku.
     */
    private Intent createReservedDetailIntent(boolean isCommerce) {

        StoreClientReservedDetailIntentTranslator.Data data = new StoreClientReservedDetailIntentTranslator.Data();
        data.productId = mProductId;
        data.miniThumbnailUrl = mMiniThumbnailUrl;

        if (isCommerce) {
            BrowseMwSku[] skusInfo = mProductInfo.getSkus();
            BrowseMwSku skuInfo = skusInfo[mSelectSku];

            data.commerceInfo.skuId = skuInfo.get("Id");
            data.commerceInfo.title = mProductInfo.get("name");
            data.commerceInfo.salesType = getSkuBuyType(skuInfo);
            switch (data.commerceInfo.salesType) {
            case BUY_TYPE_BUY:
                data.commerceInfo.type = StoreClientReservedCommerceIntentTranslator.Data.Type.BUY;
                break;
            case BUY_TYPE_RENT:
                data.commerceInfo.type = StoreClientReservedCommerceIntentTranslator.Data.Type.RENTAL;
                break;
            case BUY_TYPE_DOWNLOAD:
                data.commerceInfo.type = StoreClientReservedCommerceIntentTranslator.Data.Type.DOWNLOAD;
                break;
            default:
                break;
            }
            data.commerceInfo.productId = mProductId;
        }

        Intent intent = new Intent();
        StoreClientReservedDetailIntentTranslator.create(intent, data);

        return intent;
    }

    /**
     * A commerce reserved intent restores the product id, SKU id and sales type. The three listed
     * request codes map to 1, the value of REQCODE_COMMERCE, and any other code maps to null.
     * Other translators are handled by the base class.
     */
    @Override
    protected Integer onHandleTranslatedReservedIntent(IStoreClientReservedIntentTranslator translator,
        Parcelable data, Integer reqCode) {

        Integer integer;

        if (translator instanceof StoreClientReservedCommerceIntentTranslator && data != null) {
            StoreClientReservedCommerceIntentTranslator.Data d = StoreClientReservedCommerceIntentTranslator.translate(data);
            mProductId = d.productId;
            mTempSkuId = d.skuId;
            mTempSalesType = d.salesType;

            switch (reqCode) {
                case 67108865:
                case 67108866:
                case 67108867:
                    integer = 1;
                    break;

                default:
                    integer = null;
            }
        } else {
            integer = super.onHandleTranslatedReservedIntent(translator, data, reqCode);
        }

        return integer;
    }

    /**
     * Opens the purchase-complete screen for the product and purchased SKU; its return lands in
     * onActivityResult and reloads the page.
     */
    private void startDetailRecommendActivity() {
        Intent intent = new Intent(this, StoreClientPurchaseCompleteActivity.class);
        intent.putExtra("PRODUCT_ID", mProductId);
        intent.putExtra("SKU_ID", mTempSkuId);
        startActivityForResult(intent, REQCODE_RECOMMEND);
    }

    /**
     * Saves the SKU id and buy type before clearProductInfo wipes mProductInfo. Paid SKUs launch
     * the purchase action with currency bytes and title; free SKUs launch the free-purchase
     * action. An unknown buy type launches nothing and keeps the screen.
     */
    private void startCommerceUtility() {

        BrowseMwSku skusInfo[] = mProductInfo.getSkus();
        BrowseMwSku skuInfo = skusInfo[mSelectSku];
        mTempSkuId = skuInfo.get("Id");
        mTempSalesType = getSkuBuyType(skuInfo);

        final Intent intent = new Intent();

        intent.putExtra("SKUID", skuInfo.get("Id"));
        intent.putExtra("STORETYPE", STORE_TYPE_VIDEO);

        switch (getSkuBuyType(skuInfo)) {
        case BUY_TYPE_BUY:
        case BUY_TYPE_RENT:
            intent.setAction("com.draratro.snei.vu.commerce.action.SOLS_PURCHASE");
            intent.putExtra("CURRENCY", getCurrencyInfoTLV().getBytes());
            intent.putExtra("TITLE", mProductInfo.get("name"));

            // Title and currency are read into the intent first, because clearing nulls
            // mProductInfo and rebuilds the layout.
            clearProductInfo();
            startActivityForResult(intent, REQCODE_COMMERCE);
            break;
        case BUY_TYPE_DOWNLOAD:
            intent.setAction("com.draratro.snei.vu.commerce.action.SOLS_PURCHASE_FOR_FREE");
            clearProductInfo();
            startActivityForResult(intent, REQCODE_COMMERCE);
            break;
        default:
        }
    }

    /**
     * For paid buy or rent, shows the thank-you dialog unless the user opted out. OK or cancel
     * both open the purchase-complete screen, and startup-check delay notifications are suspended
     * while the dialog is up. Free downloads and other types go straight to the purchase-complete
     * screen.
     */
    private void showThankyouDlg() {

        switch (mTempSalesType) {
        case BUY_TYPE_BUY:
        case BUY_TYPE_RENT: {
            if (shouldShownThankYouDlg()) {
                SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(this);

                builder.setTitle(R.string.sols_strings_thank_dialog_title_txt);
                builder.setMessage(R.string.sols_strings_thank_dialog_available_to_download_from_other_device_txt);

                final CheckBox chkBox = new CheckBox(this);
                chkBox.setChecked(false);
                chkBox.setText(R.string.sols_strings_never_show_again_txt);

                builder.setView(chkBox);

                builder.setPositiveButton(R.string.sols_strings_button_ok_txt, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Checking the box stores true, which makes shouldShownThankYouDlg return
                        // false from then on.
                        if (chkBox.isChecked()) {
                            setShouldShownThankYouDlg(true);
                        }
                        startDetailRecommendActivity();
                        resumeStartupCheckingDelayNotification();
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        startDetailRecommendActivity();
                        resumeStartupCheckingDelayNotification();
                    }

                });

                suspendStartupCheckingDelayNotification();

                AlertDialog dlg = builder.create();
                showAlertDialog(dlg);
                break;
            } else {
                startDetailRecommendActivity();
            }
            break;
        }
        default:
            startDetailRecommendActivity();
        }
    }

    /**
     * Non-downloadable SKUs skip straight to the rental step. Otherwise the Wi-Fi-only notice
     * appears when the user has not turned it off and the operator restricts commercial use to
     * Wi-Fi. Only OK continues, so cancelling the notice ends the purchase flow.
     */
    private void showWifiDlg() {

        BrowseMwSku skusInfo[] = mProductInfo.getSkus();
        BrowseMwSku skuInfo = skusInfo[mSelectSku];

        if (!StoreClientProductDetailInterpreter.isSkuDownloadable(skuInfo)) {
            showRentalDlg();
        } else if (!SolsSettingsMgr.getDlWiFiOnlyAlertSetting(this)
                && SolsOperatorConfig.isRestrictedToWiFiOnly(this, SolsOperatorConfig.Usecase.COMMERCIAL)) {

			// Distinct the popup string of AB supported phone or not.
            final int titleId;
            final int msgId;
            // Devices that support adaptive SD playback get the download-and-stream wording;
            // others get the download-only wording.
            if (getStoreApplication().getDeviceCapabilityChecker().isSupportAbsPlayback(SolsDeviceCapabilityChecker.VideoType.SD)) {
                titleId = R.string.sols_strings_dialog_title_only_wifi_download_stream_txt;
                msgId = R.string.sols_strings_dialog_content_only_wifi_download_stream_txt;
            } else {
                titleId = R.string.sols_strings_about_download_txt;
                msgId = R.string.sols_strings_wifi_dialog_only_wifi_available_download_txt;
            }

            SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(this);

            builder.setTitle(titleId);
            builder.setMessage(msgId);

            final CheckBox chkBox = new CheckBox(this);
            chkBox.setChecked(false);
            chkBox.setText(R.string.sols_strings_never_show_again_txt);

            builder.setView(chkBox);

            builder.setPositiveButton(R.string.sols_strings_button_ok_txt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (chkBox.isChecked()) {
                        SolsSettingsMgr.setDlWiFiOnlyAlertSetting(StoreClientDetailActivity.this, true);
                    }

                    showRentalDlg();
                }
            });

            final AlertDialog dlg = builder.create();
            showAlertDialog(dlg);

        } else {
            showRentalDlg();
        }
    }

    /**
     * Non-rental SKUs go directly to sign-in. Rentals first show the terms, for example
     * TimeUntilExpiration 720 and FirstPlayExpiration 172800 give 30 and 48 (integer division),
     * and only OK continues to sign-in.
     */
    private void showRentalDlg() {

        BrowseMwSku skusInfo[] = mProductInfo.getSkus();
        BrowseMwSku skuInfo = skusInfo[mSelectSku];

        if (!isSkuRental(skuInfo)) {
            signIn();
        } else {
            SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(this);

            builder.setTitle(R.string.sols_strings_rent_term_dialog_title_txt);

            String instruction =
                    getString(R.string.sols_strings_rent_term_dialog_term_txt, Integer.parseInt(skuInfo
                                      .get("TimeUntilExpiration"))
                                      / HOUR_TO_DAY, Integer.parseInt(skuInfo.get("FirstPlayExpiration"))
                                      / SECOND_TO_HOUR);
            builder.setMessage(instruction);

            builder.setPositiveButton(R.string.sols_strings_button_ok_txt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    signIn();
                }
            });

            AlertDialog dlg = builder.create();
            showAlertDialog(dlg);
        }
    }

    /**
     * Hides the loading indicator first. If the launch intent set CAN_SHOW_NOT_FOUND_ERR_DIALOG to
     * false, it just finishes. Otherwise OK returns to the home activity with CLEAR_TOP, and
     * cancel finishes.
     */
    private void showVideoNotFoundDlg(int title, int msg) {

        if (mLoadingUtil.isActive()) {
            hideLoadingIndicator();
        }

        Intent i = getIntent();
        if (!i.getBooleanExtra("CAN_SHOW_NOT_FOUND_ERR_DIALOG", true)) {
            finish();
        } else {
            SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(this);

            builder.setTitle(title);
            builder.setMessage(msg);

            builder.setIconAttribute(android.R.attr.alertDialogIcon);

            builder.setPositiveButton(R.string.sols_strings_button_ok_txt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intentHome = new Intent(StoreClientDetailActivity.this, StoreClientHomeActivity.class);
                    intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentHome);
                    intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });

            AlertDialog dlg = builder.create();
            showAlertDialog(dlg);
        }
    }

    /**
     * OK also stops the connectivity monitor, so later network changes do not open this dialog
     * again during the same preview.
     */
    private void showWifiOnlyDlg() {
        final int titleId = R.string.sols_strings_dialog_title_only_wifi_download_stream_txt;
        final int msgId = R.string.sols_strings_error_wifi_required_for_preview_txt;
        SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(this);

        builder.setTitle(titleId);
        builder.setMessage(msgId);

        builder.setIconAttribute(android.R.attr.alertDialogIcon);

        builder.setPositiveButton(R.string.sols_strings_button_ok_txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissAlertDialog();
                stopWifikMonitor();
            }
        });

        AlertDialog dlg = builder.create();
        showAlertDialog(dlg);
    }

    /**
     * Not cancelable, so the playback error must be acknowledged with OK.
     */
    private void showTrailerErrorDlg() {
        SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(this);

        builder.setMessage(R.string.sols_strings_unavailable_playback_txt);

        builder.setPositiveButton(R.string.sols_strings_button_ok_txt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismissAlertDialog();
            }
        });

        builder.setCancelable(false);

        AlertDialog dlg = builder.create();
        showAlertDialog(dlg);
    }

    /**
     * Price is checked before sales type. Price 500 with type 2 is BUY, 300 with type 1 is RENT, 0
     * with any type is DOWNLOAD, and 500 with type 3 or a negative price is UNKNOWN.
     */
    private int getSkuBuyType(BrowseMwSku skuInfo) {

        int buyType;
        int price = Integer.parseInt(skuInfo.get("Price"));
        int salesType = Integer.parseInt(skuInfo.get("SalesType"));

        if (price > 0 && SKU_SALESTYPE_EST == salesType) {
            buyType = BUY_TYPE_BUY;
        } else if (price > 0 && SKU_SALESTYPE_VOD == salesType) {
            buyType = BUY_TYPE_RENT;
        } else if (price == 0) {
            buyType = BUY_TYPE_DOWNLOAD;
        } else {
            buyType = BUY_TYPE_UNKNOWN;
        }

        return buyType;
    }

    /**
     * Non-cancelable progress dialog shown in the same slot as the other alert dialogs.
     */
    private void showProgressDialog(int msg) {

        ProgressDialog ret = SolsDialogCreator.createProgressDialog(this);
        ret.setMessage(getString(msg));
        ret.setCancelable(false);

        showAlertDialog(ret);
    }

    /**
     * Looks only at the sales type, so a free SKU with the VOD sales type still counts as a rental
     * and gets the terms dialog.
     */
    private boolean isSkuRental(BrowseMwSku skuInfo) {
        boolean isRental = false;

        if (SKU_SALESTYPE_VOD == Integer.parseInt(skuInfo.get("SalesType"))) {
            isRental = true;
        }

        return isRental;
    }

    /**
     * Shows the loading indicator and drops the retriever's cached entry first, so each fetch
     * reaches the retriever instead of returning an old copy.
     */
    private int browseMwGetProductInfo() {

        showLoadingIndicator();

        browseMwClearProductInfoCache();

        return ((StoreClientApplication)getApplication()).getBrowseRetriever().getProductInfo(mProductId,
                       createProductInfoHandler());
    }

    /**
     * what 1 and 15 both deliver the product, and a null product becomes error 104, handled
     * through the generic error path. what 2 asks for a retry, and what 100 carries an error code.
     * Other messages are ignored.
     */
    private Handler createProductInfoHandler() {

        final Handler handler = new Handler() {

            @Override
            public void handleMessage(android.os.Message msg) {

                switch (msg.what) {

                case 1:
                    /*
                     * fall through
                     */
                case 15:
                    mProductInfo = (BrowseMwProduct)msg.obj;
                    if (mProductInfo == null) {
                        StoreClientConstants.errorLog(getClass().getSimpleName(),
                                "A value from getProductInfo() of NativeAPI is unjust. Unjust product id = " + mProductId);
                        onErrorGetProductInfo(104);
                    } else {
                        onCompleteGetProductInfo();
                    }
                    break;

                case 2:
                    onRetryGetProductInfo();
                    break;

                case 100:
                    onErrorGetProductInfo(((Integer)msg.obj).intValue());
                    break;

                default:
                    break;
                }
            }
        };

        return handler;
    }

    /**
     * Runs only when no download is in progress and product info exists. It queues the first rate
     * entry that has an ImageUrl, then the product image, and the downloader reference stays set
     * until completion, which blocks overlapping batches.
     */
    private void getRatingThumbnailIcons() {
        if (mThumbnailDownloader == null && mProductInfo != null) {
            ArrayList<String> list = new ArrayList<String>();

            BrowseMwRate[] rates = mProductInfo.getRates();
            if (rates != null) {
                for (int i = 0; i < rates.length; i++) {
                    final String url = rates[i].get("ImageUrl");
                    if (url != null) {
                        list.add(url);
                        break;
                    }
                }
            }
            if (mProductInfo.getImageUrl() != null && mProductInfo.getImageUrl().length() > 0) {
                list.add(mProductInfo.getImageUrl());
            }

            if (list.size() > 0) {
                if (mThumbnailDownloader == null) {
                    mThumbnailDownloader = new StoreClientMultiThumbnailDownloader(this, true, mProductId);
                }
                mThumbnailDownloader.startDownload(list, createRatingThumbnailHandler());
            }
        }
    }

    /**
     * Ignores results after product info is cleared. A what 100 map that holds the product image
     * URL fills the thumbnail; otherwise its first entry is taken as the rating icon. what 101
     * ends the batch.
     */
    private Handler createRatingThumbnailHandler() {

        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (mProductInfo == null) {
                    return;
                }

                switch (msg.what) {
                case 100: {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Bitmap> data = (HashMap<String, Bitmap>)msg.obj;
                    if (data.get(mProductInfo.getImageUrl()) != null) {
                        onCompleteGetThumbnail(data.get(mProductInfo.getImageUrl()));
                    } else {
                        onRatingIconDownload(data.entrySet().iterator().next().getValue());
                    }
                    break;
                }
                case 101:
                    onRatingThumbnailDownloadComplete();
                    break;
                }

            }
        };

        return handler;
    }

    private void onRatingIconDownload(Bitmap bitmap) {

        if (isActive()) {
            ImageView image = (ImageView)findViewById(R.id.DetailRatingIcon);
            image.setImageBitmap(bitmap);
        }
    }

    /**
     * Marks a retry when the batch ended while inactive, and releases the downloader so
     * getRatingThumbnailIcons can start again.
     */
    private void onRatingThumbnailDownloadComplete() {
        if (!isActive()) {
            mStopProcess = STOP_GET_RATING_THUMBNAIL;
        }

        mThumbnailDownloader = null;
    }

    /**
     * Closes dialogs, re-issues the interrupted step, then resets to STOP_NONE. Asynchronous steps
     * that finish while inactive set the marker again from their handlers.
     */
    private void doRetry() {
        closeAllDialogs();

        switch (mStopProcess) {
        case STOP_GET_PRODUCT_INFO:
            browseMwGetProductInfo();
            break;

        case STOP_GET_RATING_THUMBNAIL:
            getRatingThumbnailIcons();
            break;

        case STOP_GET_TRUSTED_TIME:
            getTrustedTime();
            break;

        case STOP_SEND_POST_EVENT_LOG:
            browseMwPostEventLog();
            break;

        case STOP_RESTART_DETAIL: {
            Intent intent = createReservedDetailIntent(false);
            transitionHomeAndRestartSolsApp(intent);
        }

        default:
        }

        mStopProcess = STOP_NONE;
    }

    private void getTrustedTime() {
        getStoreApplication().getNpDealer().getTrustedTimeDownloader().getTrustedTime(this, createTrustedTimeHandler());
    }

    /**
     * what 10 with a Date stores it; what 10 with null, or what 0, sets the error flag. Both
     * outcomes build the screen, and other messages are ignored.
     */
    private Handler createTrustedTimeHandler() {
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 10:
                    Date now = (Date)msg.obj;
                    if (now != null) {
                        mNow = now;
                    } else {
                        mGetTrustedTimeErr = true;
                    }
                    onCompleteGetTrustedTime();
                    break;
                case 0:
                    mGetTrustedTimeErr  = true;
                    onCompleteGetTrustedTime();
                    break;
                }
            }
        };

        return handler;
    }

    /**
     * Builds the screen now, or marks trusted time for a retry when inactive, so the time is
     * fetched again on resume.
     */
    private void onCompleteGetTrustedTime() {
        if (isActive()) {
            createDetailscreen();
        } else {
            mStopProcess = STOP_GET_TRUSTED_TIME;
        }
    }

    /**
     * Tapping the start button over the thumbnail opens the preview from the beginning.
     */
    private void setPreviewBtnListener() {
        View preview = findViewById(R.id.imgPreviewStartBtn);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDealer.previewContent(mProductId, mProductInfo.get("previewurl"), mProductInfo.getName());
            }
        });
    }

    /**
     * Tapping the inline video opens the full-screen preview at the current inline position and
     * flags onPause to reset the inline state.
     */
    private void setVideoViewOnClickListener() {
        View v = findViewById(R.id.PreviewStartFullScreenLayout);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFullScreenTrailerStarted = true;
                mDealer.previewContent(mProductId, mProductInfo.get("previewurl"), mProductInfo.getName(), getVideoView()
                        .getCurrentPosition());
            }
        });
    }

    /**
     * Replaces any earlier receiver so at most one is registered. Each connectivity change takes
     * the wideband state when the change arrives, then reads operator setting 1 asynchronously.
     * Wi-Fi-only is assumed unless a what 100 reply says otherwise. Wi-Fi-only without wideband
     * stops playback, hides the controller and shows the Wi-Fi dialog.
     */
    private void startWifiMonitor() {
        stopWifikMonitor();
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

        mConnectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                boolean isWifi = SolsConnectivityChecker.getInstance().isWidebandActive(context);

                SolsOperatorSettingsMgr.getWifiOnlySettingAsync(context, 1,
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {

                                boolean wifiOnly = true;

                                switch (msg.what) {
                                case 100:
                                    @SuppressWarnings("unchecked")
                                    Map<Integer, SolsOperatorSettingsMgr.NetworkType> setting =
                                            (Map<Integer, SolsOperatorSettingsMgr.NetworkType>)msg.obj;
                                    if (setting.containsKey(1)) {
                                        SolsOperatorSettingsMgr.NetworkType type = setting.get(1);
                                        if (type == SolsOperatorSettingsMgr.NetworkType.WIFI_ONLY) {
                                            wifiOnly = true;
                                        } else {
                                            wifiOnly = false;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                                }

                                if (wifiOnly && !isWifi) {
                                    getVideoView().stopPlayback();
                                    getStoreClientMediaController().hide();
                                    showWifiOnlyDlg();
                                }

                            }
                        });
            }
        };

        registerReceiver(mConnectivityReceiver, filter);
    }

    /**
     * Safe to call repeatedly; the null check prevents a second unregister.
     */
    private void stopWifikMonitor() {
        if (mConnectivityReceiver != null) {
            unregisterReceiver(mConnectivityReceiver);
            mConnectivityReceiver = null;
        }
    }

    private void shareContentInfo() {
        StoreClientShareInfoLauncher.launch(this, mProductInfo);
    }

    /**
     * Inverted relative to the stored setting: false means show. After
     * setShouldShownThankYouDlg(true), this returns false.
     */
    private boolean shouldShownThankYouDlg() {
        return SolsSettingsMgr.getDlOtherDevicesAlertSetting(this) == false;
    }

    private void setShouldShownThankYouDlg(boolean shouldShown) {
        SolsSettingsMgr.setDlOtherDevicesAlertSetting(this, shouldShown);
    }

    /**
     * Clears the cached product and SKU information and rebuilds the screen.
     */
    protected void clearProductInfo() {
        // Called before the commerce activity is launched. It resets the product, SKU indexes,
        // selection and trusted time, tears down the recommendation list and rebuilds an empty
        // layout, so returning from commerce reloads everything from scratch.
        mProductInfo  = null;
        mSkuIndexForLeftSkuBtn  = -1;  // buyIndex
        mSkuIndexForRightSkuBtn = -1; // rentIndex
        mSelectSku              = -1;

        mNow = null;

        /**
         * destory listview.
         * (clear card list.)
         */
        mListView.doStop();
        mListView.doDestroy();
        // Listeners are cleared before the list is dropped, so late list events do not reach this
        // activity while it is being rebuilt.
        mListView.setListEventListener( null );
        mListView.setErrorEventListener( null );
        mListView = null;
        mListAdapter = null;
        mListControl = null;

        // false : it is necessary to acquire it again.
        mGetTrustedTimeErr = false;

        dismissAlertDialog();

        /**
         * Rebuild the UI.
         */
        setContentView( getContentViewId() );
        // With false, a new adapter and control are made for the new list view, and headers are
        // added if the layout needs them.
        createRecommendList( false );
        prepareRecommendList();
        createGoHomeButton();
    }

    /**
     * Deletes the cached product information of the browse retriever.
     */
    private int browseMwClearProductInfoCache() {
        // Clears only the PRODUCT-type cache entry for the current product id.
        return getStoreApplication().getBrowseRetriever().clearCache(
                StoreClientBrowseRetriever.ClearType.PRODUCT, mProductId);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.storeclient_detail_screen;
    }
    @Override
    protected IStoreClientList getListView() {
        // Looked up on every call, so after a layout change it returns the list view of the
        // current layout.
        return (IStoreClientList)findViewById(R.id.Sols_Detail_ListViewRecommend);
    }
    @Override
    protected StoreClientListBaseAdapter getListAdapter() {
        return mListAdapter;
    }
    @Override
    protected StoreClientListBaseControl getListControl() {
        return mListControl;
    }
    /**
     * The common detail layout becomes one list header; createRecommendList adds it only when the
     * layout has no separate product-detail area.
     */
    @Override
    protected List<FixedViewInfo> getHeaderViews() {
        final List<StoreClientListBaseActivity.FixedViewInfo> headerViewsArrayList = new ArrayList<FixedViewInfo>();
        final View view = getLayoutInflater().inflate(R.layout.storeclient_detail_common_screen, null);
        headerViewsArrayList.add(new StoreClientListBaseActivity.FixedViewInfo(view, null, true));

        return headerViewsArrayList;
    }
    /**
     * Type 1 opens the tapped recommendation with this product as the source. Types 2 and 3 reveal
     * the screen, and a count of 0 or less shows the empty text: 0 shows it, 5 hides it, and null
     * info keeps it hidden.
     */
    @Override
    public void onListEvent(int type, Object info) {

        switch( type ){

        case 1:
            onItemSelected( (StoreClientListItemInfo) info, mProductId );
            break;

        case 2:
        case 3:
        {
            hideLoadingIndicator();
            showDetailScreen();

            int visibility = View.GONE;

            if( info != null ) {
                int dataCount = (Integer) info;
                // Find the number of count from db.
                if( dataCount <= 0 ){
                    visibility = View.VISIBLE;
                }
            }

            View empty = findViewById(R.id.Sols_Recommend_Empty_Listitem);
            if (empty != null) {
                empty.setVisibility(visibility);
            }
        }
            break;
        }
    }

    /**
     * Only type 1 is handled, and only while active. The list gets custom message 4, then the
     * screen is revealed with the empty message.
     */
    @Override
    public void onErrorEvent(int type, int errCode) {

        switch( type ) {
        case 1:
        {
            if( !isActive() ) {
                // skip while inactive
                return;
            }

            /**
             * When acquiring recommended data is an error.
             */
            mListView.sendCustomMessage( 4, this, null );

            hideLoadingIndicator();
            showDetailScreen();

            // Display "No Content message".
            View empty = findViewById(R.id.Sols_Recommend_Empty_Listitem);
            empty.setVisibility(View.VISIBLE);
        }
        break;
        }
    }

    /**
     * Set Visibility of detail information.
     */
    private void showDetailScreen() {

        // Preview children follow mPrevType; with Unknown, only the preview container is made
        // visible and its children keep their current state. The cast item is hidden when search
        // is not available.
        mListView.setVisibility( View.VISIBLE );

        final View imgThumbnail = findViewById(R.id.ImgThumbnail);
        imgThumbnail.setVisibility(View.VISIBLE);

        String previewUrl = mProductInfo.get("previewurl");
        if (previewUrl != null && previewUrl.length() > 0) {
            if (mPrevType == PrevType.Video) {
                findViewById(R.id.imgPreviewVideo).setVisibility(View.VISIBLE);
                findViewById(R.id.imgPreviewThumbnail).setVisibility(View.GONE);
                findViewById(R.id.imgPreviewStartBtn).setVisibility(View.GONE);
            } else if (mPrevType == PrevType.Thumbnail) {
                findViewById(R.id.imgPreviewThumbnail).setVisibility(View.VISIBLE);
                findViewById(R.id.imgPreviewVideo).setVisibility(View.GONE);
                findViewById(R.id.imgPreviewStartBtn).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.storeclient_detail_preview_thumbnail).setVisibility(View.VISIBLE);
        }

        View detailArea = findViewById(R.id.storeclient_detail_screen_product_detail_area);
        if (detailArea != null) {
            detailArea.setVisibility(View.VISIBLE);
        }
        setRecommendTitleVisibility(View.VISIBLE);

        if (!isSearchValid()) {
            findViewById(R.id.cast_more).setVisibility(View.GONE);
        }
    }

    /**
     * Margin adjust to be differient to Preview information.
     */
    private void setMarginDetailCommonScreen() {
        // Only adds the blank spacer, in landscape when there is no preview URL; nothing here
        // hides it again.
        if (mProductInfo == null) {
            return;
        }

        String previewUrl = mProductInfo.get("previewurl");

        Configuration config = getResources().getConfiguration();
        if (TextUtils.isEmpty(previewUrl) && (config.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            View brankView = findViewById(R.id.storeclient_detail_empty_layout);
            if (brankView != null) {
                brankView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Base-class hook for when the list view goes away; the stale reference is dropped.
     */
    @Override
    protected void onClearListView() {
        mListView = null;
    }

    /**
     * Guests and a missing product always hide the icon. It also re-posts the title runnable, so
     * every icon refresh re-applies the title's selected state.
     */
    private void updateWishListIcon() {

        boolean isExist = false;

        if (!isGuestSession() && mProductInfo != null) {
            isExist = StoreClientWishList.getInstance().isExist(mProductId);
        }

        ImageView wishIcon = (ImageView)findViewById(R.id.ImgWish);
        if (isExist) {
            wishIcon.setVisibility(View.VISIBLE);
        } else {
            wishIcon.setVisibility(View.GONE);
        }

        mHandler.removeCallbacks(mSelectedTextView);
        mHandler.post(mSelectedTextView);
    }

    /**
     * Has no effect when recommendations are disabled, so the title stays in its layout state.
     */
    private void setRecommendTitleVisibility(int visibility) {
        View recommendTitle = findViewById(R.id.storeclient_detail_screen_recommend_title);
        if (recommendTitle != null && isRecommendationValid()) {
            recommendTitle.setVisibility(visibility);
        }
    }

    /**
     * Placeholder video icon shown until the downloaded product image arrives through
     * onCompleteGetThumbnail.
     */
    private void setDefaultIcon() {
         getThumbnailView().doStart(R.drawable.sols_item_content_video_small_icn);
         getThumbnailView().setVisibility(View.VISIBLE);
    }

    private StoreClientDetailThumbnailView getThumbnailView() {
        return (StoreClientDetailThumbnailView)findViewById(R.id.ImgThumbnail);
    }

    private StoreClientMediaController getStoreClientMediaController() {
        return (StoreClientMediaController)findViewById(R.id.storeclient_media_controller);
    }

    private StoreClientVideoView getVideoView() {
        return (StoreClientVideoView)findViewById(R.id.imgPreviewVideo);
    }

    private StoreClientRatingBar getRatingBarView() {
        return (StoreClientRatingBar)findViewById(R.id.RatingStar);
    }

    /**
     * Prefers the thumbnail URL passed in by the caller and falls back to the product image URL
     * when none was given.
     */
    private String getWishRegisterdThumbnailUrl() {
        String thumbnaiUrl = mMiniThumbnailUrl;
        if (thumbnaiUrl == null) {
            thumbnaiUrl = mProductInfo.getImageUrl();
        }
        return thumbnaiUrl;
    }

    /**
     * Currency info from the current STORE native session; it is used to format prices and is sent
     * as bytes with paid purchases.
     */
    private CurrencyInfoTLV getCurrencyInfoTLV() {
        NativeSession session = NativeSessionMgr.getInstance().currentSession(NativeClient.ApiType.STORE);
        return session.getCurrencyInfo();
    }

    /**
     * With false, it builds a fresh adapter and control from the list factory, adds headers if
     * needed and attaches them. With true, it keeps the existing adapter and control. In both
     * cases doCreate runs on the current list view.
     */
    private void createRecommendList( boolean isAlreadyCreated ) {
        mListView = getListView();

        if( isAlreadyCreated == false ){

            // Without a separate detail area, the details are added as list headers.
            if(findViewById(R.id.storeclient_detail_screen_product_detail_area) == null ){
                setHeaderViews( mListView );
            }

            mListAdapter = StoreClientListFactory.createAdapter(
                    6,
                    this, mListView );

            mListControl = StoreClientListFactory.createControl(
                    6,
                    mListAdapter, mListView );

            mListView.setListModule( mListAdapter, mListControl );
        }
        mListView.doCreate();
    }

    /**
     * Listeners are attached only when recommendations are enabled; otherwise the separator above
     * the list is hidden.
     */
    private void prepareRecommendList(){
        if( isRecommendationValid() ){
            // At this time, The list will start. Set listener and others.
            mListView.setListEventListener(this);
            mListView.setErrorEventListener(this);
        } else {
            View separator = findViewById(R.id.recommended_separator);
            if (separator != null) {
                separator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sessions that are not auto-guest and lack operator 8193 read operator setting 1 first; any
     * other session always gets a thumbnail. The inline video is chosen only when auto-start is on
     * and the connection is not a Wi-Fi-only case.
     */
    private void retrieveTrailer() {
        final String url = mProductInfo.get("previewurl");
        if (!getStoreApplication().getNpDealer().isAutoGuestSession() && !isAddedOperator(8193)) {
            SolsOperatorSettingsMgr.getWifiOnlySettingAsync(this, 1, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (isActive()) {
                        boolean wifiOnly = true;
                        switch (msg.what) {
                        case 100:
                            @SuppressWarnings("unchecked")
                            Map<Integer, SolsOperatorSettingsMgr.NetworkType> setting =
                                    (Map<Integer, SolsOperatorSettingsMgr.NetworkType>)msg.obj;
                            if (setting.containsKey(1)) {
                                SolsOperatorSettingsMgr.NetworkType type = setting.get(1);
                                if (type == SolsOperatorSettingsMgr.NetworkType.WIFI_ONLY) {
                                    wifiOnly = true;
                                } else {
                                    wifiOnly = false;
                                }
                            }
                            break;
                        default:
                            break;
                        }

                        boolean isWifi = SolsConnectivityChecker.getInstance()
                                .isWidebandActive(StoreClientDetailActivity.this);
                        boolean startPreviewAutomatically =
                                SolsSettingsMgr.shouldStartPreviewAutomatically(StoreClientDetailActivity.this);

                        // Show a thumbnail unless the trailer may start playing right away.
                        if (wifiOnly && !isWifi || !startPreviewAutomatically) {
                            mGetTrailerThumbnailThread = new TrailerThumbnailThread(url);
                            mGetTrailerThumbnailThread.start();
                        } else {
                            mGetTrailerThumbHandler.sendMessage(mGetTrailerThumbHandler.obtainMessage(PrevType.Video.id(), url));
                            // The controller reads the saved position and playing state through
                            // these callbacks whenever it asks, so values saved in onPause or on
                            // rotation are used at the next start.
                            getStoreClientMediaController().setVideoStartStatus(new StoreClientMediaController.VideoStartStatus() {
                                @Override
                                public int getStartPosition() {
                                    return mVideoStartPosition;
                                }

                                @Override
                                public boolean isPlayed() {
                                    return mIsPlayed;
                                }
                            });
                            getStoreClientMediaController().setOnErrorListener(new StoreClientMediaController.OnErrorListener() {
                                @Override
                                public void onError() {
                                    showTrailerErrorDlg();
                                }
                            });
                        }
                    }
                }
            });
        } else {
            mGetTrailerThumbnailThread = new TrailerThumbnailThread(url);
            mGetTrailerThumbnailThread.start();
        }
    }
}
