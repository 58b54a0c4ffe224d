/*
 * Adapts a GridView to the store list interface: headers are ignored, while footer views are
 * collected and, when an adapter is set, wrapped with the body adapter in a
 * StoreClientMultiListAdapter. Lifecycle calls and custom messages go to the
 * StoreClientListBaseControl given in setListModule, which also receives scroll events. Item
 * clicks from the grid or the multi adapter become event 1 for the list event listener, carrying
 * item info from the body adapter. Footer views must be added before setListModule, because
 * wrapping happens only inside setAdapter. The first footer's position is the body item count, and
 * it decides whether a hidden footer collapses or keeps its space.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storeclient.controller.StoreClientListBaseControl;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class StoreClientGridView extends GridView implements
        IStoreClientList, AdapterView.OnItemClickListener, StoreClientMultiListAdapter.IDataSetListener {

    private StoreClientListBaseControl mControl = null;
    private IStoreClientListBase.OnListEventListener mEventListener = null;
    private IStoreClientListBase.OnListErrorEventListener mErrListener = null;
    private IStoreClientListBase.OnListOptErrorEventListener mOptErrListener = null;
    private TextView mAuxTextView = null;
    /**
     * Filled by addFooterView and cleared in doDestroy; setAdapter reads it only when it runs, so
     * footers added later are not shown.
     */
    private List<View> mFooterViews = new ArrayList<View>();
    /**
     * Column count from the layout attribute, or -1 when absent; getNumColumns falls back to it.
     */
    private int mNumColumns = -1;

    private enum AdapterType {
        BODY, FOOTER;

        public int id() {return ordinal();}
    }

    public StoreClientGridView(Context context) {
        super(context);
    }

    public StoreClientGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StoreClientGridView, 0, 0);
        // Reads index 0 of the StoreClientGridView styleable; only a positive value is applied, so
        // 0 or a missing attribute keeps GridView's own setting.
        mNumColumns = typedArray.getInt(0, -1);
        if (0 < mNumColumns){
            setNumColumns(mNumColumns);
        }
        typedArray.recycle();
        setDrawSelectorOnTop(true);
    }

    /**
     * Returns the column count from GridView#getNumColumns().
     * While that is still -1 (not measured yet), the column count read from
     * the layout attribute is returned instead (-1 if none was set).
     */
    @Override
    public int getNumColumns() {
        // GridView reports -1 here before a layout pass has fixed the column count.
        int numCol = super.getNumColumns();
        if (-1 == numCol) numCol = mNumColumns;
        return numCol;
    }

    /*---------------------------------------------------------------------
     * List Control Interface
     *---------------------------------------------------------------------*/
    public void setListModule(StoreClientListBaseAdapter adapter, StoreClientListBaseControl control) {

        // Passing a null adapter skips this and clears the grid's adapter.
        if (null != adapter) adapter.setCacheMode(true);

        setAdapter(adapter);
        setOnScrollListener(control);
        mControl = control;
    }

    public void doCreate() {
        setOnItemClickListener(this);
        // mControl is dereferenced without a check, so setListModule must have run before
        // doCreate.
        mControl.doCreate();
    }

    public void doStart(Object object) {
        mControl.doStart(object);
    }

    public void doStop() {
        mControl.doStop();
    }

    public void doDestroy() {
        mControl.doDestroy();
        // Emptying the list means a later setAdapter installs the body adapter without footer
        // wrapping.
        mFooterViews.clear();
    }

    public void setAuxTextView(TextView view) {
        if (mAuxTextView != null) {
            mAuxTextView = null;
        }
        mAuxTextView = view;
    }

    public TextView getAuxTextView() {
        return mAuxTextView;
    }

    /**
     * Shows either the aux text view or the grid: making the aux view VISIBLE hides the grid
     * (GONE), and any other value shows the grid. Without an aux view nothing changes.
     */
    public void setAuxTextViewVisibility(int visible) {
        if (mAuxTextView != null) {
            mAuxTextView.setVisibility(visible);
            if (visible == VISIBLE) {
                super.setVisibility(GONE);
            } else {
                super.setVisibility(VISIBLE);
            }
        }
    }

    public void setAuxTextMsg(int messageId) {
        if (mAuxTextView != null) {
            mAuxTextView.setText(messageId);
        }
    }

    public void setListEventListener(IStoreClientListBase.OnListEventListener listener) {
        mEventListener = listener;
    }

    public IStoreClientListBase.OnListEventListener getEventListener() {
        return mEventListener;
    }

    public void postEventToListener(int event, Object object) {
        if (mEventListener != null) {
            mEventListener.onListEvent(event, object);
        }
    }

    public void setErrorEventListener(IStoreClientListBase.OnListErrorEventListener listener) {
        mErrListener = listener;
    }

    public IStoreClientListBase.OnListErrorEventListener getErrorListener() {
        return mErrListener;
    }

    public void postErrorEventToListener(int event, int errCode) {
        if (mErrListener != null) {
            mErrListener.onErrorEvent(event, errCode);
        }
    }

    public void setOptErrorEventListener(IStoreClientListBase.OnListOptErrorEventListener listener) {
        mOptErrListener = listener;
    }

    public void postOptErrorEventToListener(int event, int errCode, Object object) {
        if (mOptErrListener != null) {
            mOptErrListener.onOptErrorEvent(event, errCode, object);
        }
    }

    public boolean sendCustomMessage(int what, Object arg1, Object arg2) {
        if (mControl == null) return false;
        // Returns false when no control has been set.
        return mControl.sendCustomMessage(what, arg1, arg2);
    }

    /*---------------------------------------------------------------------
     * Generic Interface Methods
     *---------------------------------------------------------------------*/
    public ViewGroup getMyView() {
        return (ViewGroup) this;
    }

    /*---------------------------------------------------------------------
     * Inherited Methods
     *---------------------------------------------------------------------*/
    @Override
    public void setAdapter(StoreClientListBaseAdapter adapter) {
        // Wrapping happens only with a real adapter and at least one footer; otherwise the adapter
        // (or null) goes straight to GridView.
        if (null != adapter && !mFooterViews.isEmpty()) {
            StoreClientMultiListAdapter multiAdapter = new StoreClientMultiListAdapter(getContext(), this);
            multiAdapter.setDataSetListener(this);

            // The body gets id 0 and footer i gets id 1 + i; getListAdapter later finds the body
            // by id 0.
            multiAdapter.addAdapter(adapter, AdapterType.BODY.id());
            for (int i = 0; i < mFooterViews.size(); i++) {
                multiAdapter.addSingleViewAdapter(mFooterViews.get(i), AdapterType.FOOTER.id() + i);
            }
            setOnItemSelectedListener(new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    int footerPos = getFooterStartPosition();
                    // Keeps the selection off the footers: with 10 body items the footer starts at
                    // 10, so selecting 10 moves the selection back to 9. With an empty body
                    // footerPos is 0 and no correction is made.
                    if (0 < footerPos && footerPos <= position) {
                        setSelection(position - 1);
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            adapter = multiAdapter;
        }
        super.setAdapter(adapter);
    }

    public void setSelectionFromTop(int position, int y) {
        // The y offset is ignored; only the position is selected.
        super.setSelection(position);
    }

    @Override
    public void addHeaderView(View view) {
        // do nothing.
    }
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        // do nothing.
    }
    @Override
    public boolean removeHeaderView(View v) {
        // do nothing.
        return true;
    }
    @Override
    public int getHeaderViewsCount() {
        return 0;
    }
    /**
     * The data and isSelectable arguments are ignored, and adding the same view twice stores it
     * twice.
     */
    public void addFooterView(View v, Object data, boolean isSelectable) {
        mFooterViews.add(v);
    }
    @Override
    public int getFooterViewsCount() {
        return mFooterViews.size();
    }

    @Override
    public void setFooterVisibility(int visibility) {
        // Returns -1 when there is no footer or no body adapter, which skips the whole update.
        int footerPos = getFooterStartPosition();
        if (0 <= footerPos) {
            View view = getAdapter().getView(footerPos, null, null);
            if (view != null) {
                // Hidden footer example with 4 columns: after 8 items the footer opens a new row
                // (8 % 4 == 0), so it becomes GONE and the row collapses; after 9 items it shares
                // a row with item 8, so it becomes INVISIBLE and keeps its cell. An unknown count
                // (-1) also gives INVISIBLE; a count of 0 keeps the requested value.
                if (View.VISIBLE != visibility) {
                    int numCol = getNumColumns();
                    if (0 == numCol) {
                        // do nothing.
                    } else if (-1 != numCol && 0 == footerPos % numCol) {
                        // footer starts a new row
                        visibility = View.GONE;
                    } else {
                        visibility = View.INVISIBLE;
                    }
                }
                setVisibilityRec(view, visibility);
            }
        }
    }

    @Override
    public void setDivider(Drawable divider) {
        // do nothing.
    }
    @Override
    public void setFooterDividersEnabled(boolean footerDividersEnabled) {
        // do nothing.
    }

    /*---------------------------------------------------------------------
     * Interface Callback Methods
     *---------------------------------------------------------------------*/

    @Override
    public void onItemClick(ViewGroup parent, View view, int position, long id) {
        notifyItemClick(view, position, id);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        notifyItemClick(view, position, id);
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    public void onInvalidated() {
    }

    /**
     * returns position of 1st footer view.<br>
     * NO footer: return -1.
     * @return first footer position.
     */
    private int getFooterStartPosition() {
        int ret = -1;
        if (0 < this.getFooterViewsCount()) {
            StoreClientListBaseAdapter adapter = getListAdapter();
            if (null != adapter) {
                // Always 0 here, since headers are ignored, so the result equals the body item
                // count.
                int num = this.getHeaderViewsCount();
                num += adapter.getCount();
                ret = num;
            }
        }
        return ret;
    }

    private StoreClientListBaseAdapter getListAdapter() {
        StoreClientListBaseAdapter ret = null;

        // Finds the body adapter whichever way it was installed: wrapped by a
        // HeaderViewListAdapter, stored under id 0 in the multi adapter, or set directly. Returns
        // null for any other adapter type or none.
        if (this.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter adapter = (HeaderViewListAdapter) this.getAdapter();
            ret = (StoreClientListBaseAdapter)adapter.getWrappedAdapter();
        } else if (this.getAdapter() instanceof StoreClientMultiListAdapter) {
            StoreClientMultiListAdapter adapter = (StoreClientMultiListAdapter) this.getAdapter();
            ret = adapter.getAdapter(AdapterType.BODY.id());
        } else if (this.getAdapter() instanceof StoreClientListBaseAdapter) {
            ret = (StoreClientListBaseAdapter) this.getAdapter();
        }

        return ret;
    }

    private void notifyItemClick(View v, int position, long id) {
        if (mEventListener != null) {
            StoreClientListBaseAdapter adapter = getListAdapter();
            if (null != adapter) {
                // The grid position is passed unchanged to getItemInfo, so it is read as an index
                // into the body adapter.
                mEventListener.onListEvent(1, adapter.getItemInfo(position, v));
            }
        }
    }
    /**
     * set visibility to all members of view tree. (View.setVisibility does NOT change child member.)
     * A view with id R.id.storeclient_loading_footer_always_unvisible_layout is never made visible.
     * @param view root View to change visibility of all members.
     * @param visibility new visibility.
     */
    private static void setVisibilityRec(View view, int visibility) {
        if (view != null) {
            // The requested value is replaced, so the children of this layout are also set
            // INVISIBLE when VISIBLE is requested.
            if (view.getId() == R.id.storeclient_loading_footer_always_unvisible_layout && visibility == View.VISIBLE) {
                // keep this layout hidden instead of showing it.
                visibility = View.INVISIBLE;
            }
            view.setVisibility(visibility);
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                int count = vg.getChildCount();
                // Recursion is depth-first, and each child receives the value that was applied to
                // its parent.
                for (int i = 0; i < count; i++) setVisibilityRec(vg.getChildAt(i), visibility);
            }
        }
    }

}
