package com.draratro.snei.vu.storeclient.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.draratro.snei.vu.storeclient.controller.StoreClientListBaseControl;

/**
 * Contract for a list wrapper. It covers the lifecycle (doCreate, doStart, doStop, doDestroy), the
 * event and error listeners, and posting to them through the message queue instead of calling them
 * directly.
 */
public interface IStoreClientListBase {
    /**
     * Custom message constants definition.  
     */
    public static final int CUSTOM_MSG_LIST_ITEM_CLICK    = 1;
    /**
     * Codes for the what argument of sendCustomMessage(). A receiver tells them apart by value
     * alone, so every code must stay distinct.
     */
    public static final int CUSTOM_MSG_LIST_ITEM_ADD      = 2;
    public static final int CUSTOM_MSG_LIST_ITEM_DELETE   = 3;
    public static final int CUSTOM_MSG_LIST_DELETE_ALL    = 4;
    public static final int CUSTOM_MSG_LIST_OBTAIN        = 5;
    public static final int CUSTOM_MSG_LIST_DOWNLOAD      = 6;
    /**
     * Not contiguous with the codes above; 7 to 10 are not defined here.
     */
    public static final int CUSTOM_MSG_REQUEST_DOWNLOAD   = 11;
    
    /**
     * On list error events listener interface.
     * 
     */
    public interface OnListErrorEventListener {
        /**
         * Error types definition.
         * 
         */
        public static final int ERR_BROWSE_RETRIEVER = 1;
        /**
         * Same values as in OnListOptErrorEventListener, so one error type can be reported to
         * either listener unchanged.
         */
        public static final int ERR_DOWNLOAD         = 2;
        
        /**
         * This function is called on error event occurred.
         * 
         * @param errorType indicates the occurred error type(ERR_BROWSE_RETRIEVER/ERR_DOWNLOAD)
         * @param errorCode represent the error information.
         */
        public void onErrorEvent(int errorType, int errorCode);
    }
    
    /**
     * On list option error events listener interface.
     * 
     */
    public interface OnListOptErrorEventListener {
        /**
         * Error types definition.
         * 
         */
        public static final int ERR_BROWSE_RETRIEVER = 1;
        /**
         * Must stay equal to the values in OnListErrorEventListener.
         */
        public static final int ERR_DOWNLOAD         = 2;
        
        /**
         * This function is called on error event occurred.
         * 
         * @param errorType indicates the occurred error type(ERR_BROWSE_RETRIEVER/ERR_DOWNLOAD)
         * @param errorCode represent the error information.
         * @param data The optional error data.
         */
        public void onOptErrorEvent(int errorType, int errorCode, Object data);
    }
    
    /**
     * On list events listener interface.
     * 
     */
    public interface OnListEventListener {
        /**
         * Event types definition.
         * 
         */
        public static final int EVENT_LIST_ITEM_SELECTED      = 1;
        /**
         * The meaning of the data passed to onListEvent() depends on which of these types is sent.
         */
        public static final int EVENT_LIST_ITEM_EMPTY         = 2;
        public static final int EVENT_LIST_COUNT_CHANGED      = 3;
        public static final int EVENT_LIST_DOWNLOADING_STATE_CHANGED = 4;
        /**
         * Out of sequence with the other event types. New types must not reuse this value or 1 to
         * 6.
         */
        public static final int EVENT_RECOMMEND_LIST_COUNT_NOT_CHANGED = 110;
        public static final int EVENT_LIST_ITEM_DELETE        = 5;
        public static final int EVENT_LIST_ITEM_SUBMIT        = 6;
        
        /**
         * This function is called on list event occurred.  
         * 
         * @param eventType indicates the occurred event(EVENT_LIST_ITEM_SELECTED/EVENT_LIST_ITEM_EMPTY/..).
         * @param data associate data according to event type.
         */
        public void onListEvent(int eventType, Object data);
    }
    
    /**
     * Set the control for the list
     * @param adapter The adapter for the list
     * @param control The control for the list
     */
    void setListModule(StoreClientListBaseAdapter adapter, StoreClientListBaseControl control);
    
    /**
     * Add on layout change listener for the list
     * @param listener The listener to be received when layout is changed 
     */
    void addOnLayoutChangeListener(View.OnLayoutChangeListener listener);
    
    /**
     * Remove on layout change listener for the list
     * @param listener The listener to be received when layout is changed 
     */
    void removeOnLayoutChangeListener(View.OnLayoutChangeListener listener);
    
