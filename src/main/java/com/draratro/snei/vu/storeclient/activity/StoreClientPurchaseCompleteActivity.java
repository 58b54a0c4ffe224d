/*
 * Shows the post-purchase screen for one product: title, TV series info, thumbnail, rating,
 * buttons for download, streaming playback and the collection, and a list of recommended items.
 * doCreate reads the product id and builds a StoreClientPurchasedContentModel with this activity
 * as its observer, and onResume starts that model. When the model reports back through
 * onStartCompleted, the product info and buttons are filled in, and if the activity is still
 * active the thumbnail, recommended list and rating bar are started; onPause stops all of these
 * again. The product id is shared by every step and is kept across recreation. A layout change
 * rebuilds the views while keeping the list scroll position, which showRecommendScreen applies
 * once.
 */
package com.draratro.snei.vu.storeclient.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.dialog.SolsAlertDialogBuilder;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.storeclient.application.StoreClientConstants;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientPurchasedItem;
import com.draratro.snei.vu.storeclient.controller.StoreClientListBaseControl;
import com.draratro.snei.vu.storeclient.model.StoreClientAbsPlayParams;
import com.draratro.snei.vu.storeclient.model.StoreClientListItemInfo;
import com.draratro.snei.vu.storeclient.model.StoreClientPurchasedContentModel;
import com.draratro.snei.vu.storeclient.model.StoreClientWishList;
import com.draratro.snei.vu.storeclient.utility.StoreClientDownloadUtil;
import com.draratro.snei.vu.storeclient.utility.StoreClientFormatUtil;
import com.draratro.snei.vu.storeclient.view.IStoreClientList;
import com.draratro.snei.vu.storeclient.view.IStoreClientListBase;
import com.draratro.snei.vu.storeclient.view.StoreClientDetailThumbnailView;
import com.draratro.snei.vu.storeclient.view.StoreClientListBaseAdapter;
import com.draratro.snei.vu.storeclient.view.StoreClientRatingBar;
import com.draratro.snei.vu.storeclient.view.StoreClientTVInfoView;
import com.draratro.snei.vu.tracker.GASessionManager;

