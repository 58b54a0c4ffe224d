package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.snei.vu.storeclient.controller.StoreClientListBaseControl;

/**
 * the normal vertical list view of the video/event list
 */
public class StoreClientListView extends ListView implements IStoreClientList, AdapterView.OnItemClickListener {

    private StoreClientListBaseControl                                  mControl = null;
    private IStoreClientListBase.OnListEventListener                    mEventListener = null;
    private IStoreClientListBase.OnListErrorEventListener               mErrListener = null;
    private IStoreClientListBase.OnListOptErrorEventListener            mOptErrListener = null;
    private TextView                                                    mAuxTextView = null;

    /**
     * constructor.<br>
     * @param context context
     */
    public StoreClientListView(final Context context) {
        // This constructor skips setProperty, so the selector fade, item focus and scrolling cache
        // keep their defaults.
        super(context);
    }

    /**
     * constructor.<br>
     * @param context context
     * @param attrs attrs
     */
    public StoreClientListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setProperty();
    }

    /**
     * set property of list view.<br>
     */
    private void setProperty() {
        // no fade-out of the selector
        Drawable selector = getSelector();
        // The exit fade can only be set on a DrawableContainer; any other selector is left as is.
        if (selector instanceof DrawableContainer) {
            ((DrawableContainer) selector).setExitFadeDuration(0);
        }

        setItemsCanFocus(true);
        setScrollingCacheEnabled(false);
    }

    /**
     * set the list module (adapter and controller).<br>
     * 
     * @param adapter base of adapter
     * @param control control
     */
    @Override
    public void setListModule(final StoreClientListBaseAdapter adapter, final StoreClientListBaseControl control) {
        // Cache mode is forced on before the adapter is attached. A null adapter is allowed and
        // just clears the list.
        if (adapter != null) {
            adapter.setCacheMode(true);
        }
        setAdapter(adapter);
        setOnScrollListener(control);
        mControl = control;
    }

    /**
     * do when create list view.<br>
     */
    @Override
    public void doCreate() {
        // setListModule must have been called with a non-null control first, otherwise this throws
        // NullPointerException.
        setOnItemClickListener(this);
        //
        mControl.doCreate();
    }

    /**
     * start list, and retrieve image. 
     * @param info infomration
     */
    @Override
    public void doStart(final Object info) {
        mControl.doStart(info);
    }

    /**
     * stop list, and cancel retrieve image. 
     */
    @Override
    public void doStop() {
        mControl.doStop();
    }

    /**
     * do when destroy list view.<br>
     */
    @Override
    public void doDestroy() {
        mControl.doDestroy();
    }

    /**
     * set the auxiliary text view.<br>
     * <pre>
     * it's aimed to give message to the user when the list comes empty.
     * this function just sets the view.  
     * the visibility will be controlled by the list module.  
     * </pre>
     * 
     * @param textView TextView object
     */
    @Override
    public void setAuxTextView(final TextView textView) {
        // Replacing the aux view leaves the old view's visibility as it was.
        if (mAuxTextView != null) {
            mAuxTextView = null;
        }
        mAuxTextView = textView;
    }

    /**
     * get auxiliary text.<br>
     * @return auxiliary text view
     */
    @Override
    public TextView getAuxTextView() {
        return mAuxTextView;
    }

    /**
     * set the auxiliary text view visibility.<br>
     * @param visibility visibility
     */
    @Override
    public void setAuxTextViewVisibility(final int visibility) {
        if (mAuxTextView != null) {
            mAuxTextView.setVisibility(visibility);

            // The aux text and the list are never visible together. Without an aux view the list's
            // own visibility is left unchanged.
            if (visibility == View.VISIBLE) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * set auxiliary text message.<br>
     * @param resId resource id
     */
    @Override
    public void setAuxTextMsg(final int resId) {
        if (mAuxTextView != null) {
            mAuxTextView.setText(resId);
        }
    }

    /**
     * set the list event listener.<br>
     * 
     * @param listener listener
     */
    @Override
    public void setListEventListener(final IStoreClientListBase.OnListEventListener listener) {
        mEventListener = listener;
    }

    /**
     * get event listener.<br>
     * @return OnListEventListener
     */
    @Override
    public IStoreClientListBase.OnListEventListener getEventListener() {
        return mEventListener;
    }

    /**
     * post event to listener.<br>
     * listener will receive this.<br>
     * @param event event code
     * @param arg argument
     */
    @Override
    public void postEventToListener(final int event, final Object arg) {
        if (mEventListener != null) {
            mEventListener.onListEvent(event, arg);
        }
    }

    /**
     * set error event listener.<br>
     * @param listener listener
     */
    @Override
    public void setErrorEventListener(final IStoreClientListBase.OnListErrorEventListener listener) {
        mErrListener = listener;
    }

    /**
     * get error event listener.<br>
     * @return OnListErrorEventListener
     */
    @Override
    public IStoreClientListBase.OnListErrorEventListener getErrorListener() {
        return mErrListener;
    }

    /**
     * post error event to listener.<br>
     * @param listErrCode - error type
     * @param errCode - error code
     */
    @Override
    public void postErrorEventToListener(final int listErrCode, final int errCode) {
        if (mErrListener != null) {
            mErrListener.onErrorEvent(listErrCode, errCode);
        }
    }

    /**
     * set optional error event listener.<br>
     * @param listener listener
     */
    @Override
    public void setOptErrorEventListener(final IStoreClientListBase.OnListOptErrorEventListener listener) {
        mOptErrListener = listener;
    }

    /**
     * post optional error event to listner.<br>
     * @param event event code
     * @param errCode error code
     * @param opt optional
     */
    @Override
    public void postOptErrorEventToListener(final int event, final int errCode, final Object opt) {
        if (mOptErrListener != null) {
            mOptErrListener.onOptErrorEvent(event, errCode, opt);
        }
    }

    /**
     * send a custom message to the controller.
     * 
     * @param what what code
     * @param arg1 argument 1
     * @param arg2 argument 2
     * @return true - succeeded to send the message, false - failed to send the message
     */
    @Override
    public boolean sendCustomMessage(final int what, final Object arg1, final Object arg2) {
        // Returns false when no control has been set.
        return (mControl == null) ? false : mControl.sendCustomMessage(what, arg1, arg2);
    }

    /**
     * get view.<br>
     * @return this
     */
    @Override
    public ViewGroup getMyView() {
        return this;
    }

    /**
     * set adapter.<br>
     * @param adapter adapter
     */
    public void setAdapter(final StoreClientListBaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * to set the footer's hide/show.
     * 
     * @param visibility - View.VISIBLE or View.GONE
     */
    @Override
    public void setFooterVisibility(final int visibility) {
        // This only acts when footers exist. The first footer sits right after the headers and
        // body, so with 1 header and 20 items it is at index 21.
        int footerViewsCnt = this.getFooterViewsCount();
        if (footerViewsCnt > 0) {
            StoreClientListBaseAdapter adapter = getListAdapter();
            if (adapter != null) {
                int headerViewsCnt = getHeaderViewsCount();
                int bodyCnt = adapter.getCount(); // <=> getCount() method of Base Adapter
                // it takes the footer view.
                View footerView = getAdapter().getView(headerViewsCnt + bodyCnt, null, null);
                if (footerView != null) {
                    if (visibility == View.VISIBLE) {
                        setFooterDividersEnabled(true);
                    } else {
                        setFooterDividersEnabled(false);
                    }
                    // Every descendant is set as well, so showing the footer again also reveals
                    // children that had been hidden on their own.
                    StoreClientListView.setVisibilityRec(footerView, visibility);
                }
            }
        }
    }

    /**
     * notify the item click.
     * 
     * @param parent (not use)
     * @param view view
     * @param pos position
     * @param id id
     */
    public void onItemClick(final ViewGroup parent, final View view, final int pos, final long id) {
        // This overload is not the listener callback; it is for direct calls.
        notifyItemClick(view, pos, id);
    }

    /**
     * pos includes header rows and is passed to getItemInfo unadjusted.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
        // be careful to that fact this is called even on header or footer view!
        notifyItemClick(view, pos, id);
    }

    // ============================================================
    // private methods
    // ============================================================
    private StoreClientListBaseAdapter getListAdapter() {
        StoreClientListBaseAdapter adapter = null;
        // With header or footer views the list wraps the adapter in a HeaderViewListAdapter. Any
        // other adapter type gives null, and then clicks are not reported and footer visibility is
        // left alone.
        if (getAdapter() instanceof HeaderViewListAdapter) {
            // get adaper of existing the header/footer.
            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) getAdapter();
            adapter = (StoreClientListBaseAdapter) headerAdapter.getWrappedAdapter();
        } else if (getAdapter() instanceof StoreClientListBaseAdapter) {
            adapter = (StoreClientListBaseAdapter) getAdapter();
        }
        return adapter;
    }

    /**
     * notify item click event.<br>
     * @param view clicked view
     * @param pos position
     * @param id id
     */
    private void notifyItemClick(final View view, final int pos, final long id) {
        if (mEventListener != null) {
            StoreClientListBaseAdapter adapter = getListAdapter();
            if (adapter != null) {
                // item event
                mEventListener.onListEvent(1, adapter.getItemInfo(pos, view));
            }
        }
    }

    // ============================================================
    // static methods
    // ============================================================

    /**
     * recursively sets the visibility toward the entire ViewGroup including itself and the children, grandchildren...
     * 
     * @param target - target to be visibility set
     * @param visibility - View.VISIBLE or View.GONE
     */
    private static void setVisibilityRec(final View target, final int visibility) {
        // A null target is ignored.
        if (target != null) {
            target.setVisibility(visibility);

            if (target instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) target;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    setVisibilityRec(parent.getChildAt(i), visibility);
                }
            }
        }
    }
    
}
