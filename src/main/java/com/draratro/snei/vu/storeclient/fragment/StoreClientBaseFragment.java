package com.draratro.snei.vu.storeclient.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storeclient.activity.StoreClientBaseActivity;
import com.draratro.snei.vu.storeclient.activity.StoreClientDetailActivity;
import com.draratro.snei.vu.storeclient.activity.StoreClientListFactory;
import com.draratro.snei.vu.storeclient.activity.StoreClientOperationDealer;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientBrowseRetriever;
import com.draratro.snei.vu.storeclient.controller.StoreClientListBaseControl;
import com.draratro.snei.vu.storeclient.model.StoreClientListItemInfo;
import com.draratro.snei.vu.storeclient.utility.StoreClientLoadingUtil;
import com.draratro.snei.vu.storeclient.utility.StoreClientLogger;
import com.draratro.snei.vu.storeclient.view.IStoreClientList;
import com.draratro.snei.vu.storeclient.view.IStoreClientListBase;
import com.draratro.snei.vu.storeclient.view.StoreClientListBaseAdapter;
import com.draratro.snei.vu.tracker.GASessionManager;

import java.util.List;

/**
 * <p>
 * {@link StoreClientBaseFragment} is the super class of all {@link Fragment} classes used in
 * StoreClient application.
 * </p>
 * 
 * <p>
 * The activity that uses the fragment which extends this class must extends StoreClientBaseActivity
 * otherwise an error is logged from {@link #onAttach(Activity)}.
 * </p>
 */