public class StoreClientPurchaseCompleteActivity extends StoreClientListBaseActivity implements
        IStoreClientListBase.OnListEventListener, StoreClientPurchasedContentModel.IObserver, IStoreClientListBase.OnListErrorEventListener{

    private static final int DLGID_CONFIRM_DELETE = 36864;
    static final String EXTRA_IS_FREE = "EXTRA_IS_FREE";

    /**
     * Product whose purchase is shown; restored from saved state or read from the launching
     * intent, then passed to the model, list, rating bar and buttons.
     */
    private String mProductId = null;
    private StoreClientPurchasedContentModel mPurchasedContent = null;
    private IStoreClientList mListView = null;
    /**
     * Scroll position saved across a layout change; null means nothing is waiting to be restored,
     * and showRecommendScreen clears it after applying it.
     */
    private Integer mListPosition = null;
    /**
     * Pixel offset of the first visible row from the list top, applied together with
     * mListPosition.
     */
    private int mListOffset = 0;
    private final Handler mHandler = new Handler();

    /**
     * Turns the title's selected state off and then on so that it is applied again after the title
     * text or the wish icon changes. It is always posted through mHandler, after its pending copy
     * is removed, so at most one run is queued.
     */
    private Runnable mSelectedTextView = new Runnable() {
        @Override
        public void run() {
            final TextView title = (TextView) findViewById(R.id.Recommend_TxtTitle);
            if (title != null) {
                title.setSelected(false);
                title.setSelected(true);
            }
        }
    };

    @Override
    protected void doCreate(final Bundle savedInstanceState) {
        setContentView(getContentViewId());
        final GASessionManager ga = GASessionManager.getInstance();
        ga.trackPageView("purchase/complete", this);
        // The SKU id comes only from a fresh launch; on recreation from saved state it stays null
        // when handed to the model, because only the product id is saved.
        String skuId = null;
        if (savedInstanceState != null) {
            mProductId = savedInstanceState.getString("PRODUCT_ID");
        }
        else {
            final Intent intent = getIntent();
            mProductId = intent.getStringExtra("PRODUCT_ID");
            skuId = intent.getStringExtra("SKU_ID");
            // Extras missing from the intent count as free, which never shows the dialog.
            final boolean isFree = intent.getBooleanExtra(EXTRA_IS_FREE, true);
            // A paid purchase shows the notice about downloading on other devices unless the user
            // has ticked "never show again" before, which stored true in this setting.
            if (isFree == false && SolsSettingsMgr.getDlOtherDevicesAlertSetting(this) == false) {
                showDialogIfPossible(DLGID_CONFIRM_DELETE);
            }
        }
        // Built before createViews so that the button listeners set there can read from it; it is
        // not started until onResume.
        mPurchasedContent = new StoreClientPurchasedContentModel(this, getStoreApplication(), skuId, this);
        createViews();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putString("PRODUCT_ID", mProductId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, and onPause stops it, so the content info is fetched again each
        // time the screen returns.
        mPurchasedContent.start(mProductId);
        updateWishIconVisibility();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops everything onStartCompleted started, and resets the download and streaming
        // controls to their hidden state.
        stopRecommendedList();
        getRatingBarView().doStop();
        enableFadingImg(false);
        mPurchasedContent.stop();
        disableDownloadAbs();
    }

    /**
     * Retries loading the content after a session was set up automatically, but only if it
     * succeeded and the screen is still active.
     */
    @Override
    protected void onCreateSessionAutoSelectComplete(final boolean isSuccess) {
        if (isActive() && isSuccess) {
            mPurchasedContent.start(mProductId);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Looked up before setContentView, so this tells whether the old layout had the product
        // detail area.
        final View scrollView = findViewById(R.id.storeclient_detail_recommend_screen_product_detail_area);

        super.onConfigurationChanged(newConfig);

        // obtain current list view position for restoring it
        if (mListView != null) {
            // An empty list restores to position 0. The offset is only updated when a first child
            // exists; otherwise the previous value is kept.
            mListPosition = mListView.getCount() > 0 ? mListView.getFirstVisiblePosition() : 0;
            final View childView = mListView.getChildAt(0);
            if (childView != null) {
                mListOffset = childView.getTop();
            }
        }

        // keep the loading indicator visibility to restore it after
        // setContentView()
        final int visibility = findViewById(R.id.storeclient_loading_indicator).getVisibility();

        // Replaces the whole view tree, so all views and listeners are created again below and the
        // model is restarted to fill them.
        setContentView(getContentViewId());

        // reset the list position when the old or the new layout has the
        // product detail area
        if (scrollView != null || findViewById(R.id.storeclient_detail_recommend_screen_product_detail_area) != null) {
            // Switching to or from a layout with the detail area changes the list rows (that area
            // is added as a list header when it is absent), so the old position is dropped and the
            // list starts at the top.
            mListPosition = 0;
            mListOffset = 0;
        }

        // restore the loading indicator visibility obtained before the layout
        // change
        findViewById(R.id.storeclient_loading_indicator).setVisibility(visibility);

        createViews();
        mPurchasedContent.start(mProductId);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Removes the redeem entry that the base menu adds.
        menu.removeItem(R.id.storeclient_menu_redeem);
        return true;
    }

    @Override
    public Dialog onCreateDialogFragment(final int id, final Bundle args, final SolsDialogFragment fragment) {
        final Dialog ret;
        switch (id) {
        // Builds the notice about downloading from other devices. Leaving the checkbox clear
        // changes nothing, so the notice appears again after the next paid purchase.
        case DLGID_CONFIRM_DELETE: {
            final SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(this, fragment);
            builder.setTitle(R.string.sols_strings_thank_dialog_title_txt);
            builder.setMessage(R.string.sols_strings_thank_dialog_available_to_download_from_other_device_txt);
            final CheckBox chkBox = new CheckBox(this);
            chkBox.setChecked(false);
            chkBox.setText(R.string.sols_strings_never_show_again_txt);
            builder.setView(chkBox);
            builder.setPositiveButton(R.string.sols_strings_button_ok_txt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface Dialog, final int id) {
                    // Only OK saves the choice; closing the dialog in any other way leaves the
                    // setting unchanged.
                    if (chkBox.isChecked()) {
                        SolsSettingsMgr.setDlOtherDevicesAlertSetting(StoreClientPurchaseCompleteActivity.this, true);
                    }
                }
            });
            ret = builder.create();
            break;
        }

        default:
            ret = super.onCreateDialogFragment(id, args, fragment);
            break;
        }
        return ret;
    }

    @Override
    public void onListEvent(final int eventType, final Object info) {
        // Events without data are ignored, including the count events that cast info to Integer
        // below.
        if (info == null) {
            return;
        }
        switch (eventType) {
        case 1:
            onItemSelected((StoreClientListItemInfo) info);
            break;
        // For these events info holds the number of recommended items. For example, 0 shows the
        // empty-list item and 5 hides it. The loading indicator is removed either way.
        case 2:
        case 3:
            hideLoadingIndicator();
            showRecommendScreen();
            setRecommendTitleVisibility(View.VISIBLE);
            findViewById(R.id.Sols_Recommend_Empty_Listitem).setVisibility(
                    (Integer) info > 0 ? View.GONE : View.VISIBLE);
            break;
        // Only removes the loading indicator, without revealing the recommended area.
        case 110:
            hideLoadingIndicator();
            break;
        default:
            break;
        }
    }

    @Override
    public void onErrorEvent(final int type, final int cause) {
        // Only error type 1 is handled, and only while the activity is active; other types are
        // dropped.
        if (type == 1) {
            if (isActive()) {
                doHandleBrowseMWError(cause);
            }
        }
    }

    // implements StoreClientPurchasedContentModel.IObserver
    @Override
    public void onStartCompleted(final boolean isContentInfoAvailable) {
        // Title and TV info are shown even when content info is unavailable. In that case the
        // download and streaming controls are hidden instead.
        showProductInfo();
        if (isContentInfoAvailable) {
            showContentInfoView();
        }
        else {
            disableDownloadAbs();
        }
        // The callback can arrive after onPause, so the parts that onPause stops are only started
        // while the screen is active.
        if (isActive()) {
            enableFadingImg(true);
            startRecommendedList();
            getRatingBarView().doStart(mProductId);
        }
    }

    // implements StoreClientPurchasedContentModel.IObserver
    @Override
    public void onStartError(final int errorCause, final boolean isNeedRetry) {
        // A retry restarts the model with the same product id. Otherwise the error goes to the
        // shared browse error handling.
        if(isNeedRetry) {
            mPurchasedContent.start(mProductId);
        }
        else {
            doHandleBrowseMWError(errorCause);
        }
    }

    /*
     * Create layout
     */
    private void createViews() {
        createGoHomeButton();
        createRecommendedList();
    }

    /**
     * Must run after setContentView, because it binds to the current layout's views and is called
     * again after every layout change.
     */
    private void createRecommendedList() {
        mListView = (IStoreClientList) findViewById(R.id.ListViewRecommend);

        ViewGroup view = (ViewGroup) findViewById(R.id.storeclient_detail_recommend_screen_product_detail_area);
        // When the layout has no product detail area, the download and streaming buttons are
        // inflated as a header row of the recommended list, so they scroll with it.
        // setButtonListener is called only after this header is added.
        if(view == null) {
            view = (ViewGroup) getLayoutInflater().inflate(R.layout.storeclient_detail_recommend_btn, null);
            mListView.addHeaderView(view);
        }
        setButtonListener();
        // The adapter and the control are both created with the same factory type and the same
        // list view, then attached to the list as one pair.
        final StoreClientListBaseAdapter adapter = StoreClientListFactory.createAdapter(6,
                this, mListView);
        final StoreClientListBaseControl control = StoreClientListFactory.createControl(
                6, adapter, mListView);
        mListView.setListModule(adapter, control);
        mListView.doCreate();
        // The thumbnail and the info row stay hidden until showRecommendScreen reveals them.
        findViewById(R.id.ImgThumbnail).setVisibility(View.INVISIBLE);
        findViewById(R.id.LinearLayout01_recommend).setVisibility(View.INVISIBLE);

        // Without valid recommendations the list listeners are never set, so no list events arrive
        // and the screen is shown at once. Otherwise the loading indicator stays until a count or
        // error event arrives.
        if (isRecommendationValid() == false) {
            // show the recommended area without starting the list retrieval
            showRecommendScreen();
        }
        else {
            mListView.setListEventListener(this);
            mListView.setErrorEventListener(this);
            showLoadingIndicator();
        }
    }

    /**
     * Each listener reads the model when it is clicked, not when it is set, so values loaded later
     * by the model are used.
     */
    private void setButtonListener() {
        final View downloadButton = findViewById(R.id.purchase_complete_download_button);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The download request uses the SD video item's content id, URL and file id. The
                // streaming flag tells whether the same product also has an MPEG-DASH SD item.
                final Intent intent = new Intent("com.sonyericsson.video.action.START_DOWNLOAD");
                intent.putExtra("com.sonyericsson.video.extra.PRODUCT_ID", mProductId);
                intent.putExtra("com.sonyericsson.video.extra.CONTENT_ID",
                        mPurchasedContent.getContentId(StoreClientPurchasedItem.TDrmType.VIDEO_SD));
                intent.putExtra("com.sonyericsson.video.extra.CONTENT_URL",
                        mPurchasedContent.getContentUrl(StoreClientPurchasedItem.TDrmType.VIDEO_SD));
                intent.putExtra("com.sonyericsson.video.extra.FILE_ID",
                        mPurchasedContent.getFileId(StoreClientPurchasedItem.TDrmType.VIDEO_SD));
                intent.putExtra("com.sonyericsson.video.extra.SIZE", mPurchasedContent.getSize());
                intent.putExtra("com.sonyericsson.video.extra.EXPIRATION", mPurchasedContent.getEndDate());
                intent.putExtra("com.sonyericsson.video.extra.STREAMING_AVAILABLE",
                        mPurchasedContent.isSupported(StoreClientPurchasedItem.TDrmType.MPEG_DASH_SD));
                intent.putExtra("android.intent.extra.TITLE", mPurchasedContent.getTitle());
                startActivity(intent);
            }
        });
        final View absButton = findViewById(R.id.purchase_complete_abs_button);
        absButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String contentId = mPurchasedContent.getContentId(StoreClientPurchasedItem.TDrmType.MPEG_DASH_SD);
                final String contentUrl = mPurchasedContent.getContentUrl(StoreClientPurchasedItem.TDrmType.MPEG_DASH_SD);
                // Nothing happens unless the MPEG-DASH SD item has both a content id and a URL.
                if (! (contentId == null || contentUrl == null)) {
                    final Long absPlayExpirationTime = mPurchasedContent.getAbsPlayExpirationTime();
                    final StoreClientAbsPlayParams absPlayParams = new StoreClientAbsPlayParams();
                    absPlayParams.setProductId(mProductId);
                    absPlayParams.setContentId(contentId);
                    absPlayParams.setContentUrl(contentUrl);
                    absPlayParams.setExpireTime(absPlayExpirationTime);
                    absPlayParams.setIsFirstTimeAbsPlay(mPurchasedContent.isFirstAbsPlay());
                    absPlayParams.setTitle(mPurchasedContent.getTitle());
                    StoreClientDownloadUtil.playAbsContents(StoreClientPurchaseCompleteActivity.this, absPlayParams,
                            true);
                }
            }
        });
        final View myCollectionButton = findViewById(R.id.purchase_complete_mycollection_button);
        myCollectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intentForMyCollection = new Intent("com.sonyericsson.video.action.SHOW_COLLECTION");
                startActivity(intentForMyCollection);
            }
        });
    }

    /**
     * Can be reached both from createRecommendedList and from the list count events, so it may run
     * more than once for one layout.
     */
    private void showRecommendScreen() {
        findViewById(R.id.ListViewRecommend).setVisibility(View.VISIBLE);
        findViewById(R.id.ImgThumbnail).setVisibility(View.VISIBLE);
        findViewById(R.id.LinearLayout01_recommend).setVisibility(View.VISIBLE);
        setRecommendTitleVisibility(View.VISIBLE);
        // Posted so that the selection is applied after the list has been laid out. The saved
        // position is then cleared, so a later call does not jump back to it.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                if (mListPosition != null) {
                    // restore list view position
                    mListView.setSelectionFromTop(mListPosition, mListOffset);
                    mListPosition = null;
                    mListOffset = 0;
                }
            }
        });
        // Also started from onStartCompleted, so the rating bar can be started twice for one load.
        getRatingBarView().doStart(mProductId);
    }

    private void showProductInfo() {
        final TextView title = (TextView) findViewById(R.id.Recommend_TxtTitle);
        final String titleStr = mPurchasedContent.getTitle();
        // A null or empty title falls back to the default video title string.
        if (titleStr != null && !titleStr.isEmpty()) {
            title.setText(titleStr);
        }
        else {
            title.setText(R.string.sols_strings_default_video_title_txt);
        }

        final StoreClientTVInfoView tvInfoView = (StoreClientTVInfoView) findViewById(R.id.storeclient_detail_tv_information);
        int layoutGravity = Gravity.LEFT;
        // A boolean resource chooses centred TV info; otherwise it is left-aligned.
        if (getResources().getBoolean(R.bool.storeclient_purchasecomplete_tvinfo_gravity_center)) {
            layoutGravity = Gravity.CENTER;
        }
        tvInfoView.set(mPurchasedContent.getSeriesName(), mPurchasedContent.getSeasonName(),
                mPurchasedContent.getSeasonOrder(), mPurchasedContent.getEpisodeNumber(), layoutGravity);

        mHandler.removeCallbacks(mSelectedTextView);
        mHandler.post(mSelectedTextView);

        updateWishIconVisibility();
    }

    /**
     * Guests and screens without a product id always hide the wish icon.
     */
    private void updateWishIconVisibility() {
        boolean isExist = false;
        if (! (isGuestSession() || mProductId == null)) {
            try {
                isExist = StoreClientWishList.getInstance().isExist(mProductId);
            } catch(IllegalStateException e) {
                StoreClientConstants.warningLog(getClass().getSimpleName(),
                        "StoreClientWishList not initialized, finishing activity.");
                finish();
                return;
            }
        }
        setWishIconVisibility(isExist);
    }

    private void setWishIconVisibility(final boolean used) {
        final View wishIcon = findViewById(R.id.Recommend_ImgWish);

        if (used) {
            wishIcon.setVisibility(View.VISIBLE);
        }
        else {
            wishIcon.setVisibility(View.GONE);
        }

        // A change to the icon's visibility can change the title's layout, so the title selection
        // is applied again.
        mHandler.removeCallbacks(mSelectedTextView);
        mHandler.post(mSelectedTextView);
    }

    /**
     * Does nothing when the layout lacks the heading or recommendations are not valid, so the
     * heading stays hidden in those cases.
     */
    private void setRecommendTitleVisibility(final int visibility) {
        final View view = findViewById(R.id.Sols_Recommended);
        if (view != null && isRecommendationValid()) {
            view.setVisibility(visibility);
        }
    }

    /**
     * With true, it loads the model's thumbnail, or the built-in video icon when the URL is null
     * or empty. With false, it stops the thumbnail view.
     */
    private void enableFadingImg(final boolean start) {
        final StoreClientDetailThumbnailView imageView = (StoreClientDetailThumbnailView) findViewById(R.id.ImgThumbnail);
        if (start) {
            final String url = mPurchasedContent.getThumbnailUrl();
            if (url != null && !url.isEmpty()) {
                imageView.doStart(url);
            }
            else {
                imageView.doStart(R.drawable.sols_item_content_video_large_p_icn);
            }
        }
        else {
            imageView.doStop();
        }
    }

    /**
     * Chooses the controls from two model flags. Downloadable with MPEG-DASH: the status text is
     * hidden, and the streaming button, its guide text and "watch later" are shown. Downloadable
     * without it: the status text and size are shown with "download later". Stream-only: the
     * streaming status is shown, the download area is hidden, and the streaming button is shown
     * without its guide. Neither flag: only the collection button is made visible.
     */
    private void showContentInfoView() {
        final TextView state = (TextView) findViewById(R.id.TxtState);
        final Button absBtn = (Button) findViewById(R.id.purchase_complete_abs_button);
        final Button myCollectionBtn = (Button) findViewById(R.id.purchase_complete_mycollection_button);
        final View absGuide = findViewById(R.id.purchase_complete_abs_guide_text);
        final TextView size = (TextView) findViewById(R.id.purchase_complete_download_size);

        myCollectionBtn.setVisibility(View.VISIBLE);

        if (mPurchasedContent.isDownloadable()) {
            state.setText(R.string.sols_strings_status_you_have_purchased_txt);

            state.setVisibility(View.VISIBLE);
            findViewById(R.id.purchase_complete_download_abs_btn_area).setVisibility(View.VISIBLE);
            // The size is formatted from the model's byte size for display next to the download
            // button.
            size.setText(StoreClientFormatUtil.toSizeString(mPurchasedContent.getSize(), this));
            findViewById(R.id.purchase_complete_download_btn_area).setVisibility(View.VISIBLE);
            if (mPurchasedContent.isSupported(StoreClientPurchasedItem.TDrmType.MPEG_DASH_SD)) {
                state.setVisibility(View.GONE);
                absBtn.setVisibility(View.VISIBLE);
                absGuide.setVisibility(View.VISIBLE);
                myCollectionBtn.setText(R.string.sols_strings_button_watch_later_txt);
            }
            else {
                absBtn.setVisibility(View.GONE);
                absGuide.setVisibility(View.GONE);
                myCollectionBtn.setText(R.string.sols_strings_button_download_later_txt);
            }
        }
        else if (mPurchasedContent.isSupported(StoreClientPurchasedItem.TDrmType.MPEG_DASH_SD)) {
            state.setText(R.string.sols_strings_dls_purchased_stream_txt);
            state.setVisibility(View.VISIBLE);
            findViewById(R.id.purchase_complete_download_abs_btn_area).setVisibility(View.VISIBLE);
            findViewById(R.id.purchase_complete_download_btn_area).setVisibility(View.GONE);
            absBtn.setVisibility(View.VISIBLE);
            absGuide.setVisibility(View.GONE);
            myCollectionBtn.setText(R.string.sols_strings_button_watch_later_txt);
        }
    }

    /**
     * Hides the status text, the download and streaming area and the streaming guide. It leaves
     * the collection button visible as "watch later", so the user can still reach the collection.
     */
    private void disableDownloadAbs() {
        final TextView state = (TextView) findViewById(R.id.TxtState);
        state.setVisibility(View.GONE);
        final Button myCollectionBtn = (Button) findViewById(R.id.purchase_complete_mycollection_button);
        myCollectionBtn.setText(R.string.sols_strings_button_watch_later_txt);
        myCollectionBtn.setVisibility(View.VISIBLE);
        findViewById(R.id.purchase_complete_download_abs_btn_area).setVisibility(View.GONE);
        findViewById(R.id.purchase_complete_abs_guide_text).setVisibility(View.GONE);
    }

    /**
     * Without valid recommendations the list is never started, which matches createRecommendedList
     * not setting its listeners.
     */
    private void startRecommendedList() {
        if (isRecommendationValid()) {
            mListView.doStart(mProductId);
        }
    }

    /**
     * Null before createViews has run, which onPause can meet.
     */
    private void stopRecommendedList() {
        if (mListView != null) {
            mListView.doStop();
        }
    }

    @Override
    protected void onItemSelected(final StoreClientListItemInfo baseItem) {
        onItemSelected(baseItem, mProductId);
    }

    private StoreClientRatingBar getRatingBarView() {
        return ((StoreClientRatingBar) findViewById(R.id.RecommendRatingStar));
    }

    @Override
    protected void onClearListView() {
    }

    @Override
    protected int getContentViewId() {
        return R.layout.storeclient_detail_recommend_screen;
    }

    /**
     * Returns null; this activity holds its list in mListView and never passes it through these
     * getters.
     */
    @Override
    protected IStoreClientList getListView() {
        return null;
    }

    @Override
    protected StoreClientListBaseAdapter getListAdapter() {
        return null;
    }

    @Override
    protected StoreClientListBaseControl getListControl() {
        return null;
    }
}
