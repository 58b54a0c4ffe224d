/*
 * Builds the store top page as a list. Its header is a banner container filled from the
 * application's banner provider, and its footer holds a redeem button whose taps go to the hosting
 * activity. On view creation, a banner the provider already holds is reused. Otherwise a banner is
 * requested, and onProvidedBanner fills the container when it arrives. Both paths then wire the
 * redeem button and send a started broadcast. The list starts from category 0 on resume and after
 * a successful session auto-select, and stops on pause. The banner provider is moved to foreground
 * or background to match, and banner taps open a category or a product detail by the reported
 * target type.
 */
package com.draratro.snei.vu.storeclient.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.storeclient.application.StoreClientBannerProvider;
import com.draratro.snei.vu.storeclient.application.StoreClientConstants;
import com.draratro.snei.vu.storeclient.model.StoreClientListItemInfo;
import com.draratro.snei.vu.tracker.GASessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 *  StoreTop Fragment show category list and product list in Top page by grid view. 
 */
public class StoreClientStoreTopFragment extends StoreClientBaseFragment
        implements StoreClientBannerProvider.IListener, View.OnClickListener {
    
    /**
     * Listener
     */
    public interface IListener {
        /**
         * Called when the redeem button in the list footer is tapped.
         */
        public void onRedeemSelected();
    }
    
    /**
     * Obtained from the application in onViewCreated; set to null in onDestroyView after its click
     * listener is cleared, so later banner callbacks are ignored.
     */
    private StoreClientBannerProvider mBannerProvider = null;
    
    /**
     * It is a View that contains banner layout.
     */
    private ViewGroup mBannerViewGroup = null;
    
    /**
     * Listener
     */
    private IListener mListener = null;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement IListener makes this cast throw
        // ClassCastException.
        mListener = (IListener) activity;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    public View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.storeclient_storetop_fragment, container, false);
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
       StoreClientApplication application = (StoreClientApplication) getActivity().getApplication();
        mBannerProvider = application.getBannerProvider();
        // A non-null view means the provider already holds banners, so no request is needed.
        ViewGroup banner = mBannerProvider.getAdBannersView();

        setupListView(7);
        // Removes the dividers between rows.
        mListView.setDivider(null);
        
        if (banner != null) {
            // False means the banner layout is rebuilt without downloading banner images again.
            updateBannerLayout(false);
            setRedeemBtn();
            sendBroadcast();
        } else {
            // The application context is passed so the request does not hold the activity; the
            // loading indicator stays up until onProvidedBanner hides it.
            mBannerProvider.get(getActivity().getApplicationContext(), this);
            showLoadingIndicator();
        }
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        if (mListView != null) {
            // The provider's banner view is reused by later instances of this fragment. A view can
            // have only one parent, so the container is emptied before the header is dropped.
            mBannerViewGroup.clearFocus();
            mBannerViewGroup.removeAllViews();
            mListView.removeHeaderView(mBannerViewGroup);
            mBannerViewGroup = null;
        }
        if (mBannerProvider != null) {
            // Clears the click listener so the shared provider no longer calls into this fragment.
            mBannerProvider.setOnClickListener(null);
            mBannerProvider = null;
        }
        super.onDestroyView();
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        
        if (mListView != null) {
            mListView.doStart(0);
            if (mListAdapter != null) {
                // The adapter is redrawn on each resume as well as restarting loading.
                mListAdapter.redraw();
            }
        }
        if (mBannerProvider != null) {
            mBannerProvider.changeToForeground();
        }
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        
        if (mListView != null) {
            mListView.doStop();
        }
        if (mBannerProvider != null) {
            mBannerProvider.changeToBackground();
        }
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // If ListView has banner layout and a black frame corresponding to the
        // banner, when the orientation is changed, re-create layout.
        ViewGroup dummyBanner = null;
        // A container still holding the dummy banner gets a freshly inflated one, so its layout
        // resources match the new orientation.
        if (!hasBanners()) {
            dummyBanner = (ViewGroup) LayoutInflater.from(getActivity())
                    .inflate(R.layout.storeclient_dummy_banner, null);
            mBannerViewGroup.removeAllViews();
            mBannerViewGroup.addView(dummyBanner);
        }

        View thisView = getView();
        
        // Left margin.
        View titleLeftMargin = thisView.findViewById(R.id.storeclient_storetop_layout_left_margin);
        if (titleLeftMargin != null) {
            ViewGroup.LayoutParams params = titleLeftMargin.getLayoutParams();
            params.width = getResources().getDimensionPixelSize(R.dimen.storeclient_storetop_layout_left_margin);
        }
        
        // If the provider has banners, they are rebuilt with image download. If the container
        // shows real banners but the provider has none, loading is stopped and the banner header
        // is removed.
        if (mBannerProvider != null && mBannerProvider.getAdBannersView() != null) {
            updateBannerLayout(true);
        } else if (mListView != null && hasBanners()) {
            mListView.doStop();
            mBannerViewGroup.clearFocus();
            mBannerViewGroup.removeAllViews();
            mListView.removeHeaderView(mBannerViewGroup);
        }
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    public void onCreateSessionAutoSelectComplete(boolean isSuccess) {
        if (isSuccess && isActive()) {
            // Start with default category.
            mListView.doStart(0);
        }
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    public void onProvidedBanner(ViewGroup banners) {
        // The banner can arrive after onDestroyView has cleared the provider, or before any view
        // exists; it is dropped then.
        if (mBannerProvider == null || getView() == null) {
            return;
        }
        hideLoadingIndicator();
        // A null result still hides the indicator, wires the redeem button and sends the
        // broadcast, leaving the container's content as it was.
        if (banners != null) {
            mBannerViewGroup.removeAllViews();
            mBannerProvider.setOnClickListener(this);
            mBannerViewGroup.addView(banners);
        }
        setRedeemBtn();
        // If the fragment paused before delivery, the provider goes back to background to match
        // onPause.
        if (!isActive()) {
            mBannerProvider.changeToBackground();
        }
        sendBroadcast();
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // The provider maps the tapped view's id to a target id and a target type.
        final String targetId = mBannerProvider.getTargetById(v.getId());
        final String targetType = mBannerProvider.getTargetTypeById(v.getId());
        if (targetId != null && targetType != null) {
        	GASessionManager.getInstance().trackEvent("Banner", String.format(
                    "Tapped - type %s", targetType));
            // Type "c" opens a category and "p" opens product details. Any other type is tracked
            // but causes no navigation.
            if (targetType.compareTo("c") == 0) {
                launchCategoryFragment(targetId, null);
            } else if (targetType.compareTo("p") == 0) {
                launchDetailScreen(targetId, null);
            }
        } else {
            StoreClientConstants.errorLog(getClass().getSimpleName(), "banner's targetId or targetType had not been acquired.");
        }
    }

    /**
     * @{@inheritDoc}
     */
    @Override
    public void onListEvent(int eventId, Object param) {
        // For event id 3 the redeem button that getFooterViews may have hidden is shown. The event
        // still goes to the base handler.
        if (eventId == 3) {
            View button = getActivity().findViewById(R.id.storeclient_home_redeem_button);
            if (button != null) {
                button.setVisibility(View.VISIBLE);
            }
        }
        super.onListEvent(eventId, param);
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    protected void onItemSelected(StoreClientListItemInfo targetInfo) {
        if (targetInfo != null) {
            // "More" items open the category with their id and title; other items use the base
            // handling.
            if (targetInfo.isMoreType()) {
                launchCategoryFragment(targetInfo.getId(), targetInfo.getTitle());
            } else {
                super.onItemSelected(targetInfo);
            }
        }
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    protected int getListViewResourceId() {
        return R.id.StoreClient_Home_ListView;
    }

    /**
     * @{@inheritDoc}
     */
    @Override
    protected List<FixedViewInfo> getHeaderViews() {
        // Creating the header here also assigns mBannerViewGroup, which hasBanners, the banner
        // updates and onDestroyView use.
        mBannerViewGroup = (ViewGroup) LayoutInflater
                .from(getActivity())
                .inflate(R.layout.storeclient_banner_container, null);
        List<FixedViewInfo> headers = new ArrayList<FixedViewInfo>();
        headers.add(new FixedViewInfo(mBannerViewGroup, null, true));
        return headers;
    }
    
    /**
     * @{@inheritDoc}
     */
    @Override
    protected List<View> getFooterViews() {
        ViewGroup redeemViewGroup = createListFooterView(R.layout.storeclient_home_redeem_btn);
        // The redeem button is hidden while the adapter is missing or holds fewer items than there
        // are top categories. For example, 3 of 5 gives GONE; at 5 it keeps its layout visibility.
        if ((mListAdapter == null || mListAdapter.getCount() < getStoreApplication().getTopCategories().size())
                && redeemViewGroup != null) {
            View view = redeemViewGroup.findViewById(R.id.storeclient_home_redeem_button);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        List<View> footers = new ArrayList<View>();
        footers.add(redeemViewGroup);
        return footers;
    }
   

    private boolean hasBanners() {
        // Returns true when the dummy banner is absent, which includes an empty container.
        return  mBannerViewGroup.findViewById(R.id.storeclient_dummy_banner) == null;
    }
    
    private String createGAEventActionForRedeemBtn() {
        // Always yields "Tapped in Store Home".
        return String.format("Tapped in %s", "Store Home");
    }

    private void sendBroadcast() {
        Intent intent = new Intent();
        // Sent without extras each time the banner state settles, on view creation or on banner
        // delivery.
        intent.setAction("com.draratro.snei.vu.storeclient.ACTION_SOLS_STORECLIENT_STARTED");
        getActivity().sendBroadcast(intent);
    }
    
    private void updateBannerLayout(boolean doDlBannerImg) {
        ViewGroup banner = mBannerProvider.update(doDlBannerImg);
        // A null result leaves the current container content in place.
        if (banner != null) {
            mBannerViewGroup.removeAllViews();
            mBannerProvider.setOnClickListener(this);
            mBannerViewGroup.addView(banner);
        }
    }
    
    private void setRedeemBtn() {
        // The button is looked up through the activity's views rather than this fragment's view;
        // if it is not found, no listener is set.
        ViewGroup redeemBtn = (ViewGroup) getActivity().findViewById(R.id.storeclient_home_redeem_button);
        if (redeemBtn != null) {
            redeemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is set in onAttach and cleared in onDetach.
                    mListener.onRedeemSelected();
                    //send GoogleAnalytics redeemVoucher click event
                    GASessionManager.getInstance().trackEvent("Redeem voucher button",
                    		createGAEventActionForRedeemBtn());
                }
            });
        }
    }
}
