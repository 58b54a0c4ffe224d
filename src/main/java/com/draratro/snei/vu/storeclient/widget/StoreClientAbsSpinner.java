/*
 * Base adapter view for subclasses that show a window of items starting at mFirstPosition. It
 * holds the adapter, an observer registered on it and a per-position cache of item views. During
 * layout a subclass recycles its current children by position, obtains views for the positions it
 * places, then clears the cache, so unclaimed views are dropped. A data change clears the cache
 * and sets mDataChanged, which tells the next layout not to reuse its children. It also sends
 * scroll reports and scroll state changes to one listener and can suppress layout requests while
 * children are being placed.
 */
package com.draratro.snei.vu.storeclient.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

/**
 * Base of the store's adapter views that show a window of their adapter's items as children:
 * the child at index i shows position getFirstVisiblePosition() + i. It keeps the adapter and its
 * observer, hands out item views and tells a scroll listener where the window is.
 *
 * <p>Item views are asked of the adapter without a view to convert: an item view is reused only
 * for the position it was made for, while the data has not changed.</p>
 */
public abstract class StoreClientAbsSpinner extends AdapterView<SpinnerAdapter> {

    /**
     * Told when the window of shown items moves, and when scrolling starts and stops.
     */
    public interface OnScrollListener {
        /** Nothing moves. */
        int SCROLL_STATE_IDLE = 0;
        /** The user drags the items. */
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        /** The items move on after the user let go. */
        int SCROLL_STATE_FLING = 2;

        void onScroll(StoreClientAbsSpinner view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount);

        void onScrollStateChanged(StoreClientAbsSpinner view, int scrollState);
    }

    private SpinnerAdapter mAdapter = null;

    /**
     * Registered on whichever adapter is set and unregistered before that adapter is replaced, so
     * an old adapter no longer triggers layouts here.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            onDataSetChanged();
        }
    };

    /** Item views kept for reuse, by position; they all show the adapter's current data. */
    private final SparseArray<View> mRecycledViews = new SparseArray<View>();

    private OnScrollListener mOnScrollListener = null;
    /**
     * Starts idle, so an early setScrollState(SCROLL_STATE_IDLE) notifies nobody.
     */
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * A child's layout request also reaches this view's requestLayout, so while this is true those
     * requests are dropped too.
     */
    private boolean mBlockLayoutRequests = false;

    /** Adapter position of the first child. */
    protected int mFirstPosition = 0;

    /** True when the children show data that the adapter has replaced since. */
    protected boolean mDataChanged = true;

    public StoreClientAbsSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Shows the items of another adapter (or none, for null), from its first item.
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        if (mAdapter != null) {
            // The old observer is removed before the children and the cache are cleared, so the
            // old adapter's views are never reused for the new one.
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        removeAllViewsInLayout();
        mRecycledViews.clear();
        mAdapter = adapter;
        mFirstPosition = 0;
        // Marks the data changed so that onMeasure asks the new adapter for an item instead of
        // measuring a stale child.
        mDataChanged = true;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        requestLayout();
        invalidate();
    }

    @Override
    public int getCount() {
        // A null adapter counts as zero items.
        return (mAdapter == null) ? 0 : mAdapter.getCount();
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    /**
     * @return the position of the last child; with no child, getFirstVisiblePosition() - 1
     */
    @Override
    public int getLastVisiblePosition() {
        // e.g. first position 5 with 3 children gives 7; with no children it gives 4.
        return mFirstPosition + getChildCount() - 1;
    }

    /**
     * There is no selection: items are only shown and clicked.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    public void requestLayout() {
        // Children that change while this view lays them out must not start another layout.
        if (!mBlockLayoutRequests) {
            super.requestLayout();
        }
    }

    /**
     * While blocked, layout requests (of this view and of its children) are dropped.
     */
    protected void setBlockLayoutRequests(boolean block) {
        mBlockLayoutRequests = block;
    }

    /**
     * @return the view for the position: the one kept for it, or a new one from the adapter
     */
    protected View obtainView(int position) {
        // Only one view is kept per position, and taking it removes it, so the same view can never
        // be handed out twice.
        View view = mRecycledViews.get(position);
        if (view != null) {
            mRecycledViews.remove(position);
        } else {
            // In the code shown, callers get here only when getCount() > 0, which implies a
            // non-null adapter.
            view = mAdapter.getView(position, null, this);
        }
        return view;
    }

    /**
     * Keeps an item view for its position, for the next obtainView of that position.
     */
    protected void recycleView(int position, View view) {
        // Replaces any view already kept for that position.
        mRecycledViews.put(position, view);
    }

    /**
     * Drops the item views that nobody took back.
     */
    protected void clearRecycledViews() {
        mRecycledViews.clear();
    }

    /**
     * Tells the scroll listener which items are shown now.
     */
    protected void reportScroll() {
        if (mOnScrollListener != null) {
            // Reports the first position, the number of children and the adapter's total count.
            mOnScrollListener.onScroll(this, mFirstPosition, getChildCount(), getCount());
        }
    }

    /**
     * Tells the scroll listener when the scroll state changes.
     */
    protected void setScrollState(int scrollState) {
        // Setting the same state again is not reported.
        if (mScrollState != scrollState) {
            mScrollState = scrollState;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, scrollState);
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children without layout params are wrap_content in both directions.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void onDataSetChanged() {
        // Kept views show old data; the children are asked of the adapter again at the next
        // layout, from the same first position.
        mRecycledViews.clear();
        mDataChanged = true;
        requestLayout();
        invalidate();
    }
}
