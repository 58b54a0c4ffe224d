/*
 * Rebuilds a store list screen's layout when the configuration changes, keeps the list's adapter,
 * control, header views and footer views attached to the new list, and turns item clicks into
 * category or product screens. A subclass supplies the layout, list, adapter and control through
 * the abstract getters. It adds headers and footers through setHeaderViews and setFooterViews,
 * which record that it did so. onConfigurationChanged reads those flags to add the views again to
 * the new list. Clicks arrive through onListEvent and go to onItemSelected, which starts the
 * category or detail activity with the item's extras.
 */
package com.draratro.snei.vu.storeclient.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.snei.vu.storeclient.controller.StoreClientListBaseControl;
import com.draratro.snei.vu.storeclient.model.StoreClientListItemInfo;
import com.draratro.snei.vu.storeclient.view.IStoreClientList;
import com.draratro.snei.vu.storeclient.view.IStoreClientListBase;
import com.draratro.snei.vu.storeclient.view.StoreClientListBaseAdapter;

import java.util.List;

/**
 * <p>
 * Super class of the activities that show a store list (an {@link IStoreClientList} with its
 * adapter and control) in their own layout; {@code StoreClientBaseFragment} is its counterpart
 * for fragments.
 * </p>
 * <p>
 * On a configuration change the layout of {@link #getContentViewId()} is set again, for the new
 * configuration. The subclass drops its list in {@link #onClearListView()}; the list's adapter and
 * control then move to the new list, with the header and footer views that the subclass had set,
 * and the subclass looks its views up again after calling up to this class.
 * </p>
 */
