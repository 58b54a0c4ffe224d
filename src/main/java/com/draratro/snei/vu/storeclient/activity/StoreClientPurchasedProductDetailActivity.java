package com.draratro.snei.vu.storeclient.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storebrowsemw.BrowseMwProduct;
import com.draratro.snei.vu.storebrowsemw.BrowseMwRate;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientCacheCreator;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientSessionCreator;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientStartupOperator;
import com.draratro.snei.vu.storeclient.activity.utility.StoreClientShareInfoLauncher;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.storeclient.controller.StoreClientListBaseControl;
import com.draratro.snei.vu.storeclient.model.StoreClientAbsPlayParams;
import com.draratro.snei.vu.storeclient.model.StoreClientListItemInfo;
import com.draratro.snei.vu.storeclient.utility.StoreClientDownloadUtil;
import com.draratro.snei.vu.storeclient.utility.StoreClientFormatUtil;
import com.draratro.snei.vu.storeclient.utility.StoreClientMultiThumbnailDownloader;
import com.draratro.snei.vu.storeclient.utility.StoreClientProductDetailGetter;
import com.draratro.snei.vu.storeclient.utility.StoreClientProductDetailInterpreter;
import com.draratro.snei.vu.storeclient.view.IStoreClientList;
import com.draratro.snei.vu.storeclient.view.IStoreClientListBase;
import com.draratro.snei.vu.storeclient.view.StoreClientDetailThumbnailView;
import com.draratro.snei.vu.storeclient.view.StoreClientListBaseAdapter;
import com.draratro.snei.vu.storeclient.view.StoreClientProductDetailInfoView;
import com.draratro.snei.vu.storeclient.view.StoreClientRatingBar;
import com.draratro.snei.vu.storeclient.view.StoreClientTVInfoView;
import com.draratro.snei.vu.tracker.GASessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Represents the Purchased Product Detail screen.
 *
 */
