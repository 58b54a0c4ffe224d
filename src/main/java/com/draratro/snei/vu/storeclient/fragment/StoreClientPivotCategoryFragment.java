/*
 * Shows a titled list for one product id and reports to the attached activity through IListener
 * when a pivot entry is chosen or the list is empty. onCreate restores the id, title and dual-mode
 * flag from the arguments or saved state, and onViewCreated sets the title and list and shows the
 * loading indicator. onResume and onPause start and stop the list. When the list reports event 2
 * or 3, the loading indicator is hidden, and an empty list is reported to the listener. In dual
 * mode the first report also checks item 1 and, after the next layout, passes that item's category
 * to the listener.
 */
package com.draratro.snei.vu.storeclient.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storebrowsemw.BrowseMwCategory;
import com.draratro.snei.vu.storeclient.model.StoreClientListItemInfo;
import com.draratro.snei.vu.storeclient.utility.StoreClientLogger;

public class StoreClientPivotCategoryFragment extends StoreClientBaseFragment {

    /**
     * The host activity must implement this, because onAttach casts the activity to it.
     */
    public interface IListener {
        void onPivotItemSelected(BrowseMwCategory category);
        void onPivotListEmpty();
    }

    /**
     * Used both as the argument key and the saved-state key, so the flag survives recreation.
     */
    private static final String EXTRA_IS_DUAL_MODE =
            "EXTRA_IS_DUAL_MODE";

    private IListener mListener = null;

    private String mProductId;
    private boolean mIsDualMode;
    private String mVideoTitle = null;

    public static StoreClientPivotCategoryFragment newFragment(String productId,
                                                               String title,
                                                               boolean isDualMode) {
        StoreClientPivotCategoryFragment fragment = new StoreClientPivotCategoryFragment();

        Bundle args = new Bundle();
        args.putString("PRODUCT_ID", productId);
        args.putString("PRODUCT_TITLE", title);
        args.putBoolean(EXTRA_IS_DUAL_MODE, isDualMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A ClassCastException here means the host activity does not implement IListener.
        mListener = (IListener)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, which is why the callbacks below first check isActive().
        mListener = null;
    }

    // =========================================================================
    // Override Methods
    // =========================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same fallback as the category fragment: arguments on first creation, saved state
        // afterwards. The dual flag defaults to false.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            mProductId = args.getString("PRODUCT_ID");
            mVideoTitle = args.getString("PRODUCT_TITLE");
            mIsDualMode = args.getBoolean(EXTRA_IS_DUAL_MODE, false);
        } else {
            mProductId = savedInstanceState.getString("PRODUCT_ID");
            mVideoTitle = savedInstanceState.getString("PRODUCT_TITLE");
            mIsDualMode = savedInstanceState.getBoolean(EXTRA_IS_DUAL_MODE, false);
        }
    }

    @Override
    public View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.storeclient_pivot_category_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupHeaderArea();
        // List type 8 is passed to the base setup, and the loading indicator stays on until
        // onListEvent receives event 2 or 3.
        setupListView(8);
        showLoadingIndicator();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mListView != null) {
            mListView.doStart(mProductId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mListView != null) {
            mListView.doStop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("PRODUCT_ID", mProductId);
        outState.putString("PRODUCT_TITLE", mVideoTitle);
        outState.putBoolean(EXTRA_IS_DUAL_MODE, mIsDualMode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mListView != null && mListAdapter != null) {
            // The adapter redraws in place instead of being rebuilt, after the base class has
            // handled the change.
            mListAdapter.redraw();
        }
    }

    @Override
    public void onCreateSessionAutoSelectComplete(boolean isSuccess) {

        // This method may be called after the fragment has been closed,
        // so it is guarded with isActive().
        if (isSuccess && isActive()) {
            mListView.doStart(mProductId);
        }
    }

    @Override
    public void onListEvent(int type, Object info) {
        // Events are ignored when the fragment is inactive or info is null. For types 2 and 3,
        // info is an Integer row count.
        if (isActive() && info != null) {
            switch(type) {
            case 2:
            case 3:
                hideLoadingIndicator();

                int count = (Integer)info;
                if (count <= 0) {
                    mListener.onPivotListEmpty();
                    break;
                }

                // notify selected first item.
                if(mIsDualMode && mListView.getChoiceMode() == 0) {
                    mListView.setChoiceMode(1);
                    mListView.setItemChecked(1, true);
                    doNotifySelectedFirstItem();
                }
                break;
            default:
                super.onListEvent(type, info);
                break;
            }
        }
    }

    @Override
    protected int getListViewResourceId() {
        return R.id.storeclient_pivot_list;
    }

    @Override
    protected ViewGroup getHeaderFrame() {
        ViewGroup frame = null;
        if(getView() != null) {
            frame = (ViewGroup) getView().findViewById(R.id.storeclient_pivot_common_title_area);
        }
        return frame;
    }

    @Override
    protected int getHeaderResourceId() {
        return R.layout.storeclient_pivot_common_title_area;
    }

    @Override
    protected void setupHeaderArea() {
        TextView text = (TextView) getView().findViewById(R.id.storeclient_pivot_title);
        if (text != null) {
            if (mVideoTitle != null && !mVideoTitle.isEmpty()) {
                text.setText(mVideoTitle);
            } else {
                text.setText(R.string.sols_strings_default_video_title_txt);
            }
            text.setSelected(true);
        }
    }

    @Override
    protected void onItemSelected(StoreClientListItemInfo itemInfo) {
        // Product items open the detail screen with this fragment's product id as the last
        // argument. Pivot items pass their auxiliary BrowseMwCategory to the listener.
        if (itemInfo.isProductType()) {
            launchDetailScreen(itemInfo.getId(), itemInfo.getImgUrl(), mProductId);
        } else if (itemInfo.isPivotType()) {
            mListener.onPivotItemSelected((BrowseMwCategory)itemInfo.getAuxObject());
        }
    }

    @Override
    public void doHandleBrowseMWError(int errCode) {
        StoreClientLogger.e(this, "doHandleBrowseMWError(" + errCode + ")");
        // Codes 107 and 112 finish the host activity, whereas the category fragment opens the home
        // screen for them.
        if (errCode == 107 ||
                errCode == 112) {
            getActivity().finish();
        } else {
            super.doHandleBrowseMWError(errCode);
        }
    }

    // ==========================================================================
    // private methods
    // ==========================================================================

    private void doNotifySelectedFirstItem() {
        // Waits for the next layout, when item 1 is expected to be in place. The listener removes
        // itself first so it fires only once.
        mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mListView.removeOnLayoutChangeListener(this);

                // A null item info means nothing is reported to the listener.
                StoreClientListItemInfo item = (StoreClientListItemInfo)mListAdapter.getItemInfo(1);
                if(item != null) {
                    mListener.onPivotItemSelected((BrowseMwCategory) item.getAuxObject());
                }
            }
        });
    }
}