public abstract class StoreClientListBaseActivity extends StoreClientBaseActivity
        implements IStoreClientListBase.OnListEventListener {

    /** The operations (wish list, preview) of this activity. */
    private final StoreClientOperationDealer mDealer = new StoreClientOperationDealer(this);

    /** Whether the subclass has set header or footer views on its list. */
    private boolean mHasHeaderViews = false;
    /**
     * Set by setFooterViews as soon as getFooterViews gives a non-null list. Like mHasHeaderViews,
     * it is only ever set to true and never cleared.
     */
    private boolean mHasFooterViews = false;

    /**
     * @return the layout of the screen
     */
    protected abstract int getContentViewId();

    /**
     * @return the list in the current layout, or null when the screen shows none
     */
    protected abstract IStoreClientList getListView();

    /**
     * @return the adapter of the list, or null when it has none yet
     */
    protected abstract StoreClientListBaseAdapter getListAdapter();

    /**
     * @return the control of the list, or null when it has none yet
     */
    protected abstract StoreClientListBaseControl getListControl();

    /**
     * Called when the list is about to leave the screen: the subclass drops its reference to it.
     */
    protected abstract void onClearListView();

    /**
     * Gets header views. Default implementation returns {@code null}.
     *
     * @return Header views.
     */
    protected List<FixedViewInfo> getHeaderViews() {
        // Returning null adds no headers and leaves mHasHeaderViews false, so a configuration
        // change adds none either.
        return null;
    }

    /**
     * Gets footer views. Default implementation returns {@code null}.
     *
     * @return Footer views.
     */
    protected List<View> getFooterViews() {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The subclass drops its old list before setContentView replaces the layout, so the
        // getListView call below reads the list of the new layout.
        onClearListView();
        setContentView(getContentViewId());

        IStoreClientList listView = getListView();
        // When the new layout has no list, nothing is moved: no headers, footers, adapter or
        // control are attached.
        if (listView != null) {
            // getHeaderViews and getFooterViews are asked again here, and whatever they return now
            // is added to the new list.
            if (mHasHeaderViews) {
                setHeaderViews(listView);
            }
            if (mHasFooterViews) {
                setFooterViews(listView);
            }
            StoreClientListBaseAdapter adapter = getListAdapter();
            StoreClientListBaseControl control = getListControl();
            // Adapter and control are each pointed at the new list. setListModule binds them to it
            // only when a control exists, and then it passes the adapter even if that is null.
            if (adapter != null) {
                adapter.setView(listView);
            }
            if (control != null) {
                control.setView(listView);
                listView.setListModule(adapter, control);
            }
        }
    }

    /**
     * Nothing is done unless {@link #isActive()} returns {@code true} and {@code info} is not
     * {@code null}. For type 1 (item click), calls {@link #onItemSelected} with {@code info} cast
     * to {@link StoreClientListItemInfo}. Subclasses handle the other types.
     */
    @Override
    public void onListEvent(int type, Object info) {
        // Other types and null info are dropped here. A type 1 event whose info is not a
        // StoreClientListItemInfo throws ClassCastException at the cast.
        if (isActive() && info != null && type == 1) {
            onItemSelected((StoreClientListItemInfo) info);
        }
    }

    /**
     * Adds the views of {@link #getHeaderViews()} to the list as its headers.
     *
     * @param listView the list.
     */
    protected void setHeaderViews(IStoreClientList listView) {
        List<FixedViewInfo> headerViews = getHeaderViews();
        if (headerViews != null) {
            for (FixedViewInfo info : headerViews) {
                // Each header keeps its own data and selectable flag, as given in its
                // FixedViewInfo.
                listView.addHeaderView(info.view, info.data, info.isSelectable);
            }
            mHasHeaderViews = true;
        }
    }

    /**
     * Adds the views of {@link #getFooterViews()} to the list as its footers; null entries are
     * skipped.
     *
     * @param listView the list.
     */
    protected void setFooterViews(IStoreClientList listView) {
        List<View> footerViews = getFooterViews();
        if (footerViews != null) {
            for (View view : footerViews) {
                if (view != null) {
                    // Footers are passed null data and false for the selectable flag.
                    listView.addFooterView(view, null, false);
                }
            }
            // Dividers are turned off only if a footer was really added.
            if (listView.getFooterViewsCount() != 0) {
                listView.setFooterDividersEnabled(false);
            }
            // The flag is set even when no footer was added, for example when the list holds only
            // nulls. A configuration change then calls this again, and again adds nothing.
            mHasFooterViews = true;
        }
    }

    /**
     * Creates footer view by using designated layout ID.
     *
     * @param footerId layout ID of footer.
     * @return Footer view, or null when the layout has no children.
     */
    protected ViewGroup createListFooterView(int footerId) {
        // Inflating with a null parent ignores the root element's layout params.
        ViewGroup footer = (ViewGroup) getLayoutInflater().inflate(footerId, null);
        // A layout whose root has no children gives null, and setFooterViews skips null entries,
        // so an empty footer is never added.
        if (footer.getChildCount() == 0) {
            footer = null;
        }
        return footer;
    }

    /**
     * Does the process in case item is selected.
     *
     * @param itemInfo infomation of item.
     */
    protected void onItemSelected(StoreClientListItemInfo itemInfo) {
        // Without a seed product, the detail screen gets a null EXTRA_SEED_PRODUCT_ID.
        onItemSelected(itemInfo, null);
    }

    /**
     * Opens a selected category or product; other items are ignored.
     *
     * @param itemInfo infomation of item.
     * @param seedProductId the product whose screen lists the item, or null.
     */
    protected void onItemSelected(StoreClientListItemInfo itemInfo, String seedProductId) {
        if (itemInfo != null) {
            // Category is tested before product. A null item, or one that is neither a category
            // nor a product, starts nothing.
            if (itemInfo.isCategoryType()) {
                Intent intent = new Intent(this, StoreClientCategoryActivity.class);
                intent.putExtra("CATEGORY_ID", itemInfo.getId());
                intent.putExtra("CATEGORY_TITLE", itemInfo.getTitle());
                startActivity(intent);
            } else if (itemInfo.isProductType()) {
                Intent intent = new Intent(this, StoreClientDetailActivity.class);
                intent.putExtra("PRODUCT_ID", itemInfo.getId());
                intent.putExtra("THUMBNAIL_URL", itemInfo.getImgUrl());
                // Put even when null, so the extra is always present in the detail intent.
                intent.putExtra("EXTRA_SEED_PRODUCT_ID", seedProductId);
                startActivity(intent);
            }
        }
    }

    /**
     * Gets operation dealer.
     *
     * @return Instance of {@link StoreClientOperationDealer}.
     */
    protected StoreClientOperationDealer getOpDealer() {
        // The same dealer serves every call for the life of this activity.
        return mDealer;
    }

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
         * The fields are passed unchanged to addHeaderView in setHeaderViews.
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