public class StoreClientPurchasedProductDetailActivity extends StoreClientListBaseActivity
                                                       implements StoreClientProductDetailGetter.Listener,
                                                                  IStoreClientListBase.OnListEventListener,
                                                                  IStoreClientListBase.OnListErrorEventListener {

	/**
	 * This key stores the intent action in the saved state so it can be restored in doCreate.
	 */
	private static final String EXTRA_KEY_ACTION = "EXTRA_KEY_ACTION";

    // Activity parameters
    private String mFileId = null;
    private String mContentId = null;
    private String mProductTitle = null;
    private boolean mLaunchedFromPlayer = false;
    private boolean mSkipUsageWarning = false;
    private String mFilePath = null;
    
    private boolean mOfflineMode = false;
    private StoreClientProductDetailGetter mProductGetter = null;
    
    private BrowseMwProduct mProductInfo = null;
    
    // Metadata shown for the purchased product (expiration, runtime, size).
    private Long   mExpiryDate = null;
    private Long   mDuration = null;
    private Long   mSize = null;
    
    // Parameters for ABS playback
    private boolean mIsFirstTimeAbsPlay = false;
    private long mTimeLimitAbsPlay = 0L;
    
    // UI contents.
    private IStoreClientList mListView = null;
    private StoreClientListBaseAdapter mListAdapter = null;
    private StoreClientListBaseControl mListControl = null;
    
    /**
     * Initialize the instance.<br>
     * This function will be called on function of [onCreate] in super class.
     * @param savedInstanceState bundle instance. can be null.
     */
    @Override
    protected void doCreate(Bundle savedInstanceState) {
        // The play button stays invisible until updatePlaybackButton decides its state.
        setContentView(getContentViewId());
        LinearLayout playButton = (LinearLayout)findViewById(R.id.storeclient_purchased_product_play_button);
        if( playButton != null){
    		playButton.setVisibility(View.INVISIBLE);
    	}
    	
        if ( savedInstanceState == null ) {
            pullOutInformationFromBundle(getIntent().getExtras());
        } else {
            pullOutInformationFromBundle(savedInstanceState);
            // The intent action is restored as well, because it decides the play button label, the
            // playback path and which ABS values get saved.
            getIntent().setAction(savedInstanceState.getString(EXTRA_KEY_ACTION));
        }
        
        showLoadingIndicator();
        // Product info is requested only after the startup check succeeds, in onStartupSuccessful.
        doStartupCheck(3);
    }
    
    /**
     * Save the current state of this activity.
     * @param outState the bundle instance to be save.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    	
        outState.putString(EXTRA_KEY_ACTION, getIntent().getAction());
        outState.putString("CONTENT_ID", mContentId);
        outState.putString("FILE_ID", mFileId);
        outState.putString("PRODUCT_TITLE", mProductTitle);
        outState.putString("FILEPATH", mFilePath);
        outState.putLong("FILE_SIZE", mSize);
        outState.putLong("DURATION", mDuration);
        // EXPIRE_DATE is omitted when null, so on restore the key is absent and mExpiryDate stays
        // null.
        if (mExpiryDate != null) {
            outState.putLong("EXPIRE_DATE", mExpiryDate);
        }
        outState.putBoolean("LAUNCHED_FROM_PLAYER", mLaunchedFromPlayer);
        outState.putBoolean("SKIP_DATA_USAGE_WARNING", mSkipUsageWarning);
        
        // save parameters for playback
        if(getIntent().getAction().equals("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_INFORMATION_FOR_ABS")){
        	outState.putBoolean("FIRST_TIME_PLAYING", mIsFirstTimeAbsPlay);
        	outState.putLong("EXPIRE_TIME_AFTER_PLAYED", mTimeLimitAbsPlay);
        }


    }
    
    /**
     * Begin to render the screen again.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Online resume needs product info, and offline resume needs the offline flag. Each one
    	// restarts what onPause stopped.
    	if ( mProductInfo != null ) {
    		resumeOnlineScreen();
    	}
    	
    	if ( mOfflineMode ) {
    		resumeOfflineScreen();
    	}
    }
    
    /**
     * Clear the resouce.
     */
    @Override
    protected void onPause() {
    	super.onPause();   
    	
    	// Thumbnail, rating icon, rating bar and list are all stopped here and restarted by the
    	// resume methods.
    	clearThumbnail();
    	    	
        ImageView ratingIcon = (ImageView)findViewById(R.id.storeclient_purchased_product_ratingicon);
    	if ( ratingIcon != null ) {
    		ratingIcon.setImageBitmap(null);
    	}
    	
    	if ( getRatingBarView() != null ) {
    		getRatingBarView().doStop();
    	}
    	
    	if ( mListView != null ) {
    		mListView.doStop();
    	}
    }
    
    /**
     * Free all resources.
     */
    @Override
    protected void doDestroy() {
        super.doDestroy();
        
    	if ( mListView != null ) {
    		mListView.doDestroy();
    	}
    	
    	// This drops the getter. Its result callback also clears this reference.
    	mProductGetter = null;
    }
    
    /**
     * Restore the top screen view and re-adjust the details.
     *
     * @param newConfig - Newly set configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        // Visibility and the detail view's state are read before the super call, and every view is
        // looked up again after it, so the saved values are reapplied to whatever views exist once
        // the configuration change is handled.
        int visibility = findViewById(R.id.storeclient_purchased_product_main).getVisibility();

    	Bundle bundle = new Bundle();
    	if ( mProductInfo != null ) {
        	StoreClientProductDetailInfoView productDetailView = (StoreClientProductDetailInfoView) findViewById(R.id.storeclient_purchased_product_detail_info);
        	productDetailView.getBundle(bundle);
    	}

        View scrollView = findViewById(R.id.storeclient_purchased_product_detail_area);

        super.onConfigurationChanged(newConfig);

        findViewById(R.id.storeclient_purchased_product_main).setVisibility(visibility);
        
    	if ( mProductInfo != null ) {
        	StoreClientProductDetailInfoView productDetailView = (StoreClientProductDetailInfoView) findViewById(R.id.storeclient_purchased_product_detail_info);
        	productDetailView.setBundle(bundle);
        	// Passing true reuses the existing adapter and control, so the recommend list is not
        	// rebuilt from scratch.
        	showOnlineScreen(true);
        	// The detail area may be present in the views captured before the change or in those
        	// after it. The list is scrolled back to the top only when either one has it and the
        	// list view exists.
        	if( (scrollView != null || findViewById(R.id.storeclient_purchased_product_detail_area) != null) && mListView != null) {
                mListView.setSelectionFromTop(0,0); // Scroll to top.
        	}
    	} else if ( mOfflineMode ) {
    		showOfflineScreen(true);
    	}
    }        
    
    /**
     * The events that are executed when the Menu button is pressed.<br>
     * Call the onCreateOptionsMenu function of the base class and clear the menu.
     * @param menu Menu instance.
     * @return true. Show the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        // The base menu is cleared, so this screen shows no menu items, while returning true still
        // lets the menu open.
        menu.clear();     
        return true;
    }
    
    /**
     * Returns the state of the transition to Movie Tab window ( always false ).
     * @return false.
     */
    @Override
    protected boolean doShowMovieTransitionMenu() {
    	return false;
    }

    /**
     * Get the content view's Resouce-ID.
     * @return Resouce-ID
     */
    @Override
    protected int getContentViewId() {
        return (R.layout.storeclient_purchased_product_detail_screen);
    }
    
    /**
     * Returns the List object included in the current screen.
     * @return List object.
     */
    @Override
    protected IStoreClientList getListView() {
    	// The recommend list is exposed only when online, validated and with product info loaded.
    	// Otherwise the base class sees no list.
    	return (!mOfflineMode && getStoreApplication().isAlreadyValidate() && mProductInfo != null)
    	? (IStoreClientList) findViewById(R.id.storeclient_purchased_product_recommend_list)
         : null;

    }
    
    /**
     * Return the ListAdapter for the current list view.
     * @return ListAdapter for the list view.
     */
    @Override
    protected StoreClientListBaseAdapter getListAdapter() {
    	return mListAdapter;
    }
    
    /**
     * Returns the ListControl for the current list view.
     * @return ListControl for the list view.
     */
    @Override
    protected StoreClientListBaseControl getListControl() {
    	return mListControl;
    }
    
    /**
     * Remove the list view of the current screen.<br>
     * This function is called from the parent class.
     */
    @Override
    protected void onClearListView() {
    	mListView = null;
    }
    
    /**
     * The operation to do after Authentication-check has been successful.
     */
    @Override
    protected void onStartupSuccessful() {

    	GASessionManager.getInstance().trackPageView( "browse/mediainfo", this );
    	getProductInfo();
    }
    
    /**
     * The operation to do after session-creation has been successful.
     * @param isSuccess - true:success.
     */
    @Override
    protected void onCreateSessionAutoSelectComplete(boolean isSuccess) {
    	
    	if ( isSuccess ) {
    		// With no product yet, the product request is retried on the new session. Otherwise
    		// the recommend list starts only while active, since onResume starts it through
    		// resumeOnlineScreen otherwise.
    		if ( mProductInfo == null  ) {
    			// try to get product info.
    			getProductInfo();
    		} else if ( isActive() ) {
    			// download recommend-list.
    			mListView.doStart(mProductInfo.getId());
    		}
    	}
    }
    
    /**
     * The operation to execute when Authertication-check has failed.
     * @param isCancelled - true:the check was cancelled.
     */
    @Override
	protected void onStartupFailed(boolean isCancelled) {
    	// Only a cancelled check is passed to the base class. Any other failure falls back to the
    	// offline screen built from the launch parameters.
    	if ( isCancelled ) {
    		super.onStartupFailed(isCancelled);
    	} else {
    		showOfflineScreen(false);
    	}
    }
    
    /**
     * Notify the event processing of the Product is complete.
     * @param errorCode Error code.
     * @param productInfo Product information.
     */
    @Override
    public void notifyProductGetComplete(int errorCode, BrowseMwProduct productInfo) {
    	
    	// Each getter serves one request. Clearing it here makes the next getProductInfo call
    	// build a new one.
    	mProductGetter = null;
    	
    	switch ( errorCode ) {
    	case 101:
    		// success to get product info.
    		mProductInfo = productInfo;
    		showOnlineScreen(false);
    		break;
    	case 102:
    		// session has to be re-created.
    		createSessionAutoSelect();
    		break;
    	default:
    		// failure to get product info. (show offline mode).
    		showOfflineScreen(false);
    	}
    }
    
    /**
     * Notify the event result of the List operaion is complete. 
     * @param type The List event type.
     * @param info  The List event result. (list item info or item count)
     */
    @Override
    public void onListEvent(int type, Object info) {
    	
    	// A null info is ignored for every type, including the ones that would otherwise go to the
    	// base class.
    	if ( info != null ) {
    		// inquire the event type.
    		switch ( type ) {
    		case 1:
    			// Go to product-detail screen.
    			launchDetailScreen((StoreClientListItemInfo) info);
    			break;
    		case 2:
    		case 3:
    			// stop the loading indicator.
    			hideLoadingIndicator();
    			
    			// For types 2 and 3, info is an Integer item count. Zero or a negative count means
    			// the list is empty.
    			if ( ((Integer) info).intValue() <= 0 ) {
    				// when list is empty.
    				showListEmptyText();
    			}
    			break;
    		default:
    			// other type.
    			super.onListEvent(type, info);
    			break;
    		}
    	}
    }
    
    /**
     * Control error events of the List.
     * 
     * @param type Event type.
     * @param errCode Error result
     */
    @Override
    public void onErrorEvent(int type, int errCode) {
    	// Errors arriving while the screen is inactive are dropped. Code 102 goes to
    	// doHandleBrowseMWError, and anything else is shown as an empty list.
    	if ( isActive() ) {
        	if ( errCode == 102 ) {
        		//
        		// If the cause is Auth-relation, then cancel the request.
        		//
        		doHandleBrowseMWError(errCode);
        	} else {
        		//
        		// otherwise, show a empty-message and hide loading-indicator.
        		//
				hideLoadingIndicator();
    			showListEmptyText();
        	}
    	}
    }
    
    /**
     * The processing when starting the loading indicator.
     * parameter id The specified identifier.
     */
    @Override
    protected void onShowLoadingIndicator(int id) {
    	// The main area is hidden before the indicator appears, and onHideLoadingIndicator makes
    	// it visible again.
    	findViewById(R.id.storeclient_purchased_product_main).setVisibility(View.GONE);
    	super.onShowLoadingIndicator(id);
    }
    
    /**
     * The processing when stopping the loading indicator.
     * parameter id The specified identifier.
     */
    @Override
    protected void onHideLoadingIndicator(int id){
    	   // The visibility change is posted to this thread's Looper, so it runs only after the
    	   // current message finishes. By then super.onHideLoadingIndicator below has already done
    	   // its work, and the main area reappears after the indicator is hidden rather than
    	   // before.
    	   Handler h = new Handler();
   	       h.post(new Runnable() {
   	              public void run()         
		   	      {                                                           
		   	       findViewById(R.id.storeclient_purchased_product_main).setVisibility(View.VISIBLE);
		   	      }
	   	       });
	   	    super.onHideLoadingIndicator(id);
    }
    
    /**
     * Get the fixed view list information of the List defined for the current screen.
     * @return FixedViewInfo object array for the screen.
     */
    @Override
    protected List<FixedViewInfo> getHeaderViews() {
    	
    	List<FixedViewInfo> headerViewsArrayList = new ArrayList<FixedViewInfo>();
    	
    	ViewGroup view = (ViewGroup) getLayoutInflater().inflate(
    			R.layout.storeclient_purchased_product_detail_list_header, null);
        // The header can be selected only if it contains a focusable view.
        boolean headerSelectable = view.hasFocusable();
        
    	headerViewsArrayList.add(new FixedViewInfo(view, null, headerSelectable));

    	return headerViewsArrayList;
    }
    
    /**
     * Show the expiration date, runtime and size of the product.
     */
    private void showMetaData(){
    	
    	TextView txt = (TextView) findViewById(R.id.storeclient_purchased_product_expire_txt);
    	
    	if(txt != null){
    		// Zero or a negative expiry also hides the row. The row is changed only when its text
    		// view exists in the current layout.
    		if(mExpiryDate != null && mExpiryDate > 0){
    			findViewById(R.id.storeclient_purchased_product_expire).setVisibility(View.VISIBLE);
   			 	txt.setText(StoreClientFormatUtil.toDateString(mExpiryDate, this));    			
    		}else{
    			findViewById(R.id.storeclient_purchased_product_expire).setVisibility(View.GONE);
    		}
    	}
    	
    	if(mDuration != null){
			txt = (TextView) findViewById(R.id.storeclient_purchased_product_runtime);
			// Duration is in milliseconds, and integer division truncates to whole seconds:
			// 5400999 ms becomes "5400".
			String totalSecond = Long.toString(mDuration/1000);
			txt.setText(StoreClientProductDetailInterpreter.secondToMinuteForRunTime(this, totalSecond));
    	}
    	
    	if(mSize != null){
    		txt = (TextView) findViewById(R.id.storeclient_purchased_product_size);
    		txt.setText(StoreClientFormatUtil.toSizeString(mSize, this));
    	}
    }

    /**
     * Request the product information.
     */
    private void getProductInfo() {
    	if ( mProductGetter == null ) {
    		mProductGetter = new StoreClientProductDetailGetter(this, getStoreApplication().getBrowseRetriever());
    	}
		// A false return means the request could not be issued at all, and no
		// notifyProductGetComplete callback is counted on.
		boolean success = mProductGetter.getProductInfoWithConvert(mContentId, mFileId, false);
		if( !success) {
			// cannot conntinue processing.
			showOfflineScreen(false);
		}
    }
    
    /**
     * Create a recommended list.
     * @param isAlreadyCreated false:Create new list and adapter.
     */
    private void createRecommendList(boolean isAlreadyCreated){
    	
        //
        // Get the List-View.
        //
    	mListView = (IStoreClientList)findViewById(R.id.storeclient_purchased_product_recommend_list);
        
        if ( !isAlreadyCreated ) {
        	//
        	// Create an adapter and a control to the List-View. 
        	//
        	if(findViewById(R.id.storeclient_purchased_product_detail_area) == null){
        		setHeaderViews(mListView);
        	}
        	mListAdapter = StoreClientListFactory.createAdapter(6, this, mListView);
        	mListControl = StoreClientListFactory.createControl(6, mListAdapter, mListView);
            mListView.setListModule(mListAdapter, mListControl);
        }
    	// doCreate and both listeners run on every call, even when the adapter is reused, because
    	// showListEmptyText may have detached the listeners.
    	mListView.doCreate();
    	mListView.setListEventListener(this); 
        mListView.setErrorEventListener(this);
    	
        if ( mListView.getVisibility() != View.VISIBLE ) {
        	mListView.setVisibility(View.VISIBLE);
        }

    }
    
    /**
     * Show the contents screen.
     * @param isAlreadyCreated false:Create a new list and adapter.
     */
    private void showOnlineScreen(boolean isAlreadyCreated) {
		createGoHomeButton();

		updatePlaybackButton();

		createRecommendList(isAlreadyCreated);

		updateButtons();

		// The server's name replaces the launch title, so Rate, saved state and playback use it
		// from here on. A null or empty name falls back to the default title string.
		mProductTitle = mProductInfo.getName();
		if ( mProductTitle == null || mProductTitle.isEmpty() ) {
			mProductTitle = getString(R.string.sols_strings_default_video_title_txt);
		}
		
		showTitle(mProductTitle);
		
    	StoreClientProductDetailInfoView productDetailView = (StoreClientProductDetailInfoView) findViewById(R.id.storeclient_purchased_product_detail_info);
    	productDetailView.setVisibility(View.VISIBLE);
    	productDetailView.set(mProductInfo, this);
		
    	showTvInfo();

    	TextView txtView = (TextView)findViewById(R.id.storeclient_purchased_product_year);
    	// A missing year leaves the text empty, but the view is still shown.
    	txtView.setText(mProductInfo.get("year"));
    	txtView.setVisibility(View.VISIBLE);
    	
    	View detailArea = findViewById(R.id.storeclient_purchased_product_detail_area);
    	if(detailArea != null){
    		detailArea.setVisibility(View.VISIBLE);
    	}
    	setRecommendTitleVisibility(View.VISIBLE);
		
        // When inactive, the downloads are left to onResume, which calls resumeOnlineScreen.
        if (isActive()) {
        	resumeOnlineScreen();
        }
    }
    
    /**
     * Start to get the displayed image.
     */
    private void resumeOnlineScreen() {
        // show rating icon if have.
        setRatingIcon();
        
        // If recommendations are not valid, nothing is requested. The indicator is stopped here
        // instead of when a list event arrives.
        if ( isRecommendationValid() ) {
            // download list.
            mListView.doStart(mProductInfo.getId());
        } else {
            // stop the loading indicator.
            hideLoadingIndicator();
            // show list-empty message.
            showListEmptyText();
        }
        
        // download picture.
        getRatingBarView().doStart(mProductInfo.getId());
        
        showThumbnail();
        showMetaData();

    }
    
    @Override
    protected StoreClientStartupOperator onCreateStartupOperator(StoreClientApplication sa, Context context, StoreClientStartupOperator.IHandler handler, int startupCheckType) {
    	// This operator customizes the usage warning, the old-app warning and the handling of
    	// session errors.
    	StartupOperator ret = new StartupOperator(sa, context, handler, startupCheckType);
        return ret;
    }

	@Override
	public void notifyForceLaunchHome() {
		
		// A forced return home simply closes this screen.
		finish();
	}

	//***********************************************************************
	// Offline-Mode
	//***********************************************************************
	/**
	 * Show the data taken from Database.<br>
	 * This function is called when the failure of getting contents-imformation from server.<br>
	 * @param isAlreadyCreated
	 */
	private void showOfflineScreen(boolean isAlreadyCreated) {
		
    	createGoHomeButton();
    	updatePlaybackButton();
    	
    	final ScrollView scrollView = (ScrollView)findViewById(R.id.purchased_product_scroll_for_offline);
    	if(scrollView != null){
        	List<FixedViewInfo> header_infos = getHeaderViews();
    		// getHeaderViews always returns exactly one entry. It inflates a new header each time,
    		// and that view is placed in the scroll view instead of a list.
    		FixedViewInfo info = header_infos.get(0);
    		View headerView = info.view;
        	scrollView.addView(headerView);
        	scrollView.setVisibility(View.VISIBLE);
    	}

		// The flag is set before updateButtons, so the second run of updatePlaybackButton sees
		// offline mode (the first run above did not), and Rate and Share get disabled.
		// showListEmptyText also depends on it to pick the offline empty text.
		mOfflineMode = true;
        updateButtons();
        showTitle(mProductTitle);
		hideLoadingIndicator();
        showListEmptyText();

        if (isActive()) {
        	resumeOfflineScreen();
        }
	}
	
    /**
     * Show displayed image.
     */
    private void resumeOfflineScreen() {
    	showThumbnail();
    	showMetaData();
    }
    
	//*******************************************************************
	// UI Actions
	//*******************************************************************
	/**
	 * Show empty message.
	 */
    private void showListEmptyText() { 

    	if(mOfflineMode){
            findViewById(R.id.storeclient_purchased_product_list_empty_txt).setVisibility(View.VISIBLE);
    	}else if ( isRecommendationValid() ) {
            View emptyText = findViewById(R.id.Sols_Recommend_Empty_Listitem);
            if(emptyText == null){
            	emptyText = findViewById(R.id.storeclient_purchased_product_list_empty_txt);
            }
            emptyText.setVisibility(View.VISIBLE);
        } 	
        
    	// Listeners are detached once the empty state is shown, so later list events or errors no
    	// longer reach this screen. createRecommendList attaches them again.
    	if ( mListView != null ) {
        	//
        	// In such case that could not retrieve the list, remove listener.
        	//
        	mListView.setListEventListener(null); 
            mListView.setErrorEventListener(null);
    	}
	}
    
    /**
     * Show the movie Title.
     * @param title Movie title name.
     */
    private void showTitle(String title){
        TextView txt = (TextView) findViewById(R.id.storeclient_purchased_product_title);
        if( title != null && !title.isEmpty() ){
            txt.setText(title);
        } else { 
        	txt.setText(R.string.sols_strings_default_video_title_txt);
        }
        // Clearing and then setting selection makes the text view register a selection change, so
        // a marquee, if the layout uses one, restarts with the new title.
        txt.setSelected(false);
        txt.setSelected(true);
    }
    
    private void setRecommendTitleVisibility(int visibility){
    	
    	TextView textView = (TextView)findViewById(R.id.storeclient_purchased_product_detail_screen_recommend_title);
    	
    	// Visibility is changed only when recommendations are valid. Otherwise the title keeps its
    	// layout default.
    	if( textView != null && isRecommendationValid() ){
    		textView.setVisibility(visibility);
    	}
    }

    private void updateButtons(){
    	updatePlaybackButton();
    	updateRateButton();
    	updateShareButton();
    }

    /**
     * Set the Share button in displayed state.
     */
    private void updateShareButton() {
    	
        View shareButton = findViewById(R.id.storeclient_purchased_product_share_button);
        
        if ( shareButton != null ) {
        	//
        	// Assign an event-handler to the Share button.
        	//
        	shareButton.setVisibility(View.VISIBLE);
        	// Offline, the button stays visible but disabled. A listener attached during an
        	// earlier online pass remains set.
        	if(mOfflineMode){
        		shareButton.setEnabled(false);
        	}else{
                shareButton.setOnClickListener(new View.OnClickListener(){
                    /**
                     * Go to Share-menu.
                     * @param v The view instance.
                     */
                    @Override
                    public void onClick(View v) {
                    	StoreClientShareInfoLauncher.launch(StoreClientPurchasedProductDetailActivity.this, mProductInfo);
                    }
                });
                shareButton.setEnabled(true);        		
        	}
        }
    }

    /**
     * Set the Rate button in displayed state.
     */
    private void updateRateButton() {
    	
        View rateButton = findViewById(R.id.storeclient_purchased_product_rate_button);
        
        if ( rateButton != null ) {
        	//
        	// Assign an event-handler to the Rate button.
        	//
        	rateButton.setVisibility(View.VISIBLE);
        	if(mOfflineMode){
        		rateButton.setEnabled(false);
        	}else{
                rateButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                    	// Go to the 5 Stars screen.
                        Intent intent = new Intent(StoreClientPurchasedProductDetailActivity.this, StoreClientFiveStarRateActivity.class);
                        intent.putExtra("FILE_ID", mFileId);
                        intent.putExtra("CONTENT_ID", mContentId);
                        intent.putExtra("PRODUCT_TITLE", mProductTitle);
                        startActivity(intent);
                    }
                });
                rateButton.setEnabled(true);
        	}
        }
    }

    /**
     * Set the Play button in display state.
     */
    private void updatePlaybackButton() {
    	
        TextView playButtonTxt = (TextView)findViewById(R.id.storeclient_play_button_txt);
        if ( playButtonTxt != null ){
            // set the playback button name.
        	if ( mLaunchedFromPlayer ) {
        		// Launch from the player takes precedence over the ABS label.
        		playButtonTxt.setText(R.string.sols_strings_new_info_resume_txt);
        	} else if(getIntent().getAction().equals("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_INFORMATION_FOR_ABS")) {
        		playButtonTxt.setText(R.string.sols_strings_play_txt);
        	} else {
        		playButtonTxt.setText(R.string.sols_strings_new_info_play_txt);
        	}
             
            final View playButton = findViewById(R.id.storeclient_purchased_product_play_button);
            
            // In offline mode only the ABS action gets a disabled button. Other actions keep a
            // working button, since they play from mFilePath.
            if(mOfflineMode && getIntent().getAction().equals("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_INFORMATION_FOR_ABS")){
            	playButton.setVisibility(View.VISIBLE);
                playButton.setEnabled(false);            	
            }else{
                playButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {     
                    	// The intent action picks the playback path. Any action other than the two
                    	// listed is treated as ABS playback.
                    	String action = getIntent().getAction();
                    	if(action.equals("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_INFORMATION")){
                    		StoreClientDownloadUtil.playContents(StoreClientPurchasedProductDetailActivity.this, mFilePath);
                    	} else if(action.equals("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_INFORMATION_FOR_PROGRESSIVE")){
                    		StoreClientDownloadUtil.progressivePlayContents(StoreClientPurchasedProductDetailActivity.this, mFilePath, mProductTitle, mSize);
                    	} else {
                    		StoreClientAbsPlayParams absPlayParams = new StoreClientAbsPlayParams();
                    		// The product id is set only once product info has loaded. Offline ABS
                    		// playback never reaches here, because the button is disabled.
                    		if ( mProductInfo != null ) {
                    			absPlayParams.setProductId(mProductInfo.getId());
                    		}
                    		absPlayParams.setContentId(mContentId);
                    		absPlayParams.setContentUrl(mFilePath);
                    		absPlayParams.setExpireTime(mTimeLimitAbsPlay);
                    		absPlayParams.setIsFirstTimeAbsPlay(mIsFirstTimeAbsPlay);
                    		absPlayParams.setTitle(mProductTitle);
                        	StoreClientDownloadUtil.playAbsContents(StoreClientPurchasedProductDetailActivity.this, absPlayParams, true);
                    	}
                    }
                });
                playButton.setVisibility(View.VISIBLE);
                // Toggling off then on makes sure the enabled state actually changes, even when
                // the button was already enabled.
                playButton.setEnabled(false);
                playButton.setEnabled(true);            	
            }

        }
    }
    
    /**
     * Returns the rating-Bar instance.
     * @return StoreClientRatingBar instance.
     */
    private StoreClientRatingBar getRatingBarView() {
    	return (StoreClientRatingBar) findViewById(R.id.storeclient_purchased_product_ratingstar);
    }
    
    /**
     * Show rating-information if have.
     */
    private void setRatingIcon(){
    	
    	BrowseMwRate[] rates = mProductInfo.getRates();
    	// Only the first rate carrying an ImageUrl is used. An empty rates array shows no icon.
    	for(BrowseMwRate rate : rates){
    		final String url = rate.get("ImageUrl");
    		if(url != null){
    			downloadRatingIcon(url);
    			break;
    		}
    	}
    	
    }
    
    /**
     * Download rating-information.
     * @param url downloading-URL.
     */
    private void downloadRatingIcon(final String url){
    	
    	StoreClientMultiThumbnailDownloader downloader = new StoreClientMultiThumbnailDownloader(this, true, mProductInfo.getId());
    	downloader.startDownload(url, new Handler(){
    		
            @Override
            public void handleMessage(Message msg) {

            	switch ( msg.what ) {
            	case 100:
            		// the icon has been downloaded.
            		if ( isActive() ) {
            			ImageView image = (ImageView) findViewById(R.id.storeclient_purchased_product_ratingicon);
                		@SuppressWarnings({ "unchecked" })
            			HashMap<String, Bitmap> data = (HashMap<String, Bitmap>) msg.obj;
                		Bitmap thumbnail = data.get(url);
                		
                		image.setImageBitmap(thumbnail);
                       
                		image.setVisibility(View.VISIBLE);
            		}
            		break;
            	default:
            		break;
            	}
            }
    	});
    }
    
    /**
     * Display a thumbnail of the product. 
     */
    private void showThumbnail() {
        StoreClientDetailThumbnailView imageView = (StoreClientDetailThumbnailView) findViewById(R.id.purchased_product_thumbnail);
        
        // The built-in video icon is used when there is no product info or when its image URL is
        // null or empty.
        if ( mProductInfo == null ) {
            imageView.doStart(R.drawable.sols_item_content_video_large_p_icn);
        } else {
            String imageUrl = mProductInfo.getImageUrl();
            if ( imageUrl != null && !imageUrl.isEmpty() ) {
                imageView.doStart(imageUrl);
            } else {
                imageView.doStart(R.drawable.sols_item_content_video_large_p_icn);
            }
        }
    }
    
    private void clearThumbnail(){
        StoreClientDetailThumbnailView imageView = (StoreClientDetailThumbnailView) findViewById(R.id.purchased_product_thumbnail);
        imageView.doStop();
    }
    
    /**
     * Display the TV information. 
     */
    private void showTvInfo(){
    	
    	String seriesName = mProductInfo.get("tv_info_metadata_key_series");
    	String seasonName = mProductInfo.get("tv_info_metadata_key_season");
    	String seasonOder = mProductInfo.get("tv_info_metadata_key_season_order");
    	String episodeNumber = mProductInfo.get("tv_info_metadata_key_episode");
    	
    	StoreClientTVInfoView view = (StoreClientTVInfoView) findViewById(R.id.storeclient_purchased_product_detail_tv_information);
    	view.set(seriesName, seasonName, seasonOder, episodeNumber);
    	
    }
    
    /**
     * Load the Product detail page of the selected item.
     * @param itemInfo Selected item information.
     */
    private void launchDetailScreen(StoreClientListItemInfo itemInfo) {
    	//
		// Start activity for Product detail.
		//
        Intent intent = new Intent(this,StoreClientDetailActivity.class);
        intent.putExtra("PRODUCT_ID", itemInfo.getId());
        intent.putExtra("THUMBNAIL_URL", itemInfo.getImgUrl());
        // The current product is passed as the seed for the next detail screen.
        intent.putExtra("EXTRA_SEED_PRODUCT_ID", mProductInfo.getId());
        startActivity(intent);
    }
    
    /**
     * Extract the necessary parameters from the specified Bundle.
     * @param bundle Bundle instance.
     */
    private void pullOutInformationFromBundle(Bundle bundle) {
        
        mContentId = bundle.getString("CONTENT_ID");
        mFileId = bundle.getString("FILE_ID");
        mProductTitle = bundle.getString("PRODUCT_TITLE");
        mSkipUsageWarning = bundle.getBoolean("SKIP_DATA_USAGE_WARNING", false);
        mFilePath = bundle.getString("FILEPATH");

        // Bundle.getLong returns 0 for a missing key, so mSize and mDuration are never null after
        // this call. An absent value shows as a zero size or runtime rather than being hidden.
        mSize = bundle.getLong("FILE_SIZE");
        mDuration = bundle.getLong("DURATION");
        
        mLaunchedFromPlayer = bundle.getBoolean("LAUNCHED_FROM_PLAYER", false);
        // The expiry date is read only when the key is present. Otherwise it stays null, which
        // hides the expiry row, matching onSaveInstanceState, which writes it only when non-null.
        if(bundle.containsKey("EXPIRE_DATE")){
        	mExpiryDate = bundle.getLong("EXPIRE_DATE");
        }
        
        // The ABS values are saved only for the ABS action. For other actions they keep their
        // defaults of false and 0.
        if(bundle.containsKey("FIRST_TIME_PLAYING")){
        	mIsFirstTimeAbsPlay = bundle.getBoolean("FIRST_TIME_PLAYING");
        }
        if(bundle.containsKey("EXPIRE_TIME_AFTER_PLAYED")){
        	mTimeLimitAbsPlay = bundle.getLong("EXPIRE_TIME_AFTER_PLAYED");
        }
    }

	//*****************************************************************************
	// Inner class
	//*****************************************************************************
    /**
     * Class that handles the Authertication-check function. 
     */
    private class StartupOperator extends StoreClientStartupOperator {
		
		public StartupOperator(StoreClientApplication sa, Context context, StoreClientStartupOperator.IHandler handler, int startupCheckType) {
			super(sa, context, handler, startupCheckType);
		}
		
		@Override
		protected StoreClientSessionCreator doCreateSessionCreator(StoreClientApplication sa, int checkPointLevel) {
			return new StoreClientSessionCreator(sa, checkPointLevel, new Listener(), false);
		}	

        /**
         * Check if this application should display the data usage warning messageor not.
         * If "SKIP_DATA_USAGE_WARNING" is set as true then skip for this screen.
         */
        @Override
        protected boolean canShowUsageWarning() {
        	
        	// The skip flag suppresses the warning. Without it, the base class decides.
        	return( mSkipUsageWarning ? false : super.canShowUsageWarning() );
        }

        @Override
        protected boolean canShowOldAppFoundWarning() {
        	// The old-app warning is never shown on this screen.
        	return false;
        }
        
        
        /**
         * The operation that executes when the error occurs.
         */
        @Override
        public void onErrorOccurred(StoreClientCacheCreator.IListener.ErrorType type, int errorCode) {
        	((StoreClientStartupOperator.IHandler) getHandler()).onStartupCheckFailed(false);
        }
        
        /**
         * The operation that executes when the error is controlled.
         * @param error The Error result.
         */
        private void onHandleError(StoreClientSessionCreator.IListener.Error error) {
        	((StoreClientStartupOperator.IHandler) getHandler()).onStartupCheckFailed(false);
        }
        
    	/**
    	 * Control the finish result of Session-creating process.
    	 */
        private class Listener extends StoreClientStartupOperator.StartupListener {
            
        	/**
        	 * The operation that executes when the error is controlled.
        	 * @param error Error result.
        	 */
            @Override
            public void onHandleError(StoreClientSessionCreator.IListener.Error error) {
            	//
            	// In such cause that server is busy or occurred a unknown error, analyze and control the error.  
            	//
            	switch ( error ) {
            	case SIGNIN_REQUIRED:
            		// the user have to sign in.
            		super.onHandleError(error);
            		break;
            	// Missing guest info is handled by the base class exactly like a sign-in request.
            	case GUESTINFO_REQUIRED:
            		// the user have to register all of the required items.
            		super.onHandleError(StoreClientSessionCreator.IListener.Error.SIGNIN_REQUIRED);
            		break;
            	default:
            		// Any other error goes to the outer operator, which reports a non-cancelled
            		// startup failure.
            		StartupOperator.this.onHandleError(error);
            		break;
            	}
            }
        	
        }
    }
}