public abstract class StoreClientBaseFragment extends Fragment implements
        StoreClientLoadingUtil.LoadingListener, IStoreClientListBase.OnListEventListener,
        IStoreClientListBase.OnListErrorEventListener {

    /** In charge of activity operations */
    private StoreClientOperationDealer mDealer = null;

    /**
     * Created in onAttach. It stays null if the activity is not a StoreClientBaseActivity, and the
     * loading-indicator methods below then fail.
     */
    private StoreClientLoadingUtil mLoadingUtil = null;

    /**
     * Is a flag indicates whether this fragment is active or not. Initialized as {@code false}.
     */
    private boolean mIsActiveFlag = false;

    /**
     * Is an instance of {@link StoreClientListBaseAdapter} which is created in
     * {@link #setupListView(int)}.
     */
    protected StoreClientListBaseAdapter mListAdapter = null;

    /**
     * Is an instance of {@link StoreClientListBaseControl} which is created in
     * {@link #setupListView(int)}.
     */
    protected StoreClientListBaseControl mListControl = null;

    /**
     * Is an instance of {@link IStoreClientList} which is looked up in
     * {@link #setupListView(int)}.
     */
    protected IStoreClientList mListView = null;

    /**
     * <p>
     * This implementation will do the following operations.
     * </p>
     * <p>
     * <ul>
     * <li>Creates the instance of {@link StoreClientOperationDealer} which is assigned to
     * {@link #mDealer}, with the attached activity.</li>
     * <li>Creates the instance of {@link StoreClientLoadingUtil} which is assigned to
     * {@link #mLoadingUtil}.</li>
     * </ul>
     * </p>
     * <p>
     * Note : The activity that uses the fragment which extends this class must extends
     * {@link StoreClientBaseActivity} otherwise an error is logged.
     * </p>
     * <p>
     * Refer : {@link Fragment#onAttach(Activity)}
     * </p>
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The attached activity must extend 'StoreClientBaseActivity' to use its functions.
        if (activity instanceof StoreClientBaseActivity) {
            // The null checks keep the same dealer and loading util when the fragment is attached
            // again.
            if (mDealer == null) {
                mDealer = new StoreClientOperationDealer((StoreClientBaseActivity) activity);
            }
            if (mLoadingUtil == null) {
                mLoadingUtil = StoreClientLoadingUtil.newInstance((StoreClientApplication)activity.getApplication(), this);
            }
        } else {
            // Only logged, not thrown. The casts to StoreClientBaseActivity in the helper methods
            // below still fail for such an activity.
            StoreClientLogger.e(this,
                    "The activity that uses this fragment must extend StoreClientBaseActivity.");
        }
    }

    /**
     * <p>
     * This implementation calls {@link #doCreateView(LayoutInflater, ViewGroup, Bundle)} and
     * returns the root view made from Layout XML if the argument {@code container} is not
     * {@code null}, despite no addition sub-classes' logic, at the same time it has built-in
     * exception handling.
     * </p>
     * 
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View savedView = null;

        boolean aborted = false;
        Throwable thrown = null;

        // Without a container no view is built and null is returned.
        if (container != null) {
            try {
                savedView = doCreateView(inflater, container, savedInstanceState);
            } catch (OutOfMemoryError e) {
                aborted = true;
                thrown = e;
            } catch (Exception e) {
                aborted = true;
                thrown = e;
            } finally {
                if (aborted) {
                    if (thrown != null) {
                        StoreClientLogger.e(this, "fragment creation is aborted : " + thrown);
                    }
                }
            }
        }

        // Null after a caught failure, so callers must allow a fragment without a view.
        return savedView;
    }

    /**
     * <p>
     * This implementation does the following operations if {@link #mListView} is not
     * {@code null}.
     * </p>
     * <p>
     * <ul>
     * <li>Calls {@link StoreClientListBaseAdapter#hideFooterForcibly} of {@link #mListAdapter}.</li>
     * <li>Calls {@link IStoreClientList#doDestroy} of {@link #mListView}.</li>
     * <li>Passes {@code null} to {@link IStoreClientList#setListModule} of {@link #mListView}.</li>
     * <li>Sets {@code null} to {@link StoreClientListBaseAdapter#setView} with
     * {@link #mListAdapter} as object.</li>
     * <li>Sets {@code null} to {@link StoreClientListBaseControl#setView} with
     * {@link #mListControl} as object.</li>
     * <li>Sets {@code null} to {@link #mListView}.</li>
     * </ul>
     * </p>
     * <p>
     * Refer: {@link Fragment#onDestroyView()}
     * </p>
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view is torn down. The adapter and control stay alive, and setupListView
        // rebinds them to the next view.
        if (mListView != null) {
            if (mListAdapter != null) {
                // The footer is hidden while the view still exists, before the view is destroyed.
                mListAdapter.hideFooterForcibly();
            }
            mListView.doDestroy();
            mListView.setListModule(null, null);
            if (mListAdapter != null) {
                // Clearing the view in the adapter and control stops them from referring to the
                // destroyed list.
                mListAdapter.setView(null);
            }
            if (mListControl != null) {
                mListControl.setView(null);
            }
            // With the reference cleared, onDestroy does not call doDestroy on this view a second
            // time.
            mListView = null;
        }
    }

    /**
     * <p>
     * This implementation set the flag of {@link #mIsActiveFlag} with {@code true}.
     * </p>
     * <p>
     * Refer : {@link Fragment#onResume()}
     * </p>
     */
    @Override
    public void onResume() {
        super.onResume();
        // List and error events are handled only between onResume and onPause.
        mIsActiveFlag = true;
    }

    /**
     * <p>
     * This implementation set the flag of {@link #mIsActiveFlag} with {@code false}.
     * </p>
     * <p>
     * Refer : {@link Fragment#onPause()}
     * </p>
     */
    @Override
    public void onPause() {
        super.onPause();
        mIsActiveFlag = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reached only if onDestroyView did not already release the list view.
        if (mListView != null) {
            mListView.doDestroy();
        }
    }

    /**
     * <p>
     * This implementation removes all subviews from the view which returned from
     * {@link #getHeaderFrame} and re-create the instances of header area view from layout XML, by
     * using {@link #getHeaderResourceId} as resource ID, with the header frame as parent, and
     * invoke {@link #setupHeaderArea} for setting up the new header area view.
     * </p>
     * <p>
     * Refer : {@link Fragment#onConfigurationChanged(Configuration)}
     * </p>
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A subclass returning null here skips the header rebuild. Re-inflating picks up layout
        // resources for the new configuration.
        ViewGroup headerArea = getHeaderFrame();
        if (headerArea != null) {
            headerArea.removeAllViews();
            getActivity().getLayoutInflater().inflate(getHeaderResourceId(), headerArea);
            setupHeaderArea();
        }
    }

    /**
     * <p>
     * This implementation will do the following operations.
     * </p>
     * 
     * <p>
     * <ul>
     * <li>Nothing is done unless {@link #isActive()} returns {@code true} and {@code info} is not
     * {@code null}.</li>
     * <li>For type 1 (item click), calls {@link #onItemSelected} with {@code info} cast to
     * {@link StoreClientListItemInfo}.</li>
     * <li>For types 2 and 3 (content count update), calls {@link #hideLoadingIndicator} and treats
     * the list as empty if {@code info} as Integer equals 0. The view returned by
     * {@link #getListEmptyView} is shown only when empty, and {@link #mListView} only when not
     * empty.</li>
     * </ul>
     * </p>
     * <p>
     * This method is implementation of
     * {@link IStoreClientListBase.OnListEventListener#onListEvent(int, Object)}
     * </p>
     */
    @Override
    public void onListEvent(int type, Object info) {
        // Events that arrive while paused are dropped, not queued.
        if (isActive() && info != null) {
            switch (type) {
            case 1:
                onItemSelected((StoreClientListItemInfo) info);
                break;
            case 2:
            // For these types info must be an Integer count, with 0 meaning empty. The wish list
            // control posts type 2 with 0 for guest sessions, so guests always see the empty view.
            case 3:

                hideLoadingIndicator();
                boolean bEmpty = false;
                if ((Integer) info == 0) {
                    bEmpty = true;
                }

                View emptyView = getListEmptyView();
                if (emptyView != null) {
                    emptyView.setVisibility(bEmpty ? View.VISIBLE : View.GONE);
                }
                if (mListView != null) {
                    mListView.setVisibility(bEmpty ? View.GONE : View.VISIBLE);
                }
            // Case 3 falls through into default, which only breaks, so the result is the same as
            // an explicit break.
            default:
                break;
            }
        }
    }

    /**
     * <p>
     * Implementation of {@link IStoreClientListBase.OnListErrorEventListener#onErrorEvent(int, int)}.
     * </p>
     * <p>
     * If {@link #isActive()} returns {@code true} and {@code type} is 1 (browse middleware error),
     * calls {@link #doHandleBrowseMWError(int)} with {@code errorCode}. Otherwise nothing is done.
     * </p>
     */
    @Override
    public void onErrorEvent(int type, int errorCode) {
        switch (type) {
        case 1:
            // Error events that arrive while paused are dropped.
            if (isActive()) {
                doHandleBrowseMWError(errorCode);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Sets up the list view with arguments.
     * 
     * @param adapterType the adapter type.
     */
    protected void setupListView(int adapterType) {
        // Needs the fragment's view, so call it after onCreateView. The view found must implement
        // IStoreClientList, or the cast throws.
        mListView = (IStoreClientList) getView().findViewById(getListViewResourceId());
        if (mListView != null) {
            List<FixedViewInfo> headerViews = getHeaderViews();
            if (headerViews != null) {
                // Header entries are not null-checked, unlike footer entries.
                for (FixedViewInfo info : headerViews) {
                    mListView.addHeaderView(info.view, info.data, info.isSelectable);
                }
            }

            List<View> footerViews = getFooterViews();
            if (footerViews != null) {
                for (View view : footerViews) {
                    if (view != null) {
                        mListView.addFooterView(view, null, false);
                    }
                }
                // Null footer entries are skipped, so dividers are turned off only if at least one
                // footer was really added.
                int count = mListView.getFooterViewsCount();
                if (count != 0) {
                    mListView.setFooterDividersEnabled(false);
                }
            }

            // Reuse keeps the adapter's data across view recreation. Only the view reference is
            // replaced.
            if (mListAdapter == null) {
                mListAdapter = StoreClientListFactory.createAdapter(adapterType, getActivity(),
                        mListView);
            } else {
                mListAdapter.setView(mListView);
            }
            if (mListControl == null) {
                mListControl = StoreClientListFactory.createControl(adapterType, mListAdapter,
                        mListView);
            } else {
                mListControl.setView(mListView);
            }

            mListView.setListModule(mListAdapter, mListControl);
            mListView.doCreate();
            mListView.setListEventListener(this);
            mListView.setErrorEventListener(this);
        }
    }

    /**
     * Gets resource ID of list view. Default implementation returns -1.
     * 
     * @return Resource ID of list view.
     */
    protected int getListViewResourceId() {
        return -1;
    }

    /**
     * Gets header views. Default implementation returns {@code null}.
     * 
     * @return Header views.
     */
    protected List<FixedViewInfo> getHeaderViews() {
        return null;
    }

    /**
     * Gets footer views.
     * 
     * This implementation will return {@code null}. Sub-classes can override this method to return
     * a decent object to create the footer.
     * 
     * @return footer views
     */
    protected List<View> getFooterViews() {
        return null;
    }

    /**
     * Creates footer view.
     * 
     * @return Footer view.
     */
    protected ViewGroup createListFooterView() {
        return createListFooterView(R.layout.storeclient_loading_footer);
    }

    /**
     * Creates footer view by using designated layout ID.
     * 
     * @param footerId layout ID of footer.
     * @return Footer view.
     */
    protected ViewGroup createListFooterView(int footerId) {
        // Inflating with a null parent ignores the root element's layout params.
        ViewGroup footer = (ViewGroup) getActivity().getLayoutInflater().inflate(footerId, null);
        // A layout with no children gives null. setupListView skips null footer entries.
        if (footer.getChildCount() == 0) {
            footer = null;
        }
        return footer;
    }

    /**
     * Gets list empty view which is view shows when list is empty.
     * 
     * @return List empty view.
     */
    protected View getListEmptyView() {
        return null;
    }

    /**
     * Gets header content frame.
     * 
     * @return Header content frame.
     */
    protected ViewGroup getHeaderFrame() {
        return null;
    }

    /**
     * Gets header resource ID.
     * 
     * @return Header resource ID.
     */
    protected int getHeaderResourceId() {
        return -1;
    }

    /**
     * Set up header area.
     * 
     * This implementation will do the following operations.
     * </p>
     * <p>
     * <ul>
     * <li>Does nothing in default implementation, sub-class can override to set up the header area
     * view.</li>
     * </ul>
     * </p>
     */
    protected void setupHeaderArea() {
    }

    /**
     * Returns whether the fragment's status is active.
     * 
     * @return the {@code true} if the fragment's status is active, {@code false} if not.
     */
    protected boolean isActive() {
        return mIsActiveFlag;
    }

    /**
     * <p>
     * This implementation will do the following operations.
     * </p>
     * <p>
     * <ul>
     * <li>Calls {@link StoreClientBaseActivity#doHandleBrowseMWError(int)} with {@code errorCode}
     * as argument.</li>
     * </ul>
     * </p>
     */
    public void doHandleBrowseMWError(int errorCode) {
        ((StoreClientBaseActivity) getActivity()).doHandleBrowseMWError(errorCode);
    }

    /**
     * Gets application object.
     * 
     * @return Application object.
     */
    protected StoreClientApplication getStoreApplication() {
        return ((StoreClientBaseActivity) getActivity()).getStoreApplication();
    }

    /**
     * Gets browse retriever.
     * 
     * @return Browse retriever object.
     */
    protected StoreClientBrowseRetriever getBrowseRetriever() {
        return ((StoreClientBaseActivity) getActivity()).getBrowseRetriever();
    }

    /**
     * Asks the activity to create a session automatically.
     */
    protected void createSessionAutoSelect() {
        ((StoreClientBaseActivity) getActivity()).createSessionAutoSelect();
    }

    /**
     * <p>
     * Called when automatic session creation has completed.
     * </p>
     * <p>This implementation does nothing in this class.<p>
     */
    public void onCreateSessionAutoSelectComplete(boolean result) {
        // NOP
    }

    /**
     * <p>
     * Creates a reserved intent. This implementation returns {@code null}.
     * </p>
     */
    public Intent createReservedIntent() {
        return null;
    }

    /**
     * Gets operation dealer.
     * 
     * @return Instance of {@link StoreClientOperationDealer}.
     */
    protected StoreClientOperationDealer getOpDealer() {
        return mDealer;
    }

    /**
     * Shows loading indicator.
     */
    public void showLoadingIndicator() {
        // Requires mLoadingUtil, which onAttach creates only for a StoreClientBaseActivity.
        mLoadingUtil.start(R.id.storeclient_loading_indicator);
    }

    /**
     * Hides loading indicator.
     */
    public void hideLoadingIndicator() {
        mLoadingUtil.stop();
    }

    /**
     * Returns whether the loading indicator is showing.
     * 
     * @return {@code true} if the indicator is showing, {@code false} if not.
     */
    public boolean isLoadingIndicatorShowing() {
        return mLoadingUtil.isActive();
    }

    @Override
    public void onLoadingIconStart(int id) {
        // Before the view is created or after it is destroyed, the callback does nothing.
        if (getView() != null) {
            View loadingView = getView().findViewById(id);
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadingIconStop(int id) {
        if (getView() != null) {
            View loadingView = getView().findViewById(id);
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does the process in case item is selected.
     * 
     * @param itemInfo infomation of item.
     */
    protected void onItemSelected(StoreClientListItemInfo itemInfo) {
        // Items that are neither category nor product are ignored. If an item is both, the
        // category check wins.
        if (itemInfo != null) {
            if (itemInfo.isCategoryType()) {
                launchCategoryFragment(itemInfo.getId(), itemInfo.getTitle());
            } else if (itemInfo.isProductType()) {
                launchDetailScreen(itemInfo.getId(), itemInfo.getImgUrl());
            }
        }
    }

    protected void launchCategoryFragment(String categoryId, String title) {
        GASessionManager
                .getInstance()
                .trackPageView(
                        "browse/subcateogry",
                        getActivity());

        StoreClientCategoryFragment fragment = StoreClientCategoryFragment.newFragment(
                categoryId,
                title);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // This fragment's container is replaced and the step goes on the back stack, so back
        // returns here. executePendingTransactions applies it at once rather than later.
        ft.replace(getId(), fragment);
        ft.addToBackStack(null);
        ft.commit();
        fm.executePendingTransactions();
    }

    protected void launchDetailScreen(String productId, String imageUrl) {
        launchDetailScreen(productId, imageUrl, null);
    }

    protected void launchDetailScreen(String productId, String imageUrl, String seedProductId) {

        Intent detailIntent = new Intent(getActivity(), StoreClientDetailActivity.class);
        detailIntent.putExtra("PRODUCT_ID", productId);
        detailIntent.putExtra("THUMBNAIL_URL", imageUrl);
        // From the two-argument overload this extra is present with a null value.
        detailIntent.putExtra("EXTRA_SEED_PRODUCT_ID", seedProductId);
        startActivity(detailIntent);
    }

    /**
     * <p>
     * This method defines the implementation of
     * {@link Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * </p>
     * <p>
     * Refer : {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * </p>
     */
    protected abstract View doCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    // ////////////////////////////////////
    // Classes
    // ////////////////////////////////////

    /**
     * <p>
     * This class is a struct class which has data to store View instance, data, and flag of
     * selectable or not.
     * </p>
     */
    static class FixedViewInfo {
        /**
         * The fields are passed unchanged to addHeaderView in setupListView.
         */
        public View view;
        public Object data;
        public boolean isSelectable;

        public FixedViewInfo(View view, Object data, boolean selectable) {
            this.view = view;
            this.data = data;
            this.isSelectable = selectable;
        }
    }
}