    /**
     * Set error event listener for the list
     * @param listener The listener to be received error event
     */
    void setErrorEventListener(OnListErrorEventListener listener); 
    
    /**
     * Get the error event listener for the list
     * @return The listener to be received error event
     */
    OnListErrorEventListener getErrorListener();
    
    /**
     * Set event listener for the list
     * @param listener The listener to be received event
     */
    void setListEventListener(OnListEventListener listener); 
    
    /**
     * Get the event listener for the list
     * @return The listener to be received event
     */
    OnListEventListener getEventListener();
    
    /**
     * Set option error event listener for the list
     * @param listener The listener to be received option error event
     */
    void setOptErrorEventListener(OnListOptErrorEventListener listener); 
    
    /**
     * Create event for the list
     */
    void doCreate();
    
    /**
     * Destroy event for the list
     */
    void doDestroy();
    
    /**
     * Start the list process
     * @param obj The start parameters.
     */
    void doStart(Object obj);
    
    /**
     * Stop the list process
     */
    void doStop();
    
    /**
     * Set the visibility of the list
     * @param visibility The visibility of the list
     */
    void setVisibility(int visibility);
    
    /**
     * Set the auxiliary text message for the list
     * @param id Message id
     */
    void setAuxTextMsg(int id);
    
    /**
     * Set the auxiliary text view for the list
     * @param tv The auxiliary text view of the list
     */
    void setAuxTextView(TextView tv);
    
    /**
     * Set the auxiliary text view visibility for the list
     * @param visibility The visibility of the auxiliary text view
     */
    void setAuxTextViewVisibility(int visibility);
    
    /**
     * Post message to message queue
     * @param eventType The message type
     * @param data The data to be handled.
     */
    void postEventToListener(int eventType, Object data);
    
    /**
     * Post error type/code message to message queue 
     * @param errorType The error type 
     * @param errorCode The error code
     */
    void postErrorEventToListener(int errorType, int errorCode);
    
    /**
     * Post optional error type/code/object message to message queue 
     * @param errorType The error type 
     * @param errorCode The error code.
     * @param data The optional data.
     */
    void postOptErrorEventToListener(int errorType, int errorCode, Object data);
    
    /**
     * Call when the list item clicked.
     * @param parent The ListView where the click occurred.
     * @param view The items that was clicked.
     * @param position The position of view.
     * @param id The row id of the item that was clicked.
     */
    void onItemClick(ViewGroup parent, View view, int position, long id);
    
    /**
     * Change the clickable for the list item.
     * @param clickable Set true if the item is clickable, false otherwise.
     */
    void setClickable(boolean clickable);
    
    /**
     * Determine whether the list item is still being touched.
     * @return True if the list item is still being touched, false otherwise.
     */
    boolean isInTouchMode();
    
    /**
     * Set the adapter for the list
     * @param adapter The adapter for the list
     */
    void setAdapter(StoreClientListBaseAdapter adapter);
    
    /**
     * Get the adapter for the list
     * @return The adapter of the list
     */
    Adapter getAdapter();
    
    /**
     * Get the visibility for the list
     * @return The visibility of the list
     */
    int getVisibility();
    
    /**
     * Get the view group used to display the list
     * @return ViewGroup The view group used to display the list
     */
    ViewGroup getMyView();
    
    /**
     * Get the data count in the list
     * @return The data count in the list
     */
    int getCount();
    
    /**
     * Get the first visible position in the list.
     * @return The first visible position. Return -1 if the view is empty.
     */
    int getFirstVisiblePosition();
    
    /**
     * Get the last visible position in the list.
     * @return The last visible position. Return -1 if the view is empty.
     */
    int getLastVisiblePosition();

    /**
     * Get the auxiliary text view of the list.
     * @return The auxiliary text view of the list
     */
    TextView getAuxTextView();
    
    /**
     * Get the child view at the position.
     * @param index Specify the index of the child view.
     * @return View object at the position. Return null if the view is not available.
     */
    View getChildAt(int index);
    
    /**
     * Add the runnable to the message queue.
     * @param run The runnable to be added to the message queue
     * @return Whether the runnable will successfully be added to the message queue.
     */
    boolean post(Runnable run);
    
    /**
     * Send custom message
     * @param what message what.
     * @param obj message obj.
     * @param data message data.
     * @return Whether the message was sent.
     */
    boolean sendCustomMessage(int what, Object obj, Object data);
}
